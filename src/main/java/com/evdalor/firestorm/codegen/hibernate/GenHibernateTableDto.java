/*
 * Builds the source model of the Serializable persistent class for one table, using the DTO name
 * in the Hibernate package. It gets a public no-argument constructor, and each column becomes an
 * attribute with accessor methods. Each nullable primitive column also gets a boolean null
 * indicator. In ORM_MODE, columns used for child-to-parent navigation are replaced by an attribute
 * holding the parent object. Every parent-to-child foreign key that references this table, in any
 * table of the database, adds a Set attribute for the children.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.SourceHelper;

import org.apache.log4j.Logger;

public class GenHibernateTableDto {

    protected final static Logger logger = Logger.getLogger(GenHibernateTableDto.class);

    public static JClass generate(Database db, TableDao dao, HibernateProviderOptions options) {

        if (logger.isDebugEnabled()) {
            logger.debug("Generating Hibernate DTO for "+ dao.getJavaName());
        }

        String packageName = options.getHibernatePackageName();
        JClass c = SourceFactory.createClass(packageName, DaoNaming.getDtoName(dao));

        c.addImport("java.util.Set");
        c.addImport("java.util.HashSet");

        c.addImport("java.io.Serializable");
        c.addImplements("Serializable");

        // (public ctor)
        c.createConstructor();

        DaoCodeGenHelper.addRequiredImports(c, dao);

        // (attributes)
        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++) {
            // skip the navigated foreign key columns in mode 2, where
            // relationships are mapped as objects instead
            if (options.getMode() == HibernateProviderOptions.ORM_MODE &&
                dao.isNavChildToParentColumn(col[i].getSqlName())) {
                continue;
            }

            // The attribute is the decapitalized Java name, so CustomerId becomes customerId, and
            // its type is simplified for the declaration while the accessors receive the full
            // type.
            String attrName = SourceHelper.decapitalize(col[i].getJavaName());
            JAttribute attr = c.createAttribute(
                    DaoCodeGenHelper.simplify(col[i].getJavaType()), attrName);
            attr.setJavaDoc("This attribute maps to the column " + col[i].getSqlName()
                    + " in the " + dao.getSqlName() + " table.");
            if (options.isDeclareDtoFieldsPublic()) attr.setPublic();

            // (accessor and mutator methods)
            DaoCodeGenHelper.createDtoAccessorMethods(c, col[i].getJavaType(),
                    attrName, col[i].isNullable(),
                    options.isGenerateIsModifiedMethods());

            // (create a null indicator if the column is nullable & primitive)
            if (col[i].isNullable() && col[i].getJavaType().indexOf('.') < 0) {
                attr = c.createAttribute("boolean", attrName + "Null");
                attr.setJavaDoc("This attribute represents whether the primitive attribute "
                        + attrName + " is null.");
                attr.setInitialValue("true");
                if (options.isDeclareDtoFieldsPublic()) attr.setPublic();
                c.createAccessorMutatorMethods(attr);
            }
        }

        if (options.getMode() == HibernateProviderOptions.ORM_MODE) {

            // foreign key relationships
            ForeignKey[] fk = dao.getForeignKeyList();
            for (int i = 0; i < fk.length; i++) {
                // create a java attribute for this foreign key
                if (fk[i].isNavChildToParent()) {
                    // Only foreign keys marked as navigable from child to parent get a parent
                    // attribute; the others are left as plain columns.
                    createParentRelationships(c, db, dao, fk[i]);
                }
            }

            // one-to-many relationships
            TableDao[] table = db.getTableList();
            for (int i=0; i<table.length; i++) {
                fk = table[i].getForeignKeyList();
                for (int j=0; j<fk.length; j++) {
                    // The match is on the referenced table's SQL name, and this table is among
                    // those scanned, so a self-referencing foreign key also adds a Set.
                    if (fk[j].isNavParentToChild() && fk[j].getReferencedTable().equals(dao.getSqlName())) {
                        createChildRelationships(c, db, dao, table[i], fk[j]);
                    }
                }
            }
        }

        return c;
    }

    protected static void createParentRelationships(JClass c, Database db, TableDao dao, ForeignKey fk) {
        // The parent is found by the foreign key's referenced table name, and the attribute type
        // is that table's Java name.
        TableDao parentDao = db.getTable(fk.getReferencedTable());

        String attrName = SourceHelper.decapitalize(fk.getNavToParentTerm());
        JAttribute attr = c.createAttribute(parentDao.getJavaName(), attrName);
        attr.setJavaDoc("This attribute represents the foreign key relationship to the "
                + fk.getReferencedTable() + " table.");

        // (accessor and mutator methods)
        DaoCodeGenHelper.createDtoAccessorMethods(c, parentDao.getJavaName(), attrName, false, false);
    }

    protected static void createChildRelationships(JClass c, Database db, TableDao parentDao, TableDao child, ForeignKey fk) {
        String attrName = SourceHelper.decapitalize(fk.getNavToChildTerm());
        // A raw Set that starts as an empty HashSet, named after the foreign key's parent-to-child
        // navigation term.
        JAttribute attr = c.createAttribute("Set", attrName);
        attr.setJavaDoc("This attribute represents the foreign key relationship from the "
                + child.getSqlName() + " table.");
        attr.setInitialValue("new HashSet()");

        // (accessor and mutator methods)
        DaoCodeGenHelper.createDtoAccessorMethods(c, "Set", attrName, false, false);
    }
}
