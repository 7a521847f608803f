/*
 * Shared names for the J2EE generators: the configuration folder name, class-name suffixes for
 * entity beans, session beans, primary keys and delegates, simple names of the EJB and naming
 * exceptions, and method names used in generated code.
 */
package com.evdalor.firestorm.codegen.j2ee.codegen;

public class J2eeConst {
    /**
     * J2eeCodeGenModule uses this for both outDir/conf and webapp/conf, while J2eeGenBuildScript
     * hard-codes "conf" as the jar's META-INF source, so the two must stay equal.
     */
    public static final String    CONF_DIR = "conf";
    public static final String    PK_SUFFIX = "EntityPk";

    public static final String    ENTITY_REMOTE_HOME_SUFFIX  = "EntityHome";
    public static final String    ENTITY_LOCAL_HOME_SUFFIX   = "EntityHomeLocal";
    public static final String    ENTITY_REMOTE_SUFFIX       = "Entity";
    public static final String    ENTITY_LOCAL_SUFFIX        = "EntityLocal";
    public static final String    ENTITY_IMPL_SUFFIX         = "EntityBean";

    public static final String    SESSION_HOME_SUFFIX        = "SessionHome";
    public static final String    SESSION_REMOTE_SUFFIX      = "Session";
    public static final String    SESSION_LOCAL_SUFFIX       = "SessionLocal";
    public static final String    SESSION_IMPL_SUFFIX        = "SessionBean";

    public static final String    FINDER_EXCEPTION            = "FinderException";
    public static final String    CREATE_EXCEPTION            = "CreateException";
    public static final String    REMOTE_EXCEPTION            = "RemoteException";
    public static final String    NAMING_EXCEPTION            = "NamingException";

    public static final String    CREATE_PK_METHOD = "createEntityPk";

    public static final String    DELEGATE_SUFFIX = "Delegate";
    public static final String    CREATE_DAO_METHOD = "createDao";
}
