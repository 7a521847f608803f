/*
 * Builds the source model of a dao's session home interface. It is named with the capitalized
 * javaName plus "SessionHome", lives in the root package plus ".j2ee.session", and extends
 * EJBHome. It declares one create method that returns the remote Session interface, matching the
 * home and remote names written by the descriptor generator.
 */
package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * Generates the Session Bean Home interface.
 *
 */
public class GenSessionBeanHome {

    public static JClass generate(Dao dao, CommonOptions options) {

        // create class
        JClass c = SourceFactory.createClass(options.getRootPackageName() + "." +
                "j2ee.session", SourceHelper.capitalize(dao.getJavaName()) + "SessionHome");
        c.setInterface(true);
        // Must equal the remote interface name; for example "order" gives "OrderSession".
        String sessionRemote = SourceHelper.capitalize(dao.getJavaName()) + "Session";
        c.addImplements("EJBHome");
        c.addImport("java.rmi.RemoteException");
        c.addImport("java.util.Collection");
        c.addImport("java.util.Date");
        c.addImport("javax.ejb.CreateException");
        c.addImport("javax.ejb.EJBHome");
        c.addImport(options.getRootPackageName() + "." + "j2ee.session" + "." + sessionRemote);

        // The null parameter list makes create take no arguments. It declares the checked create
        // and remote exceptions.
        c.createMethod(sessionRemote, "create", null,
                new String[] { "CreateException", "RemoteException" });

        return c;
    }


}
