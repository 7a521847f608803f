/*
 * Holds the Hibernate generator settings on top of CommonOptions: the mode (DAO_MODE by default,
 * or ORM_MODE), lazy loading of sets (on by default) and package names derived from the root
 * package. For the root app.core, the mapped classes use app.core.hibernate and the daoimpl
 * package is app.core.daoimpl, where HibernateCodeGenModule puts HibernateUtil.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.firestorm.codegen.common.CommonOptions;

public class HibernateProviderOptions
    extends CommonOptions
{
    public static final int DAO_MODE = 1;
    public static final int ORM_MODE = 2;

    protected int mode;
    protected boolean lazyRelationships;

    public HibernateProviderOptions()
    {
        super();
        mode = DAO_MODE;
        lazyRelationships = true;
    }

    public String getHibernatePackageName()
    {
        return getRootPackageName() + ".hibernate";
    }

    public String getDaoImplPackageName()
    {
        return getRootPackageName() + ".daoimpl";
    }

    public boolean isGenerateIsModifiedMethods()
    {
        return false;
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public boolean isLazyRelationships()
    {
        return lazyRelationships;
    }

    public void setLazyRelationships(boolean lazyRelationships) {
        this.lazyRelationships = lazyRelationships;
    }
}
