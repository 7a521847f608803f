package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * Generates the Session Delegate class for a CustomDao.
 *
 */
public class GenCustomDaoDelegate {


    /**
     * Generates the class.
     */
    public static JClass generate(CustomDao dao, CommonOptions options) {

        // The delegate implements the DAO interface, so it can be used wherever that interface is
        // expected.
        String daoName = DaoNaming.getDaoName(dao);

        // For example, a java name of "order" gives the class OrderDelegate in the root package
        // plus ".j2ee.delegate".
        JClass c = SourceFactory.createClass(options.getRootPackageName() + "." +
                "j2ee.delegate", SourceHelper.capitalize(dao.getJavaName()) + "Delegate");

        c.addImplements(daoName);
        c.addImport(options.getDaoPackageName() + ".*");
        c.addImport(options.getDtoPackageName() + ".*");
        c.addImport(options.getExceptionPackageName() + ".*");
        // This import is needed for the XxxSession type of the session attribute created below.
        c.addImport(options.getRootPackageName() + "." + "j2ee.session" + ".*");
        c.addImport("java.rmi.RemoteException");
        c.addImport("java.math.*");
        c.addImport("java.util.Date");
        c.addImport("javax.ejb.*");

        // Every generated method declares only the DAO exception.
        String[] exceptionList = {DaoNaming.getDaoExceptionName(dao)};

        // attribute
        c.createAttribute(SourceHelper.capitalize(dao.getJavaName()) + "Session", "session");

        // constructor
        c.createConstructor(c.getAttributeList());

        // log4j logging
        if (options.getLogging() == CommonOptions.LOGGING_LOG4J) {
            DaoCodeGenHelper.configureLog4j(c, dao);
        }

        // Each call produces a fresh execute method on the class. The later two are renamed and
        // re-signatured after creation.
        JMethod m = DaoCodeGenHelper.createCustomDaoExecuteMethod(c, dao, options);
        m.setExceptionList(exceptionList);
        DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, m, "session", options);

        // add executeDynamicSQL()
        m = DaoCodeGenHelper.createCustomDaoExecuteMethod(c, dao, options);
        // change the method name
        m.setName("executeDynamicSQL");
        // since the method sig has all the primitive input params from the CDAO,
        // we need to change it now to be (String sql, [all other primitive input params])
        JParameter[] oldParam = m.getParameterList();
        // sql always goes first and the original parameters shift by one. For example, two
        // original parameters become three entries, with sql at index 0.
        JParameter[] newParam = new JParameter[oldParam.length + 1];
        newParam[0] = new JParameter("String", "sql");

        for (int i = 0; i < oldParam.length; i++) {
            newParam[i+1] = oldParam[i];
        }
        m.setParameterList(newParam);
        m.setExceptionList(exceptionList);
        DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, m, "session", options);

        // add findByDynamicWhere() for read-type custom daos
        if (dao.getType() == 1) {
            // This method returns an array of the DAO's java name and takes only (sql, arg),
            // whatever the original parameters were.
            m = DaoCodeGenHelper.createCustomDaoExecuteMethod(c, dao, options);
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
            m.setExceptionList(exceptionList);
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, m, "session", options);
        }

        // all done
        return c;

    }



}
