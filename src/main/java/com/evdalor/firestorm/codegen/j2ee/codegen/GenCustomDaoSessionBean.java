package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * Generates an EJB Session Bean or EJB Remote Interface.
 *
 */
public class GenCustomDaoSessionBean {

    protected CustomDao dao;
    protected J2eeProviderOptions options;

    /**
     * Call generate once with true and once with false, using the same instance, to get a matching
     * bean and remote interface.
     */
    public GenCustomDaoSessionBean(CustomDao dao, J2eeProviderOptions options) {
        this.dao = dao;
        this.options = options;
    }



    /**
     * Generates the bean.
     * @param impl true for the session bean implementation, false for the remote interface.
     */
    public JClass generate(boolean impl) throws CodeGenException {

        String daoName = DaoNaming.getDaoName(dao);

        JClass c = null;
        // daoImpl is initialised through createDao(), which createCreateDaoMethod adds near the
        // end of generate.
        if (impl) {
            c = SourceFactory.createClass(options.getRootPackageName() + "." +
                    "j2ee.session", SourceHelper.capitalize(dao.getJavaName()) + "SessionBean");
            c.addImplements("SessionBean");
            JAttribute attr = c.createAttribute(daoName, "daoImpl");
            attr.setInitialValue("createDao()");
        } else {
            c = SourceFactory.createClass(options.getRootPackageName() + "." +
                    "j2ee.session", SourceHelper.capitalize(dao.getJavaName()) + "Session");
            c.setInterface(true);
            c.addImplements("EJBObject");
        }

        c.addImport(options.getRootPackageName() + ".factory.*");
        c.addImport(options.getDaoPackageName() + ".*");
        c.addImport(options.getDtoPackageName() + ".*");
        c.addImport(options.getExceptionPackageName() + ".*");
        c.addImport("java.rmi.RemoteException");
        c.addImport("java.math.*");
        c.addImport("java.util.Date");
        c.addImport("javax.ejb.*");

        // log4j logging
        if (impl && options.getLogging() == J2eeProviderOptions.LOGGING_LOG4J) {
            DaoCodeGenHelper.configureLog4j(c, dao);
        }

        // Remote interface methods must also declare RemoteException, while the bean
        // implementation omits it.
        String[] exceptionList = null;
        if (!impl) {
            exceptionList = new String[] {DaoNaming.getDaoExceptionName(dao),
                    "RemoteException"};
        } else {
            exceptionList = new String[] {DaoNaming.getDaoExceptionName(dao)};
        }

        JMethod m = DaoCodeGenHelper.createCustomDaoExecuteMethod(c, dao, options);
        m.setExceptionList(exceptionList);
        // Only the bean gets method bodies. The interface keeps the signatures alone.
        if (impl) {
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, m, "daoImpl", options);
        }

        // add executeDynamicSQL()
        m = DaoCodeGenHelper.createCustomDaoExecuteMethod(c, dao, options);
        m.setExceptionList(exceptionList);
        // change the method name
        m.setName("executeDynamicSQL");
        // since the method sig has all the primitive input params from the CDAO,
        // we need to change it now to be (String sql, [all other primitive input params])
        JParameter[] oldParam = m.getParameterList();
        // Keep this parameter shaping identical to GenCustomDaoDelegate, whose session attribute
        // has this interface type.
        JParameter[] newParam = new JParameter[oldParam.length + 1];
        newParam[0] = new JParameter("String", "sql");

        for (int i = 0; i < oldParam.length; i++) {
            newParam[i+1] = oldParam[i];
        }
        m.setParameterList(newParam);
        if (impl) {
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, m, "daoImpl", options);
        }

        // add findByDynamicWhere() for read-type custom daos
        if (dao.getType() == 1) {
            m = DaoCodeGenHelper.createCustomDaoExecuteMethod(c, dao, options);
            m.setExceptionList(exceptionList);
            // change the type
            m.setType(dao.getJavaName() + "[]");
            // change the method name
            m.setName("findByDynamicWhere");
            // since the method sig has all the primitive input params from the CDAO,
            // we need to change it now to be (String sql, Object[] arg)
            newParam = new JParameter[2];
            newParam[0] = new JParameter("String", "sql");
            newParam[1] = new JParameter("Object[]", "arg");
            m.setParameterList(newParam);
            if (impl) {
                DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, m, "daoImpl", options);
            }
        }

        // Session Bean Stuff

        if (impl) {

            // methods
            c.createMethod("void", "ejbActivate");
            c.createMethod("void", "ejbPassivate");
            c.createMethod("void", "ejbCreate");
            c.createMethod("void", "ejbRemove");
            c.createMethod("void", "setSessionContext", new JParameter[] {
                    new JParameter("SessionContext", "ctx")});
            c.createMethod("void", "unsetSessionContext");

            // create the dao declaration
            J2eeCodeGenHelper.createCreateDaoMethod(c, dao);

        }

        return c;

    }



}
