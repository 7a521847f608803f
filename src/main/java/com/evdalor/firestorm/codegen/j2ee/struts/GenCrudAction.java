/*
 * Builds the source model of a Struts Action class for one entity and one CRUD action name, in the
 * package formed from the root package name plus ".struts.actions". The class name joins the
 * entity's Java name, the capitalized action name and "Action". Its execute method casts the
 * incoming form to the entity's Form class, resets it, records the action name in it and forwards
 * to "success".
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.common.BaseClassGenerator;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

public class GenCrudAction extends BaseClassGenerator
{
  protected TableDao dao;
  protected J2eeProviderOptions options;
  protected String crudAction;
  
  public GenCrudAction(
    TableDao dao, J2eeProviderOptions options, String crudAction )
  {
    this.dao = dao;
    this.options = options;
    this.crudAction = crudAction;
  }
  
  @Override
  public JClass createClass()
  {
    JClass c = SourceFactory.createClass(
      options.getRootPackageName() + ".struts.actions",
      dao.getJavaName() + SourceHelper.capitalize( crudAction ) + "Action" );
    
    // The wildcard imports let the generated body use the Form class and the DAO, DTO and factory
    // types by their simple names.
    c.addImport( "org.apache.struts.*" );
    c.addImport( "org.apache.struts.action.*" );
    c.addImport( "javax.servlet.http.HttpServletRequest" );
    c.addImport( "javax.servlet.http.HttpServletResponse" );
    c.addImport( "java.text.*" );
    c.addImport( options.getDaoPackageName() + ".*" );
    c.addImport( options.getDtoPackageName() + ".*" );
    c.addImport( options.getFactoryPackageName() + ".*" );
    c.addImport( options.getRootPackageName() + ".struts.forms.*" );

    // "Action" resolves through the org.apache.struts.action.* import added above.
    c.setSuperClass( "Action" );
    
    JMethod m = StrutsHelper.createStrutActionExecuteMethod( c );
    
    CodeWriter w = m.getCodeWriter();
    String formClass = dao.getJavaName() + "Form";
    // The generated body relies on the execute method having parameters named form, mapping and
    // request.
    String formVariable =
      SourceHelper.decapitalize( dao.getJavaName() ) + "Form";

    w.writeInlineComment( "cast the form to the appropriate type" );
    w.writeStatement(
      formClass + " " + formVariable + " = (" + formClass + ") form" );
    w.writeNewline();

    w.writeStatement( formVariable + ".reset( mapping, request )" );
    // Comes after reset, so the stored action name is the value the form holds when the forward
    // happens.
    w.writeStatement( formVariable + ".setCrudMethod( \"" + crudAction + "\" )" );

    w.writeStatement( "return mapping.findForward( \"success\" )" );
    
    w.close();      

    return c;
  }
}
