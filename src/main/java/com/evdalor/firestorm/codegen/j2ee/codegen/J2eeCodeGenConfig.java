package com.evdalor.firestorm.codegen.j2ee.codegen;

/**
 * Source code generator configuration parameters
 * specific to J2EE application infrastructure.
 */
public class J2eeCodeGenConfig
    {
    /** The java package name for *SessionBeans */
    public static final String SESSION_SUBPACKAGE = "j2ee.session";

    /** The java package name for *EntityBeans */
    public static final String ENTITY_SUBPACKAGE = "j2ee.entity";

    /** The java package name for DaoDelegates */
    public static final String DELEGATE_SUBPACKAGE = "j2ee.delegate";
    }
