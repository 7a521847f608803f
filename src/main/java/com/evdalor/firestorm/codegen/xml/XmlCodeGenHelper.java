/*
 * Static builders for JDOM elements used when generating XSD and WSDL from table DAO metadata.
 * generateXsdForTableDto assembles a schema from the row type, the primary key type, a result-set
 * type and one parameter type per finder, mapping each Java type through getXsdTypeForJavaType.
 * The WSDL helpers append message, binding-operation and port-operation elements to a parent the
 * caller supplies. createOperationBinding picks its extension element from the binding constant
 * and hands the input and output bodies to createMessageEncoding. No state is kept between calls.
 */
package com.evdalor.firestorm.codegen.xml;

import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.helper.SourceHelper;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Helper methods for generating XML.
 *
 */
public class XmlCodeGenHelper {

  /**
   * These constants select the extension elements in createOperationBinding and
   * createMessageEncoding; any other value yields a plain wsdl operation with empty input and
   * output.
   */
  public final static int SOAP_BINDING = 1;
  public final static int JAVA_BINDING = 2;
  public final static int HYDRA_BINDING = 3;

  public final static Namespace NS_XSD = Namespace.getNamespace("xs", "http://www.w3.org/2001/XMLSchema");
  public final static Namespace NS_WSDL = Namespace.getNamespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");
  public final static Namespace NS_SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/wsdl/soap/");
  public final static Namespace NS_JAVA = Namespace.getNamespace("java", "http://schemas.xmlsoap.org/wsdl/java/");

  /**
   * Matches exact names only, so "Integer" without its package falls through to xs:string. Char
   * and every unmatched type, such as "boolean" or "java.util.Date", also map to xs:string. A null
   * or empty name throws IllegalArgumentException.
   */
  public static String getXsdTypeForJavaType(String javaType) {
    if (javaType == null || javaType.length() == 0) throw new IllegalArgumentException("javaType cannot be empty");

    if (javaType.equals("int") || javaType.equals("java.lang.Integer")) {
      return "xs:int";
    }

    if (javaType.equals("short") || javaType.equals("java.lang.Short")) {
      return "xs:short";
    }

    if (javaType.equals("long") || javaType.equals("java.lang.Long")) {
      return "xs:long";
    }

    if (javaType.equals("float") || javaType.equals("java.lang.Float")) {
      return "xs:float";
    }

    if (javaType.equals("double") || javaType.equals("java.lang.Double")) {
      return "xs:double";
    }

    if (javaType.equals("char") || javaType.equals("java.lang.Character")) {
      return "xs:string";
    }

    return "xs:string";
  }

  public static Element generateXsdForTableDto(TableDao dao, Namespace ns) {
    String name = dao.getJavaName();

    Element schema = new Element("schema", NS_XSD);
    // Only the target namespace comes from ns; the schema elements themselves are created in
    // NS_XSD.
    schema.setAttribute("targetNamespace", ns.getURI());

    schema.addContent(generateXsdComplexTypeForTableDto(dao));

    schema.addContent(generateXsdComplexTypeForTablePk(dao));

    // For a DAO named "Customer", this builds CustomerResultSet, a sequence of unbounded "row"
    // elements.
    Element arrayType = new Element("complexType", NS_XSD);
    arrayType.setAttribute("name", name + "ResultSet");
    schema.addContent(arrayType);
    Element sequence = new Element("sequence", NS_XSD);
    arrayType.addContent(sequence);
    Element rowElement = new Element("element", NS_XSD);
    rowElement.setAttribute("name", "row");
    rowElement.setAttribute("maxOccurs", "unbounded");
    sequence.addContent(rowElement);
    // A fresh copy of the row type is built because the first one already has the schema as its
    // parent, and JDOM lets an element have only one parent. Removing the name turns the copy into
    // an anonymous type nested in the row element.
    Element rowType = generateXsdComplexTypeForTableDto(dao);
    rowType.removeAttribute("name");
    rowElement.addContent(rowType);


    TableDaoFinder finder[] = dao.getFinderList();
    // Each finder adds a complexType named DAO name plus finder name plus "Param", for example
    // "Customer" + "ByCity" + "Param". A finder with no parameters leaves that type empty, with no
    // sequence.
    for (int i = 0; i < finder.length; i++) {
      Element finderParam = new Element("complexType", NS_XSD);
      finderParam.setAttribute("name", name + finder[i].getName() + "Param");
      schema.addContent(finderParam);
      SqlParameter param[] = finder[i].getParameterList();
      if (param.length > 0) {
        sequence = new Element("sequence", NS_XSD);
        finderParam.addContent(sequence);
        for (int j = 0; j < param.length; j++) {
          Element paramPart = new Element("element", NS_XSD);
          paramPart.setAttribute("name", param[j].getJavaName());
          paramPart.setAttribute("type", getXsdTypeForJavaType(param[j].getJavaType()));
          sequence.addContent(paramPart);
        }
      }
    }

    return schema;
  }

