package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.dao.GenTableDao;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * Generates J2EE Dao SessionBeans from {@link com.evdalor.firestorm.project.dom.Database}
 * metadata object.
 */
public class GenTableDaoSessionBean extends GenTableDao
    {
    /** Name of the generated factory method that creates the Dao implementation */
    protected static final String CREATE_DAO_METHOD = "createDao";

    /** The Dao for which code is generated */
    protected TableDao dao;

    /** The codegen settings */
    protected CommonOptions options;

    /**
     * Construct the object.
     *
     * @param db The metadata svc
     *
     * @param dao The Dao for which to generate code
     *
     * @param options The codegen settings
     */
    public GenTableDaoSessionBean(Database db,
                                  TableDao dao,
                                  CommonOptions options)
        {
        super(db, dao, options);
        this.dao = dao;
        this.options = options;
        }

    /**
     * Generates the J2EE SessionBean/RemoteObject for this Dao object.
     *
     * @param impl True to generate implementation Bean, else the Remote/Local Object
     *             is generated
     *
     * @return The generated code object
     *
     * @throws CodeGenException
     */
    public JClass generate(final boolean impl)
            throws CodeGenException
        {
        String daoName = DaoNaming.getDaoName(dao);
        String dtoName = DaoNaming.getDtoName(dao);
        // One class serves as either the bean or the remote interface; every step below that
        // differs between the two checks impl.
        JClass c = null;

        // Unlike POJO implementation which uses interface/factory design pattern,
        // this implementation combines the implementation and remote classes. This
        // class can be generated as either the implementation or remote object depending
        // on the impl paramter.
        if (impl)
            {
            // Create the implementation bean
            c = SourceFactory.createClass(
                    options.getRootPackageName() + "." + J2eeCodeGenConfig.SESSION_SUBPACKAGE,
                    SourceHelper.capitalize(dao.getJavaName()) + "SessionBean");
            c.addImplements("SessionBean");

            // The field initializer calls createDao(), which is generated at the end of the impl
            // branch; both use CREATE_DAO_METHOD, so the names stay in step.
            JAttribute attr = c.createAttribute(daoName, "daoImpl");
            attr.setInitialValue(CREATE_DAO_METHOD + "()");
            }
        else
            {
            // Create the remote object interface
            c = SourceFactory.createClass(
                    options.getRootPackageName() + "." + J2eeCodeGenConfig.SESSION_SUBPACKAGE,
                    SourceHelper.capitalize(dao.getJavaName()) + "Session");
            c.setInterface(true);
            // The remote interface is an EJBObject; clients reach the bean only through it.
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

        // Configure Log4j logging for the bean implementation
        if (impl
                && options.getLogging() == CommonOptions.LOGGING_LOG4J)
            DaoCodeGenHelper.configureLog4j(c, dao);

        // Compute exceptions signaled by counterpart Dao
        String[] exceptionList = null;
        if (!impl)
            {
            // Remote object is a distributed interface and therefore throws
            // RemoteException
            exceptionList = new String[]{ DaoNaming.getDaoExceptionName(dao), "RemoteException" };
            }
        else
            {
            exceptionList = new String[]{ DaoNaming.getDaoExceptionName(dao) };
            }

        // Generate insert, update and delete methods...
        if (!(dao instanceof ViewDao))
            {
            // Insert
            JMethod methodInsert = DaoCodeGenHelper.createDaoInsertMethod(c, dao, exceptionList);
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, methodInsert, "daoImpl", options);
            }

        // Update, delete and the key finder all need a primary key; without one none of them is
        // generated.
        if (dao.hasPrimaryKey())
            {
            // Update
            JMethod methodUpdate = DaoCodeGenHelper.createDaoUpdateMethod(c, dao, exceptionList);
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, methodUpdate, "daoImpl", options);

            // Delete
            JMethod methodDelete = DaoCodeGenHelper.createDaoDeleteMethod(c, dao, exceptionList);
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, methodDelete, "daoImpl", options);

            // Finder
            JMethod m = DaoCodeGenHelper.generatePkFinder(c, dao, impl);
            // generatePkFinder is not handed exceptionList, so the remote interface's
            // RemoteException has to be added separately here.
            if (!impl) m.addException("RemoteException");
            }

        // Generate a finder method for each defined finder on the Dao
        TableDaoFinder[] finder = dao.getFinderList();
        // Unlike the delegate, no separate "pk" overload is generated here; the key finder comes
        // from generatePkFinder above.
        for (int i = 0; i < finder.length; i++)
            {
            // Finders of query type 0 are only generated under DAO strategy 1
            if (finder[i].getQueryType() != 0
                    || options.getDaoStrategy() == CommonOptions.DAO_JDBC)
                {
                java.lang.String returnType = dtoName + (finder[i].isMultiFinder() ? "[]" : "");
                JMethod finder_m = c.createMethod(returnType,
                                                          finder[i].getName(),
                                                          DaoCodeGenHelper.createParameterList(finder[i].getParameterList()),
                                                          exceptionList);
                // Only the bean gets method bodies; on the interface these stay declarations.
                if (impl)
                    DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, finder_m, "daoImpl", options);
                }
            }

        // Generate dynamic finder methods for DAO strategy 1
        if (options.getDaoStrategy() == CommonOptions.DAO_JDBC)
            {
            // true yields findByDynamicSelect, false yields findByDynamicWhere; both use the same
            // exception list as the other methods.
            generateDynamicFinderMethod(c, dtoName, true, exceptionList, impl);
            generateDynamicFinderMethod(c, dtoName, false, exceptionList, impl);
            }

        // Only the bean gets the container callbacks and the private createDao() that the daoImpl
        // initializer calls.
        if (impl)
            {
            // Bean implementation generation is complete by creating methods

            // EJB-specific
            c.createMethod("void", "ejbActivate");
            c.createMethod("void", "ejbPassivate");
            c.createMethod("void", "ejbCreate");
            c.createMethod("void", "ejbRemove");
            c.createMethod("void",
                                       "setSessionContext",
                                       new JParameter[]{new JParameter("SessionContext", "ctx")});
            c.createMethod("void", "unsetSessionContext");

            // Factory method to create implementation object
            J2eeCodeGenHelper.createCreateDaoMethod(c, dao);
            }

        return c;
        }

    /**
     * Generate code for dynamic finder methods
     *
     * @param c The class in which to create the methods
     *
     * @param dtoName The name of the DTO object returned by the methods
     *
     * @param select True to generate findByDynamicSelect else generates findByDynamicWhere
     *
     * @param exceptionList The exception list
     *
     * @param impl True to implement methods as delegation
     */
    protected void generateDynamicFinderMethod(final JClass c,
                                               String dtoName,
                                               boolean select,
                                               String[] exceptionList,
                                               boolean impl)
        {
        JMethod finder = c.createMethod(dtoName + "[]",
                                        "findByDynamic" + (select ? "Select" : "Where"),
                                        new JParameter[]{
                                                new JParameter("String", "sql"),
                                                new JParameter("Object[]", "arg")},
                                        exceptionList);
        // The interface gets only the declaration; the bean forwards the call to daoImpl.
        if (impl)
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, finder, "daoImpl", options);
        }
    }
