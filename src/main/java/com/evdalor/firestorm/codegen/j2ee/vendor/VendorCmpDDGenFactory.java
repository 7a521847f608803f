/*
 * Picks the vendor descriptor generator for the target platform in the options. The platform
 * catalog supplies that platform's generator class name, which is loaded by name and instantiated
 * through its no-argument constructor.
 */
package com.evdalor.firestorm.codegen.j2ee.vendor;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;

public class VendorCmpDDGenFactory {

    public static GenVendorSpecificDD getDescriptorGenerator(J2eeProviderOptions options) {

        GenVendorSpecificDD vendorDDGenerator = null;
        String targetPlatform = options.getTargetPlatform();

        // A missing or unknown platform throws IllegalStateException, while a platform with no
        // generator class yields null, so callers must handle a null result.
        if (targetPlatform == null) {
            throw new IllegalStateException("No target platform specified");
        }

        J2eePlatformConfig platformConfig = J2eePlatformCatalog.getPlugin(targetPlatform);

        if (platformConfig==null) {
            throw new IllegalStateException("Invalid target platform specified");
        }

        String className = platformConfig.getVendorGenClassName();
        if (className != null) {
            try {
                Class vendorClass = Class.forName(className);
                vendorDDGenerator = (GenVendorSpecificDD) vendorClass.newInstance();
            } catch (Exception e) {
                LogHelper.getDefaultLogger().error("Warning! Failed to load vendor-specific code generator - "+e.getMessage(),e);
                return null;
            }
        }

        return vendorDDGenerator;
    }

}
