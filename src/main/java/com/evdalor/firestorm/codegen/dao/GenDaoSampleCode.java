/*
 * Generates a runnable example class for one table DAO in the example subpackage of the root
 * package. main holds only commented-out calls, one for each finder that is not the primary key
 * finder, with placeholder arguments. genFinders creates a static method of the same name for each
 * of those finders. Each such method gets the DAO through the generated get accessor, calls the
 * finder and passes the result to display. display prints every column of a DTO, separated by
 * commas.
 */
package com.evdalor.firestorm.codegen.dao;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.dbvendor.types.AbstractJdbcHelper;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;

/**
 * This code generator generates a java source class that contains
 * sample DAO usage code. 
 * 
 * 
 */
public class GenDaoSampleCode {
	/**
	 *  Generate the sample class with a main method, one method per finder
	 * and a method that displays the contents of a DTO.
	 */
	public JClass generate(TableDao dao, CommonOptions options) {
		// create class
		JClass c = SourceFactory.createClass(options.getRootPackageName() + ".example",
				dao.getJavaName() + "DaoSample");
		c.addImport("java.math.*");
    c.addImport("java.util.Date");
    c.addImport("java.util.Collection");
    // The generated bodies refer to the DAO, DTO, exception and factory classes by simple name, so
    // each one is imported by its full name.
    c.addImport(options.getDaoPackageName() + "." + DaoNaming.getDaoName(dao));
    c.addImport(options.getDtoPackageName() + "." + DaoNaming.getDtoName(dao));
    c.addImport(options.getExceptionPackageName() + "." + DaoNaming.getDaoExceptionName(dao));
    c.addImport(options.getRootPackageName() + ".factory." + DaoNaming.getDaoFactoryName(dao));

    // create main method
    JMethod main = c.createMethod("void", "main", new JParameter[] {new JParameter("String[]", "arg")});
    main.setStatic(true);
    main.addException("Exception");

    CodeWriter w = main.getCodeWriter();
    w.writeInlineComment("Uncomment one of the lines below to test the generated code");
    w.writeNewline();
    TableDaoFinder[] finder = dao.getFinderList();
    // Primary key finders are skipped both here and in genFinders. This keeps each commented call
    // pointing at a sample method that actually exists, with the same number of arguments.
    for ( int i=0; i < finder.length; i++) {
      if ( finder[i].isPrimaryKeyFinder() ) {
        // dont generate comment containing method call without
        // primary key parameters
        continue;
      }
      StringBuffer methodCall = new StringBuffer();
      methodCall.append(finder[i].getName());
      methodCall.append("(");
      DaoField[] param = finder[i].getParameterList();
      for ( int j=0; j < param.length; j++) {
        if ( j > 0 ) {
          methodCall.append(", ");
        }
        // The placeholder depends on the exact type string: "java.lang.String" gives "", the six
        // numeric primitives give 0, and any other type gives null. For example, parameters
        // (String, int, Date) produce the comment findByName("", 0, null);.
        if (param[j].getJavaType().equals("java.lang.String")) {
          methodCall.append("\"\"");
        } else if  (
            param[j].getJavaType().equals("int") ||
            param[j].getJavaType().equals("float") ||
            param[j].getJavaType().equals("double") ||
            param[j].getJavaType().equals("long") ||
            param[j].getJavaType().equals("short") ||
            param[j].getJavaType().equals("byte")) {
          methodCall.append("0");
        } else {
          methodCall.append("null");
        }
      }
      methodCall.append(");");
      w.writeInlineComment(methodCall.toString());
    }
    w.close();

    genFinders(c, dao, options);
		generateGetDaoMethod(c, dao, options);

		// display method
    JMethod methodDisplay = c.createMethod("void", "display", new JParameter[] { new JParameter(DaoNaming.getDtoName(dao), "dto")});
    methodDisplay.setStatic(true);

    w = methodDisplay.getCodeWriter();
    // The generated code appends one expression per column, with ", " written before every column
    // except the first. Three columns therefore print as a, b, c.
    w.writeStatement("StringBuffer buf = new StringBuffer()");
    TableDaoColumn[] col = dao.getColumnList();
    for (int i = 0; i < col.length; i++) {
      if ( i > 0 ) {
        w.writeStatement("buf.append( \", \" )");
      }
      w.writeStatement("buf.append( " + AbstractJdbcHelper.getFieldValueExpression("dto", col[i]) + " )") ;
    }

    w.writeStatement("System.out.println( buf.toString() )");
    w.close();

    return c;
	}

  public void generateGetDaoMethod(JClass c, TableDao dao, CommonOptions options) {
    // get dao method
    String daoName = DaoNaming.getDaoName(dao);
    // genFinders calls this accessor by a name it builds from the DAO's Java name, so the two
    // names must stay in step.
    JMethod methodGetDao = c.createMethod(daoName, "get" + DaoNaming.getDaoName(dao));
    methodGetDao.setStatic(true);
    CodeWriter w = methodGetDao.getCodeWriter();
    w.writeStatement("return " + DaoNaming.getDaoFactoryName(dao) + ".create()");

    w.close();
  }

  protected static void genFinders(JClass c, TableDao dao, CommonOptions options) {
    String dtoName = DaoNaming.getDtoName(dao);
    TableDaoFinder[] finder = dao.getFinderList();
    for ( int i=0; i < finder.length; i++) {
      if (finder[i].isPrimaryKeyFinder()) {
        // dont generate sample find by primary key code
        continue;
      }
      // method signature
      JMethod m = c.createMethod("void", finder[i].getName());
      m.setStatic(true);

      DaoField[] param = finder[i].getParameterList();
      for ( int j=0; j < param.length; j++) {
        m.addParameter(new JParameter(DaoCodeGenHelper.simplify(param[j].getJavaType()), param[j].getJavaName()));
      }

      // method implementation
      CodeWriter w = m.getCodeWriter();
      w.writeTry();
      w.writeStatement(dao.getJavaName() + "Dao _dao = get" + dao.getJavaName() + "Dao()");

      StringBuffer call = new StringBuffer();
      call.append("_dao.");
      call.append(finder[i].getName());
      call.append("(");
      for ( int j=0; j < param.length; j++) {
        if ( j > 0 ) {
          call.append(", ");
        }
        call.append(param[j].getJavaName());
      }
      call.append(")");

      StringBuffer buf = new StringBuffer();
      // Multi-finders return an array, so the result is declared as an array and displayed element
      // by element. Single finders yield one DTO, displayed once, for example Dto _result =
      // _dao.findByName(name).
      if (finder[i].isMultiFinder()) {
        buf.append(dtoName + " _result[] = ");
      } else {
        buf.append(dtoName + " _result = ");
      }
      buf.append(call.toString());

      w.writeStatement(buf.toString());
      if (finder[i].isMultiFinder()) {
        w.writeFor("int i=0", "i<_result.length", "i++");
        w.writeStatement("display( _result[i] )");
        w.closeBlock();
      } else {
        w.writeStatement("display( _result )");
      }

      // The catch prints the stack trace instead of rethrowing, so a failing sample call does not
      // propagate out of the method.
      w.writeCatch("Exception", "_e");
      w.writeStatement("_e.printStackTrace()");
      w.closeBlock();
      w.close();
    }
  }
}
