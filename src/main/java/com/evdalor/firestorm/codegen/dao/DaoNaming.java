/*
 * Derives the names of generated classes from a DAO's Java name. Each getter passes that name
 * through SourceHelper.capitalize and appends a fixed suffix, so one DAO name yields a matching
 * family of names; for a DAO named "order" these are "OrderDao", "OrderDaoImpl",
 * "OrderDaoFactory", "OrderPk" and "OrderDaoException". The two base-class getters return fixed
 * names that do not depend on any DAO.
 */
package com.evdalor.firestorm.codegen.dao;

import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.helper.SourceHelper;

public class DaoNaming
{
    public static final String CREATE_PK_METHOD = "createPk";
    public static final String PARAM_SUFFIX = "Param";
    protected static final String DAO_SUFFIX           = "Dao";
    /**
     * Empty, so the DTO name is the capitalized DAO name alone: "order" gives "Order", while the
     * parameter DTO gets "OrderParam".
     */
    protected static final String DTO_SUFFIX           = "";
    protected static final String DAO_IMPL_SUFFIX      = "DaoImpl";
    protected static final String PK_SUFFIX            = "Pk";
    protected static final String EXCEPTION_SUFFIX     = "DaoException";
    protected static final String DAO_FACTORY_SUFFIX   = "DaoFactory";    
    protected static final String DAO_BASE_CLASS       = "AbstractDAO";
    protected static final String EXCEPTION_BASE_CLASS = "DaoException";
    
    
    public static String getDaoName( Dao dao )
    {
        return SourceHelper.capitalize( dao.getJavaName() ) + DAO_SUFFIX;
    }

    public static String getDaoImplName( Dao dao )
    {
        return SourceHelper.capitalize( dao.getJavaName() ) + DAO_IMPL_SUFFIX;
    }    
    
    public static String getDaoFactoryName( Dao dao )
    {
        return SourceHelper.capitalize( dao.getJavaName() ) + DAO_FACTORY_SUFFIX;
    }    
    
    public static String getDtoName( Dao dao )
    {
        return SourceHelper.capitalize( dao.getJavaName() ) + DTO_SUFFIX;
    }
    
    public static String getParamDtoName( Dao dao )
    {
        return SourceHelper.capitalize( dao.getJavaName() ) + PARAM_SUFFIX;
    }    
    
    public static String getDaoExceptionName( Dao dao )
    {
        return SourceHelper.capitalize( dao.getJavaName() ) + EXCEPTION_SUFFIX;
    }    
    

    /**
     * Takes a TableDao rather than any Dao, so only table DAOs get a primary-key class name.
     */
    public static String getDaoPkName( TableDao dao )
    {
        return SourceHelper.capitalize( dao.getJavaName() ) + PK_SUFFIX;
    } 

    public static String getDaoBaseClassName()
    {
        return DAO_BASE_CLASS;
    }
    
    public static String getDaoExceptionBaseClassName()
    {
        return EXCEPTION_BASE_CLASS;
    }
}
