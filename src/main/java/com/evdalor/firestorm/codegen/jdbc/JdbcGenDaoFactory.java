/*
 * Generates the factory class for one DAO in the factory package, with two static create methods
 * that each return a new instance of the DAO's implementation, typed as its interface.
 */
package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;

public class JdbcGenDaoFactory
{





  /**
  * Generate the Dao Factory class.
  */
  public static JClass generate( Dao dao, J2seProviderOptions options )
  {
    JMethod m;

    JClass c = SourceFactory.createClass( options.getFactoryPackageName(), DaoNaming.getDaoFactoryName(dao) );
    LogHelper.getDefaultLogger().info("Generating "+c.getClassName());

    c.addImport("java.sql.Connection");
    c.addImport( options.getDaoPackageName()+".*" );
    c.addImport( options.getDaoImplPackageName()+".*" );

    m = c.createMethod( DaoNaming.getDaoName(dao), "create" );
    m.setStatic(true);
    m.setImplementation("return new "+DaoNaming.getDaoImplName(dao)+"();");

    // This overload hands conn to the implementation's constructor built from its userConn
    // attribute; generated methods that find a non-null userConn use it and leave it open.
    m = c.createMethod( DaoNaming.getDaoName(dao), "create", new JParameter[] { new JParameter("Connection","conn") } );
    m.setStatic(true);
    m.setImplementation("return new "+DaoNaming.getDaoImplName(dao)+"( conn );");

    return c;
  }








}
