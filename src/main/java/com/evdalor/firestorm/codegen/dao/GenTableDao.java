package com.evdalor.firestorm.codegen.dao;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;

/**
 * GenTableDao can be used to generate the DAO interface
 * or implementation for a table. It contains generation routines common to all
 * DAO implementations and provides empty methods that can be overridden by
 * its subclasses to provide their own data access code.
 * 
 *
 */
public class GenTableDao {
	/** Code generation options */
	protected CommonOptions options;

	/** The dao being described */
	protected TableDao dao;

	/**
	 * Constructor for GenTableDao.
	 */
	public GenTableDao(Database db, TableDao dao, CommonOptions options) {
		this.dao = dao;
		this.options = options;
	}

	/**
	 * With impl true this builds a class implementing the DAO interface, with method bodies from
	 * the write*Body hooks. With impl false it builds the interface itself.
	 */
	public JClass generate(boolean j2eeMode, boolean impl) throws CodeGenException {
		// create interface/class
    JClass c = null;
    if (impl) {
      c = SourceFactory.createClass(options.getDaoImplPackageName(), DaoNaming.getDaoImplName(dao));
      c.addImport(options.getDaoPackageName() + ".*");
      c.addImport(options.getFactoryPackageName() + ".*");
      c.addImplements(DaoNaming.getDaoName(dao));
    } else {
      c = SourceFactory.createClass(options.getDaoPackageName(), DaoNaming.getDaoName(dao));
      c.setInterface(true);
    }
		LogHelper.getDefaultLogger().info("Generating "+c.getClassName());
		DaoCodeGenHelper.addRequiredImports(c, dao);
		c.addImport(options.getDtoPackageName() + ".*");
		c.addImport(options.getExceptionPackageName() + ".*");


		// View DAOs get no insert method.
		if (!(dao instanceof ViewDao)) {
			// create insert method
			generateInsert(c, dao, impl);
		}

		if (dao.hasPrimaryKey()) {
			generateUpdate(c, dao, impl);
			generateDelete(c, dao, impl);

			// generate find by primary key method
			DaoCodeGenHelper.generatePkFinder(c, dao, impl);

			// add a primary key finder to the Dao model if it is not
			// already present
			TableDaoFinder pkFinder = dao.getFinder("findByPrimaryKey");
			// The finder is added to the shared dao model only when absent, so generating the
			// interface and then the implementation does not add it twice. Later generators using
			// the same dao see the added finder.
			if (pkFinder == null) {
				pkFinder = DaoCodeGenHelper.createPrimaryKeyFinder(dao);
				dao.addFinder(pkFinder);
			}
		}

		// generate finder methods
		TableDaoFinder[] finder = dao.getFinderList();
		for (int i=0; i < finder.length; i++) {
			// primary key finders are skipped when the table has no
			// primary key
			if (!finder[i].isPrimaryKeyFinder() || dao.hasPrimaryKey()) {
				generateFinder(c, dao, finder[i], impl);
			}
		}

		return c;
	}

	/**
	 * Generate the insert a row for the table method.
	 */
	protected void generateInsert(JClass c, TableDao dao, boolean impl) throws CodeGenException {
		// create insert method
		// tables without a primary key get an insert method returning void
    JMethod m = DaoCodeGenHelper.createDaoInsertMethod(c, dao, new String[] {DaoNaming.getDaoExceptionName(dao)});
		if (!dao.hasPrimaryKey()) {
			m.setType("void");
		}

    // Interfaces get only the signature. Bodies come from the subclass override of
    // writeInsertMethodBody.
    if (impl) {
      // write the implementation of this method
      writeInsertMethodBody(dao, m);
    }
	}

	/**
  * Generate the update method.
  */
	protected void generateUpdate(JClass c, TableDao dao, boolean impl) throws CodeGenException {
      // create update method
    	JMethod m = DaoCodeGenHelper.createDaoUpdateMethod(c, dao, new String[] {DaoNaming.getDaoExceptionName(dao)});

    	// write the implementation of this method
    	if (impl) {
    		writeUpdateMethodBody(dao, m);
    	}
	}