  /**
   * Emits one element per column in getColumnList order, each typed through getXsdTypeForJavaType.
   */
  public static Element generateXsdComplexTypeForTableDto(TableDao dao) {
    Element type = new Element("complexType", NS_XSD);
    type.setAttribute("name", dao.getJavaName());
    Element sequence = new Element("sequence", NS_XSD);
    type.addContent(sequence);
    TableDaoColumn column[] = dao.getColumnList();
    for (int i = 0; i < column.length; i++) {
      Element columnElement = new Element("element", NS_XSD);
      columnElement.setAttribute("name", column[i].getJavaName());
      columnElement.setAttribute("type", getXsdTypeForJavaType(column[i].getJavaType()));
      sequence.addContent(columnElement);
    }
    return type;
  }

  /**
   * Uses only the primary key columns and the name suffix "Pk"; a table with no key columns gets
   * an empty sequence.
   */
  public static Element generateXsdComplexTypeForTablePk(TableDao dao) {
    Element type = new Element("complexType", NS_XSD);
    type.setAttribute("name", dao.getJavaName() + "Pk");
    Element sequence = new Element("sequence", NS_XSD);
    type.addContent(sequence);
    TableDaoColumn column[] = dao.getPrimaryKeyColumnList();
    for (int i = 0; i < column.length; i++) {
      Element columnElement = new Element("element", NS_XSD);
      columnElement.setAttribute("name", column[i].getJavaName());
      columnElement.setAttribute("type", getXsdTypeForJavaType(column[i].getJavaType()));
      sequence.addContent(columnElement);
    }
    return type;
  }

  /**
   * Builds a message with a single part; the type string is written as given, so the caller
   * supplies any namespace prefix.
   */
  public static void createMessagePart(Element defs, String messageName, String partName, String type) {
    Element message = new Element("message", NS_WSDL);
    message.setAttribute("name", messageName);
    defs.addContent(message);

    Element part = new Element("part", NS_WSDL);
    part.setAttribute("name", partName);
    part.setAttribute("type", type);
    message.addContent(part);
  }

  /**
   * SOAP adds soap:operation with soapAction set to the operation name. JAVA adds java:operation
   * with methodName set to the operation name. HYDRA prefixes the table name to
   * SourceHelper.capitalize of the operation name.
   */
  public static void createOperationBinding(Element binding, String tableName, String operationName, int bindingType) {
    Element operation = new Element("operation", NS_WSDL);
    operation.setAttribute("name", operationName);
    binding.addContent(operation);

    if (bindingType == SOAP_BINDING) {
      Element soapOperation = new Element("operation", NS_SOAP);
      soapOperation.setAttribute("soapAction", operationName);
      operation.addContent(soapOperation);
    }
    else
    if (bindingType == JAVA_BINDING) {
      Element soapOperation = new Element("operation", NS_JAVA);
      soapOperation.setAttribute("methodName", operationName);
      operation.addContent(soapOperation);
    }
    else
    if (bindingType == HYDRA_BINDING) {
      Element soapOperation = new Element("operation", NS_JAVA);
      soapOperation.setAttribute("methodName", tableName + SourceHelper.capitalize(operationName));
      operation.addContent(soapOperation);
    }

    // Input and output both receive the same encoding, so a binding type's body is applied in both
    // directions.
    Element input = new Element("input", NS_WSDL);
    createMessageEncoding(input, bindingType);
    operation.addContent(input);

    Element output = new Element("output", NS_WSDL);
    createMessageEncoding(output, bindingType);
    operation.addContent(output);
  }

  /**
   * Only SOAP_BINDING adds a soap:body, using the SOAP encoding style; for other binding types the
   * element is left empty.
   */
  public static void createMessageEncoding(Element inputOutput, int bindingType) {
    if (bindingType == SOAP_BINDING) {
      Element soapBody = new Element("body", NS_SOAP);
      soapBody.setAttribute("use", "encoded");
      soapBody.setAttribute("encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
      soapBody.setAttribute("namespace", "namespace");
      inputOutput.addContent(soapBody);
    }
  }

  public static void createPortOperation(Element portType, String operationName, String inputMessage, String outputMessage) {
    Element operation = new Element("operation", NS_WSDL);
    operation.setAttribute("name", operationName);
    portType.addContent(operation);

    Element input = new Element("input", NS_WSDL);
    input.setAttribute("message", inputMessage);
    operation.addContent(input);

    // A null output message leaves only an input, which WSDL treats as a one-way operation.
    if (outputMessage != null) {
      Element output = new Element("output", NS_WSDL);
      output.setAttribute("message", outputMessage);
      operation.addContent(output);
    }
  }

}
