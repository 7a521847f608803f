package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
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
 * Generates the J2EE DAO-delegate object.
 */
public class GenTableDaoDelegate
    {
    /**
     * Generates the J2EE DAO-delegate object.
     *
     * @param dao The DAO object for which to generate code
     *
     * @param options The configuration options
     *
     * @return The generated code object
     */
    public static JClass generate(TableDao dao,
                                  CommonOptions options)
        {
        String daoName = DaoNaming.getDaoName(dao);
        String dtoName = DaoNaming.getDtoName(dao);
        String pkName = DaoNaming.getDaoPkName(dao);

        // Declare the class
        JClass c = SourceFactory.createClass(
                       options.getRootPackageName() + "." + J2eeCodeGenConfig.DELEGATE_SUBPACKAGE,
                           SourceHelper.capitalize(dao.getJavaName()) + "Delegate");
        // The delegate implements the DAO interface, so each method generated below has to line up
        // with a method on that interface.
        c.addImplements(daoName);

        // Wildcard imports let the generated signatures use simple names; the session import
        // covers the type of the session attribute declared below.
        c.addImport(options.getDaoPackageName() + ".*");
        c.addImport(options.getDtoPackageName() + ".*");
        c.addImport(options.getExceptionPackageName() + ".*");
        c.addImport(options.getRootPackageName() + "." + J2eeCodeGenConfig.SESSION_SUBPACKAGE + ".*");
        c.addImport("java.rmi.RemoteException");
        c.addImport("java.math.*");
        c.addImport("java.util.Date");
        c.addImport("javax.ejb.*");

        // Compute exceptions signaled by counterpart Dao
        String[] exceptionList = new String[]{ DaoNaming.getDaoExceptionName(dao) };

        // Add session object that this class delegates to
        c.createAttribute(SourceHelper.capitalize(dao.getJavaName()) + "Session", "session");
        // This runs while session is the only attribute, so the generated constructor is built
        // from that one attribute, ahead of maxRows and any logging setup.
        c.createConstructor(c.getAttributeList());

        // Log4j logging
        if (options.getLogging() == CommonOptions.LOGGING_LOG4J)
            DaoCodeGenHelper.configureLog4j(c, dao);

        // Add maxRows attribute and accessors
        JAttribute maxRows = c.createAttribute("int", "maxRows");
        c.createAccessorMutatorMethods(maxRows);

        // Generate insert, update and delete methods...
        if (!(dao instanceof ViewDao))
            {
            // Insert
            JMethod methodInsert = DaoCodeGenHelper.createDaoInsertMethod(c, dao, exceptionList);
            // The target name "session" must match the attribute created above, since the
            // generated body calls through it.
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, methodInsert, "session", options);
            }

        // Update and delete identify the row by its key, so a DAO without a primary key gets
        // neither.
        if (dao.hasPrimaryKey())
            {
            // Update
            JMethod methodUpdate = DaoCodeGenHelper.createDaoUpdateMethod(c, dao, exceptionList);
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, methodUpdate, "session", options);

            // Delete
            JMethod methodDelete = DaoCodeGenHelper.createDaoDeleteMethod(c, dao, exceptionList);
            DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, methodDelete, "session", options);
            }

        // Generate a finder method for each defined finder on the Dao
        TableDaoFinder[] finder = dao.getFinderList();
        for (int i = 0; i < finder.length; i++)
            {
            // Finders of query type 0 are only generated under DAO strategy 1
            if (finder[i].getQueryType() != 0 || options.getDaoStrategy() == CommonOptions.DAO_JDBC)
                {
                // Overloaded PK method
                if (finder[i].isPrimaryKeyFinder())
                    {
                    // Primary-key finders get an extra overload of the same name taking the key
                    // object as its one parameter "pk"; the column-parameter version is still
                    // generated below.
                    java.lang.String returnType = dtoName + (finder[i].isMultiFinder() ? "[]" : "");
                    JMethod pk_m = c.createMethod(returnType,
                                                  finder[i].getName(),
                                                  new JParameter[]{ new JParameter(pkName, "pk") },
                                                  exceptionList);
                    DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, pk_m, "session", options);
                    }

                // Multi-row finders return an array of DTOs, single-row finders a single DTO.
                java.lang.String returnType = dtoName + (finder[i].isMultiFinder() ? "[]" : "");
                JMethod finder_m = c.createMethod(returnType,
                                                  finder[i].getName(),
                                                  DaoCodeGenHelper.createParameterList(finder[i].getParameterList()),
                                                  exceptionList);
                DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, finder_m, "session", options);
                }
            }

        // Generate dynamic finder methods for DAO strategy 1
        if (options.getDaoStrategy() == CommonOptions.DAO_JDBC)
            {
            // true yields findByDynamicSelect, false yields findByDynamicWhere.
            genDynFinder(c, dao, true, options);
            genDynFinder(c, dao, false, options);
            }

        return c;
        }

    /**
     * Generate the code for a dynamic finder method
     *
     * @param c The class in which to create the method
     *
     * @param dao The DAO
     *
     * @param select True to generate 'Select' method, else 'Where' method
     *
     * @param options The code generation settings
     */
    protected static void genDynFinder(JClass c,
                                       TableDao dao,
                                       boolean select,
                                       CommonOptions options)
        {
        String dtoName = DaoNaming.getDtoName(dao);
        String methodName = "findByDynamic" + (select ? "Select" : "Where");

        // Both dynamic finders take the raw SQL plus its positional values and signal only the DAO
        // exception.
        JMethod dynFinder = c.createMethod(dtoName + "[]",
                                           methodName,
                                           new JParameter[]{
                                                 new JParameter("String", "sql"),
                                                 new JParameter("Object[]", "sqlParams")
                                               },
                                           new String[]{
                                                 DaoNaming.getDaoExceptionName(dao)
                                               });
        DaoCodeGenHelper.writeDaoDelegateMethodImpl(dao, dynFinder, "session", options);
        }
    }
