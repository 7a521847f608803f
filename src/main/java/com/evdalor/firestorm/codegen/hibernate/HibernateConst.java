/*
 * Holds the DOCTYPE public identifiers and system URLs of Hibernate's configuration and mapping
 * DTDs; the mapping pair goes on each generated mapping document.
 */
package com.evdalor.firestorm.codegen.hibernate;

public class HibernateConst
{
    public static final String DTD_CONFIG_PUBLIC_ID = "-//Hibernate/Hibernate Configuration DTD 3.0//EN";
    public static final String DTD_CONFIG_URL = "http://hibernate.sourceforge.net/hibernate-configuration-3.0.dtd";
    public static final String DTD_MAPPING_PUBLIC_ID = "-//Hibernate/Hibernate Mapping DTD 3.0//EN";
    public static final String DTD_MAPPING_URL = "http://hibernate.sourceforge.net/hibernate-mapping-3.0.dtd";
}
