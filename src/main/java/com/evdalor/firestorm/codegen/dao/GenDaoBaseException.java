/*
 * Builds, as a source model, the shared DaoException class in the configured exception package,
 * extending Exception. The class keeps a wrapped Throwable in a protected field that only its
 * two-argument constructor sets, and overrides getCause to return that field. The per-DAO
 * exception classes name DaoException as their superclass.
 */
package com.evdalor.firestorm.codegen.dao;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;

/**
 * This class generates the base DAO Exception class
 *
 * 
 */
public class GenDaoBaseException {
  /**
   * Constructor for GenDaoBaseException.
   */
  public GenDaoBaseException() {
  }

  /**
   * Generate the DaoException class.
   */
  public static JClass generate(CommonOptions options) {
    // create class
    JClass c = SourceFactory.createClass(options.getExceptionPackageName(), "DaoException");
    c.setSuperClass("Exception");

    // add attributes
    c.createAttribute("Throwable", "throwable").setProtected();

    // add methods
    JMethod ctor = c.createConstructor(
    			new JParameter[] { new JParameter("String", "message") });
		ctor.setImplementation("super(message);");

    ctor = c.createConstructor( 
    			new JParameter[] { new JParameter("String", "message"), new JParameter("Throwable", "throwable")});
    CodeWriter w = ctor.getCodeWriter();
    w.writeStatement("super(message)");
    // The generated constructor passes only the message to super, so the cause lives in this field
    // and not in Exception's own cause.
    w.writeStatement("this.throwable = throwable");

    w.close();

    // getCause returns the field, which stays null when the one-argument constructor was used.
    JMethod m = c.createMethod("Throwable", "getCause");
    m.setImplementation("return throwable;");

    return c;
  }
}
