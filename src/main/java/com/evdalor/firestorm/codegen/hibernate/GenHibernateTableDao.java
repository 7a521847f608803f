/*
 * Extends the generic table DAO generator so that the DAO implementation it produces is backed by
 * Hibernate. The overridden insert, update, delete and finder body writers emit Java source
 * through each JMethod's CodeWriter. That generated code opens a session with
 * HibernateUtil.currentSession and runs native queries through HibernateUtil.executeSQLQuery.
 * constructFindBySQLQueryCall builds the text of that query call, and it is shared by the finders
 * and by writeRetrieveHibernateClassByDtoPk. Update and delete use the primary-key finder to load
 * the row first. Finder results pass through a generated convertToDTO method, which copies each
 * Hibernate object into a DTO using copyFields.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.dao.GenTableDao;
import com.evdalor.firestorm.codegen.jdbc.JdbcCodeGenHelper;
import com.evdalor.firestorm.dbvendor.types.AbstractJdbcHelper;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.util.ArrayList;
import java.util.List;

public class GenHibernateTableDao extends GenTableDao {

	protected DbVendorPlugin dbPlugin;
	protected TableDao dao;
	/**
	 * Kept with its Hibernate-specific type so the writers can read the Hibernate package name and
	 * logging choice without casting.
	 */
	protected HibernateProviderOptions options;

	public GenHibernateTableDao(Database db, TableDao dao, HibernateProviderOptions options, DbVendorPlugin dbPlugin) {
		super(db, dao, options);
		this.dao = dao;
		this.options = options;
		this.dbPlugin = dbPlugin;
	}

    public JClass generate(boolean j2eeMode, boolean impl) throws CodeGenException {
        JClass c = super.generate(j2eeMode, impl);

        // Only the implementation class gets Hibernate imports, the constructor, logging and
        // convertToDTO; the interface is returned as the base generator built it.
        if (impl) {
            c.addImport("java.util.Collection");
            c.addImport("java.util.Iterator");
            c.addImport("java.util.List");
            c.addImport("java.util.ArrayList");
            String hibernatePackage = "org.hibernate";
            c.addImport(hibernatePackage + ".HibernateException");
            c.addImport(hibernatePackage + ".Transaction");
            c.addImport(hibernatePackage + ".Session");
            c.addImport(hibernatePackage + ".Query");

            // Runs after super.generate, so the constructor covers the attributes present at this
            // point; attributes added afterwards are not part of it.
            c.createConstructor(c.getAttributeList());

            // Configure logging (3 = log4j)
            if (this.options.getLogging()==CommonOptions.LOGGING_LOG4J) {
                DaoCodeGenHelper.configureLog4j(c, dao);
            }

            // create the convert methods
            generateConvertToDTOMethod(c, dao);
        }

        return c;
    }

    public void writeInsertMethodBody(TableDao dao, JMethod method) throws CodeGenException {
        // The Hibernate class has the same simple name as the DTO but sits in the Hibernate
        // package, so it is always written fully qualified to keep the two apart.
        String hibernateClass = options.getHibernatePackageName() + "." + DaoNaming.getDtoName(dao);
        String dtoVar = "dto";
        String hibernateVar = "hibernate";
        String daoException = DaoNaming.getDaoExceptionName(dao);

        CodeWriter w = method.getCodeWriter();
        // The try opened here is closed after generateExceptionHandling by closeBlock, and
        // w.close() ends the method body; the three calls must stay in this order.
        w.writeTry();

        w.writeStatement("Session session = HibernateUtil.currentSession()");
        w.writeNewline();
        w.writeInlineComment("create and populate the hibernate object");

        w.writeStatement(hibernateClass + " " + hibernateVar
                + " = new " + hibernateClass + "()");
        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++) {
            // the database generates the auto-increment columns
            if (!col[i].isAutoIncrement()) copyFields(w, dtoVar, hibernateVar, new TableDaoColumn[] { col[i] });
        }

        w.writeNewline();
        // After save, the primary-key values are read back from the Hibernate object, which is how
        // database-generated keys reach the returned pk.
        w.writeStatement("session.save(hibernate)");
        w.writeNewline();

        // A table without a primary key gets no return statement and no pk copy.
        if (dao.hasPrimaryKey()) {
            w.writeInlineComment("return the DTO pk object");
            copyFields(w, hibernateVar, dtoVar, dao.getPrimaryKeyColumnList());
            w.writeStatement("return dto.createPk()");
        }

        generateExceptionHandling(w, "Exception", daoException);
        w.closeBlock();
        w.close();
    }

    public void writeUpdateMethodBody(TableDao dao, JMethod method) throws CodeGenException {
        String hibernateClass = options.getHibernatePackageName() + "." + DaoNaming.getDtoName(dao);
        String dtoVar = "dto";
        String hibernateVar = "hibernate";
        String daoException = DaoNaming.getDaoExceptionName(dao);
        String daoPkVar = "pk";

        CodeWriter w = method.getCodeWriter();
        w.writeTry();

        w.writeStatement("Session session = HibernateUtil.currentSession()");
        w.writeNewline();

        TableDaoFinder pkFinder = dao.getPrimaryKeyFinder();
        writeRetrieveHibernateClassByDtoPk(w, dao, hibernateClass, hibernateVar, pkFinder, daoPkVar);
        // Copies every column, primary key and auto-increment ones included, from the DTO onto the
        // loaded Hibernate object before saving it.
        copyFields(w, dtoVar, hibernateVar, dao.getColumnList());

        w.writeNewline();
        w.writeStatement("session.save(hibernate)");
        w.writeNewline();

        generateExceptionHandling(w, "Exception", daoException);
        w.closeBlock();
        w.close();
    }

    public void writeDeleteMethodBody(TableDao dao, JMethod method) throws CodeGenException {
        String hibernateClass = options.getHibernatePackageName() + "." + DaoNaming.getDtoName(dao);
        String hibernateVar = "hibernate";
        String daoException = DaoNaming.getDaoExceptionName(dao);
        String daoPkVar = "pk";

        CodeWriter w = method.getCodeWriter();
        w.writeTry();

        w.writeStatement("Session session = HibernateUtil.currentSession()");
        w.writeNewline();

        TableDaoFinder pkFinder = dao.getPrimaryKeyFinder();
        writeRetrieveHibernateClassByDtoPk(w, dao, hibernateClass, hibernateVar, pkFinder, daoPkVar);
        w.writeStatement("session.delete(hibernate)");
        w.writeNewline();

        generateExceptionHandling(w, "Exception", daoException);
        w.closeBlock();
        w.close();
    }

    // finders of query type 0 (complete SQL statements) are JDBC only, as the J2EE delegates expect
    protected void generateFinder(JClass c, TableDao dao, TableDaoFinder finder, boolean impl) throws CodeGenException {
        // Every other query type goes to the base generator; a type 0 finder gets no method from
        // this class.
        if (finder.getQueryType() != 0) super.generateFinder(c, dao, finder, impl);
    }

    public void writeFinderMethodBody(TableDao dao, TableDaoFinder finder, JMethod method)
            throws CodeGenException
    {
        try {
            StringBuffer delegateCall = new StringBuffer();
            delegateCall.append("convertToDTO( ");
            // A null object name is passed here, whereas writeRetrieveHibernateClassByDtoPk passes
            // the pk variable name so that the bind values come from the pk object.
            delegateCall.append(constructFindBySQLQueryCall(dao, finder, null));
            delegateCall.append(")");

            CodeWriter w = method.getCodeWriter();
            // A multi finder returns the whole converted array; a single finder returns the first
            // element, or null when the query matches nothing.
            if (finder.isMultiFinder()) {
                w.writeStatement("return " + delegateCall);
            } else {
                w.writeStatement(dao.getJavaName() + " ret[] = " + delegateCall);
                w.writeStatement("return ret.length==0 ? null : ret[0]");
            }
            w.close();
        } catch (Exception e) {
            LogHelper.getDefaultLogger().error("internal error", e);
            throw new CodeGenException(e.getMessage());
        }
    }

    public String constructFindBySQLQueryCall(TableDao dao, TableDaoFinder finder, String objectName)
            throws CodeGenException {
        try {
            List fieldList = new ArrayList();
            // A null or blank finder SQL means no where clause; otherwise the parse returns the
            // clause text and fills fieldList, which then picks the parameter columns below.
            String where = finder.getSql() == null || finder.getSql().trim().length() == 0 ? null : JdbcCodeGenHelper.parseSqlQueryParams(finder.getSql(), fieldList, null);
            // ORDER BY is only added for multi finders, with "1 = 1" standing in for a missing
            // where clause; for example, no SQL and order "name" gives "1 = 1 ORDER BY name".
            if (finder.isMultiFinder() && finder.getOrderBy() != null && finder.getOrderBy().trim().length() > 0) {
                where = (where == null ? "1 = 1" : where) + " ORDER BY " + JdbcCodeGenHelper.escapeQuotes(finder.getOrderBy());
            }

            // build the query call
            StringBuffer delegate = new StringBuffer();
            // Traced with table CUSTOMER, Java name Customer, no where clause and no parameters,
            // the finished text is HibernateUtil.executeSQLQuery( "CUSTOMER", Customer.class,null,
            // null ).
            delegate.append("HibernateUtil.executeSQLQuery( \"" + dao.getSqlName() + "\", " + dao.getJavaName() + ".class,");
            // where clause...
            if (where == null) {
                delegate.append("null");
            } else {
                delegate.append("\"" + where + "\"");
            }
            // parameter types and values...
            SqlColumn[] param = DaoCodeGenHelper.getSqlParameters(finder, fieldList);
            // With no parameters a literal null is passed; otherwise an Object array is opened
            // here and closed after the loop with " } )".
            if (param.length == 0) {
                delegate.append(", null");
            } else {
                delegate.append(", new Object[] { ");
            }
            for (int i=0; i<param.length; i++) {
                if (i>0) delegate.append(", ");
                // The database vendor plugin chooses the bind expression for each parameter from
                // its column type.
                JdbcTypeHandler helper = dbPlugin.getJdbcTypeHandler(param[i]);
                delegate.append(helper.getBindObjectExpression(objectName, param[i].getJavaName()));
            }
            if (param.length == 0) {
                delegate.append(" )");
            } else {
                delegate.append(" } )");
            }

            return delegate.toString();
        } catch (Exception e) {
            LogHelper.getDefaultLogger().error("internal error", e);
            throw new CodeGenException(e.getMessage());
        }
    }

    /**
     * For each column this writes one statement of the form dest.setX( value ), where X is the
     * capitalized Java name and the value expression is read from source; a column customerId
     * copied into hibernate becomes hibernate.setCustomerId( ... ).
     */
    protected static void copyFields(CodeWriter w, String source, String dest, TableDaoColumn[] field) {
        for (int i = 0; i < field.length; i++) {
            StringBuffer expr = new StringBuffer();
            expr.append(AbstractJdbcHelper.getFieldValueExpression(source, field[i]));

            StringBuffer buf = new StringBuffer();
            buf.append(dest + ".set");
            buf.append(SourceHelper.capitalize(field[i].getJavaName()));
            buf.append("( ");
            buf.append(expr);
            buf.append(" )");
            w.writeStatement(buf.toString());
        }
    }

    protected void generateConvertToDTOMethod(JClass c, TableDao dao) {
        String dtoClass = DaoNaming.getDtoName(dao);
        String hibernateClass = options.getHibernatePackageName() + "." + dtoClass;
        String dtoVar = "dto";
        String hibernateVar = "hibernate";
        String daoException = DaoNaming.getDaoExceptionName(dao);

        // The generated method takes the raw List returned by a query and declares the DAO
        // exception, so finder bodies can pass query results straight in.
        JMethod m = c.createMethod(dao.getJavaName() + "[]", "convertToDTO",
                new JParameter[]{
                        new JParameter("List", "hibernateList")
                }, new String[]{daoException});
        CodeWriter w = m.getCodeWriter();
        w.writeStatement("Iterator iter = hibernateList.iterator()");
        w.writeStatement("List list = new ArrayList()");
        // The while loop opened here is closed by the closeBlock after list.add, so the DTO
        // creation and copying run once per Hibernate object.
        w.writeWhile("iter.hasNext()");
        w.writeStatement(hibernateClass + " " + hibernateVar + " = ("
                + hibernateClass + ") iter.next()");
        w.writeNewline();
        w.writeInlineComment("Create DTO and populate it from hibernate class");
        w.writeStatement(dtoClass + " " + dtoVar + " = new " + dtoClass + "()");
        copyFields(w, hibernateVar, dtoVar, dao.getColumnList());
        w.writeStatement("list.add( dto )");
        w.closeBlock();
        w.writeStatement(dtoClass + " ret[] = new " + dtoClass + "[ list.size() ]");
        w.writeStatement("list.toArray( ret )");
        w.writeStatement("return ret");
        w.close();
    }

    /**
     * Writes code that runs the primary-key finder with values taken from the pk variable, throws
     * the DAO exception with "row not found" on an empty result, and otherwise casts the first
     * element into hibernateVar. The generated code declares a local named list, so callers must
     * not emit another variable of that name in the same method.
     */
    protected void writeRetrieveHibernateClassByDtoPk(CodeWriter w, TableDao dao, String hibernateClass, String hibernateVar, TableDaoFinder pkFinder, String daoPkVar) throws CodeGenException {
        String daoException = DaoNaming.getDaoExceptionName(dao);

        w.writeInlineComment("retrieve hibernate class using DTO PK values");
        StringBuffer buf = new StringBuffer();
        buf.append("List list = ");
        buf.append(constructFindBySQLQueryCall(dao, dao.getPrimaryKeyFinder(), daoPkVar));
        w.writeStatement(buf.toString());
        w.writeIf("list.size() == 0");
        w.writeStatement("throw new " + daoException + "( \"row not found\" )");
        w.closeBlock();
        w.writeStatement(hibernateClass + " " + hibernateVar + " = ("
                + hibernateClass + ") list.get(0)");
    }
}
