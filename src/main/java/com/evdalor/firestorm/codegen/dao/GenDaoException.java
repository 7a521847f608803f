package com.evdalor.firestorm.codegen.dao;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;

/**
 * Generates a class that provides a custom DAO Exception
 * that is thrown by the DAO methods.
 * 
 *
 */
public class GenDaoException {
  /**
   * Generate the exception class for the given DAO.
   */
  public static JClass generate(Dao dao, CommonOptions options) {
    // create class
    JClass c = SourceFactory.createClass(options.getExceptionPackageName(),
            DaoNaming.getDaoExceptionName(dao));
    // DaoException is left unqualified because GenDaoBaseException generates it into the same
    // exception package as this class.
    c.setSuperClass("DaoException");

		// add methods
		JMethod ctor = c.createConstructor(
				new JParameter[] { new JParameter("String", "message")});
		ctor.setImplementation("super(message);");

    ctor = c.createConstructor(
				new JParameter[] { new JParameter("String", "message"),
					 	new JParameter("Throwable", "cause")});
    CodeWriter w = ctor.getCodeWriter();
    // The two-argument super call needs the DaoException(String, Throwable) constructor that
    // GenDaoBaseException generates.
    w.writeStatement("super(message, cause)");

    w.close();

		return c;
	}
}