	/**
  * Generate the delete method.
  */
	protected void generateDelete(JClass c, TableDao dao, boolean impl) throws CodeGenException {
		// create delete method
		JMethod m = DaoCodeGenHelper.createDaoDeleteMethod(c, dao, new String[] {DaoNaming.getDaoExceptionName(dao)});

		// write the implementation of this method
		if (impl) {
			writeDeleteMethodBody(dao, m);
		}
	}

	/**
  * Generate a finder method.
  */
	protected void generateFinder(JClass c, TableDao dao, TableDaoFinder finder, boolean impl)
			throws CodeGenException {
		// Every finder method declares the DAO-specific exception.
		JMethod m = DaoCodeGenHelper.createDaoFinderMethod(c, dao, finder, true,
      new String[] {DaoNaming.getDaoExceptionName(dao)});

		if (impl) {
			// write the implementation of this method
			writeFinderMethodBody(dao, finder, m);
		}
	}

	/**
	 * Write the implementation for the insert method.
	 */
	public void writeInsertMethodBody(TableDao dao, JMethod method) throws CodeGenException {
	}

	/**
	 * Write the implementation of the update method.
	 */
	public void writeUpdateMethodBody(TableDao dao, JMethod method) throws CodeGenException {

	}

	/**
	 * Write the implementation of the delete method.
	 */
	public void writeDeleteMethodBody(TableDao dao, JMethod method) throws CodeGenException {

	}

	/**
  * Write the implementation of a finder method.
  */
	public void writeFinderMethodBody(TableDao dao, TableDaoFinder finder, JMethod method)
			throws CodeGenException {
	}

	/**
	 *  Construct the list of parameters required (if any) to pass to the
	 * generated base DAO methods where such parameters are required.
	 */
	public String getDaoFactoryParameterString() {
		// This base class returns an empty string. Subclasses that need factory arguments override
		// it.
		return "";
	}

	/**
	 * Write a catch block that logs the caught exception and throws a new one.
	 */
	public void generateExceptionHandling(
	    CodeWriter w,
	    String    catchException,
	    String    throwException)
	{
		// generate code to catch an exception, log it and re-throw again.
		w.writeCatch(catchException, "_e");

    // The variable name must match the "_e" declared by writeCatch above.
    DaoCodeGenHelper.generateLogging(options,w,"_"+"e");

		// Only the caught exception's message is passed to the new exception.
		w.writeStatement("throw new " + throwException + "( " + "_"+"e.getMessage() )");
	}

	/**
	 * Construct a string literal for logging a message such as
	 *  "312 rows affected" with optional performance information
	 * that looks like: "312 rows affected (431 ms)"
	 *
	 * @param options Options telling us whether timing code support is required.
	 * @return A string literal encapsulated with quote marks.
	 */
	protected String constructRowsAffectedLogMessage(CommonOptions options)
	{
		StringBuffer logMessage = new StringBuffer();
		// The result is a Java expression for the generated code. With timing it reads: rows + "
		// rows affected (" + (t2-t1) + " ms)". The generated method must have rows, and with
		// timing t1 and t2, in scope.
		logMessage.append("rows + \" rows affected");
		if (options.isGenerateTimingCode())
			logMessage.append(" (\" + (t2-t1) + \" ms)");
		logMessage.append("\"");
		return logMessage.toString();
	}

	/**
	 *  Construct a string literal for logging a message that containing
	 * query timing information. If timing information mode is not toggled
	 * to true then only the closing quote will be returned in the string
	 *
	 * Example output:
	 * If timing information is enabled
	 * (431 ms)"
	 * else
	 * "
	 *
	 * @param options Options telling us whether timing code support is required.
	 * @return A string literal closing quotes (and query timing info if applicable).
	 */
	protected String constructTimingMessage(CommonOptions options)
	{
		// The caller must already have opened a string literal, because this only appends the
		// optional timing part and the closing quote.
		StringBuffer logMessage = new StringBuffer();
		if (options.isGenerateTimingCode())
			logMessage.append(" (\" + (t2-t1) + \" ms)");
		logMessage.append("\"");
		return logMessage.toString();
	}
}
