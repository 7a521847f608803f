/*
 * Builds the serializable primary key class for a table in the DTO package. It has one field with
 * getter and setter per key column, a constructor with no arguments and one taking all key fields,
 * and a boolean Null flag for each key column whose Java type has no dot. equals, hashCode and
 * toString are added in every case, so a table without a primary key gets a class with only those
 * methods and the imports.
 */
package com.evdalor.firestorm.codegen.dao;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.project.dom.PrimaryKey;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * This class generates the Pk class that contains table's primary key data.
 * 
 * 
 */
public class GenTablePk {
	public static JClass generate(TableDao dao, CommonOptions options) {
		// create class
    JClass c = SourceFactory.createClass(options.getDtoPackageName(), DaoNaming.getDaoPkName(dao));
		c.setJavaDoc("This class represents the primary key of the " + dao.getSqlName()
		    + " table.");

		c.addImport("java.io.Serializable");
		c.addImport("java.math.BigDecimal");
		c.addImport("java.util.Date");
		c.addImplements("Serializable");

		PrimaryKey pk = dao.getPrimaryKey();
		if (pk != null) {
			TableDaoColumn[] col = dao.getPrimaryKeyColumnList();
			for (int i = 0; i < col.length; i++) {
				String attrName = SourceHelper.decapitalize(col[i].getJavaName());
				// create the pk attribute
				JAttribute attr = c.createAttribute(
							DaoCodeGenHelper.simplify(col[i].getJavaType()),attrName);
				c.createAccessorMutatorMethods(attr);
			}

			c.createConstructor();
			// This runs before the Null flags are added, so the full constructor takes only the
			// key fields, in key column order, matching the createPk call in the DTO.
			c.createConstructor(c.getAttributeList());

			for (int i = 0; i < col.length; i++) {
				String attrName = SourceHelper.decapitalize(col[i].getJavaName());
				// A type with no '.', such as int, is treated as primitive; java.lang.Integer is
				// not.
				if (col[i].getJavaType().indexOf('.') < 0) { // primitive type
					// create the isNull attributes
					JAttribute attr = c.createAttribute("boolean", attrName + "Null");
					attr.setJavaDoc("This attribute represents whether the primitive attribute "
					    + attrName + " is null.");
					c.createAccessorMutatorMethods(attr);
				}
			}
		}

		// equals method
		c.createEqualsMethod();

		// hashcode method
		c.createHashCodeMethod();

		// toString()
		DaoCodeGenHelper.createToStringMethod(c, dao.getPrimaryKeyColumnList());

		return c;
	}

	/**
	 * Returns the same package that generate places the class in.
	 */
	public String getPackage(CommonOptions options) {
		return options.getDtoPackageName();
	}
}
