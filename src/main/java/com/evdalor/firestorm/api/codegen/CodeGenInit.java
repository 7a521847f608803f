/*
 * Registers six J2EE platform configurations in J2eePlatformCatalog, once per class loader. init
 * is synchronized and guarded by a flag, so generate can call it on every run without registering
 * twice.
 */
package com.evdalor.firestorm.api.codegen;

import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;

/**
 * Fills the static registries code generation relies on: the J2EE platforms.
 */
public class CodeGenInit {

    /**
     * A class name passed as a plain string. The three WebLogic entries share it; Tomcat and JBoss
     * pass null instead.
     */
    private static final String WEBLOGIC = "com.evdalor.firestorm.codegen.j2ee.vendor.GenWebLogicDD";
    private static final String WEBSPHERE = "com.evdalor.firestorm.codegen.j2ee.vendor.GenWebSphereDD";

    private static boolean done;

    /**
     * Registers the J2EE platforms; does nothing when called again.
     */
    public static synchronized void init() {
        if (done) {
            return;
        }
        J2eePlatformCatalog.register(new J2eePlatformConfig("Jakarta Tomcat 4", 2, 2, "java:comp/env/", false, false, null));
        J2eePlatformCatalog.register(new J2eePlatformConfig("JBoss 3.2", 2, 2, "java:/", true, true, null));
        J2eePlatformCatalog.register(new J2eePlatformConfig("BEA WebLogic 6.1", 2, 2, "", true, true, WEBLOGIC));
        J2eePlatformCatalog.register(new J2eePlatformConfig("BEA WebLogic 7.0", 2, 2, "", true, true, WEBLOGIC));
        J2eePlatformCatalog.register(new J2eePlatformConfig("BEA WebLogic 8.1", 2, 2, "", true, true, WEBLOGIC));
        J2eePlatformCatalog.register(new J2eePlatformConfig("IBM WebSphere 5", 2, 2, "java:comp/env/", true, true, WEBSPHERE));
        // The flag is set last. If a register call throws, it stays false, and the next init()
        // runs every registration again.
        done = true;
    }
}
