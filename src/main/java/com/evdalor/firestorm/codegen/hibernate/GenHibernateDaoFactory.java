/*
 * Builds the source model of a factory class in the root package's factory subpackage for one DAO.
 * The class holds a single static final instance of the DAO implementation, created when the class
 * loads, and its static create() returns that instance typed as the DAO interface. As a result,
 * every caller shares one implementation object. Wildcard imports of the DAO and
 * DAO-implementation packages let the simple names resolve.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.factory.SourceFactory;

public class GenHibernateDaoFactory {

    public static JClass generate(Dao dao, HibernateProviderOptions options) {
        String implClass = DaoNaming.getDaoImplName(dao);
        JClass c = SourceFactory.createClass( options.getRootPackageName() + ".factory", DaoNaming.getDaoFactoryName(dao));
        c.addImport(options.getDaoPackageName() + ".*");
        c.addImport(options.getDaoImplPackageName() + ".*");
        JAttribute attr = c.createAttribute(implClass, "dao");
        attr.setInitialValue("new " + implClass + "()");
        attr.setStatic(true);
        attr.setFinal(true);

        JMethod m = c.createMethod(DaoNaming.getDaoName(dao), "create");
        m.setStatic(true);
        m.setImplementation("return dao;");

        return c;
    }
}
