/*
 * Builds the serializable DTO class for a table DAO, with one field and its accessors per column.
 * Nullable primitive columns also get a boolean Null flag with a setter and getter. When the
 * option is on, every column also gets a boolean Modified flag with accessors, and the Null
 * setters also set it. equals, hashCode, toString and, for tables with a primary key, createPk are
 * then added. An option makes all of these fields public.
 */
package com.evdalor.firestorm.codegen.dao;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * This class generates the DTO class for a table.
 * 
 * 
 */
public class GenTableDto {
	/**
	 * Constructor for GenTableDto.
	 */
	public GenTableDto() {
	}

	public static JClass generate(Database db, TableDao dao, CommonOptions options) {
		// create class
		JClass c = SourceFactory.createClass(options.getDtoPackageName(), DaoNaming.getDtoName(dao));
		LogHelper.getDefaultLogger().info("Generating "+c.getClassName());
		c.addImport(options.getDaoPackageName() + ".*");
		c.addImport(options.getFactoryPackageName() + ".*");
		c.addImport(options.getExceptionPackageName() + ".*");
		c.addImport("java.io.Serializable");
		c.addImport("java.util.*");
		c.addImplements("Serializable");

		c.createConstructor();

		DaoCodeGenHelper.addRequiredImports(c, dao);

		// generate methods
		TableDaoColumn[] col = dao.getColumnList();
		for (int i = 0; i < col.length; i++) {
			// A Java name such as FirstName becomes the field firstName. createCreatePkMethod uses
			// the same rule, so its arguments name these fields.
			String attrName = SourceHelper.decapitalize(col[i].getJavaName());

			// create the dto attribute
			JAttribute attr = c.createAttribute(DaoCodeGenHelper.simplify(col[i].getJavaType()),
					attrName);

			// The default is applied only when it is non-null and non-empty; otherwise the field
			// keeps the Java default.
			if (col[i].getDefaultJavaValue() != null && col[i].getDefaultJavaValue().length() > 0) {
				attr.setInitialValue(col[i].getDefaultJavaValue());
			}

			attr.setJavaDoc("This attribute maps to the column " + col[i].getSqlName()
			    + " in the " + dao.getSqlName() + " table.");

			if ( options.isDeclareDtoFieldsPublic() ) {
				attr.setPublic();
			}

			// add accessor/mutator methods for the attribute
			DaoCodeGenHelper.createDtoAccessorMethods(c,
					DaoCodeGenHelper.simplify(col[i].getJavaType()), attrName,
					col[i].isNullable(), options.isGenerateIsModifiedMethods());

			// nullable primitive types need a setNull method to allow
			// indication that the column is set to null
			if (col[i].isNullable() && col[i].isPrimitiveType()) {
				// The Null flag starts true, so a nullable primitive column reads as null until a
				// value or the flag is set.
				attr = c.createAttribute("boolean", attrName + "Null");
				attr.setJavaDoc("This attribute represents whether the primitive attribute "
				    + attrName + " is null.");
				attr.setInitialValue("true");
				if ( options.isDeclareDtoFieldsPublic() ) {
					attr.setPublic();
				}

				// add setter method
				JMethod m = c.createMethod("void", "set" + SourceHelper.capitalize(attrName)
				    + "Null", new JParameter[] { new JParameter("boolean", "value") });
				CodeWriter w = m.getCodeWriter();

				w.writeStatement("this." + attrName + "Null = value");
				if (options.isGenerateIsModifiedMethods()) {
					// This refers to the Modified field that is created further down in the same
					// loop pass, so both exist in the generated class whenever the option is on.
					w.writeStatement("this." + attrName + "Modified = true");
				}
				w.close();

				// add getter method
				c.createAccessorMethod(attr);
			}

			// create the isModified attributes
			if (options.isGenerateIsModifiedMethods()) {
				attr = c.createAttribute("boolean", attrName + "Modified");
				attr.setJavaDoc("This attribute represents whether the attribute " + attrName
				    + " has been modified since being read from the database.");
				// Modified flags start false.
				attr.setInitialValue("false");
				if ( options.isDeclareDtoFieldsPublic() ) {
					attr.setPublic();
				}
				c.createAccessorMutatorMethods(attr);
			}
		}

		// equals method
		c.createEqualsMethod();

		// hashcode method
		c.createHashCodeMethod();

		// createPk method
		if (dao.hasPrimaryKey()) {
			// createPk is added only when the table has a primary key, because the Pk class's full
			// constructor is built from the primary key columns.
			createCreatePkMethod(c, dao);
		}

		// toString method
		DaoCodeGenHelper.createToStringMethod(c, dao.getColumnList());
		return c;
	}

	/**
	 * Create a createPk method that returns a new Pk object containing the PK
	 * column values of this Dto.
	 */
	protected static void createCreatePkMethod(JClass c, TableDao dao) {
		String pkClassName = DaoNaming.getDaoPkName(dao);

		JMethod m = c.createMethod(pkClassName, "createPk");
		CodeWriter w = m.getCodeWriter();
		StringBuffer buf = new StringBuffer();

		// Arguments follow getPrimaryKeyColumnList order, which is also the order of the Pk
		// class's full constructor. Key columns Id and Code give return new <PkName>(id, code).
		buf.append("return new ");
		buf.append(pkClassName);
		buf.append("(");
		TableDaoColumn[] primaryKeyColumnList = dao.getPrimaryKeyColumnList();
		for (int i = 0; i < primaryKeyColumnList.length; i++) {
			if (i > 0)
				buf.append(", ");
			buf.append(SourceHelper.decapitalize(primaryKeyColumnList[i].getJavaName()));
		}
		buf.append(")");

		w.writeStatement(buf.toString());
		w.close();
	}
}
