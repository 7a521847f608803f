package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.GenTablePk;

/**
 * This class handles code generation for the Table Primary Key class.
 */
public class GenHibernateTablePk extends GenTablePk
{
    /**
     * The primary key class goes into the hibernate package. config must be a
     * HibernateProviderOptions, or the cast throws ClassCastException.
     */
    public String getPackage(CommonOptions config)
    {
        return ((HibernateProviderOptions) config).getHibernatePackageName();
    }
}
