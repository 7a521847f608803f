package com.evdalor.firestorm.codegen.j2ee.vendor;

import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.Project;

import java.io.IOException;

/**
 * Generates the application-server-specific deployment descriptors of a J2EE
 * target platform. Implementations are created by {@link VendorCmpDDGenFactory}
 * from the platform's vendor class name and need a public no-arg constructor.
 */
public interface GenVendorSpecificDD {

    /**
     * Writes the vendor descriptors into the conf folder of the output directory.
     *
     * @param project the project to generate for
     * @param options the J2EE provider options
     * @param vendor the plugin of the project's target database
     */
    void generate(Project project, J2eeProviderOptions options, DbVendorPlugin vendor) throws IOException;
}
