/*
 * Builds the source model of one JPA entity class for a table. It adds annotations and imports,
 * then an embedded id property when the primary key is composite. Each plain column gets a field
 * with an annotated getter and setter, and each foreign key navigable to its parent gets a
 * ManyToOne property. Each foreign key in any table that points at this one and is navigable to
 * children gets a Collection property with OneToMany. generate fixes that order, and the helpers
 * add fields and accessors to the same JClass with JPA annotations on getters.
 */
package com.evdalor.firestorm.codegen.jpa;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.ForeignKeyColumn;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class JPAGenTableEntity {

    protected static final Logger logger = Logger.getLogger(JPAGenTableEntity.class);

    public static JClass generate(Database db, TableDao dao, JPAProviderOptions options) {

        if (logger.isDebugEnabled()) {
            logger.debug("Generating JPA Entity for " + dao.getJavaName());
        }

        String packageName = options.getRootPackageName();
        JClass c = SourceFactory.createClass(packageName, DaoNaming.getDtoName(dao));

        // The table name is taken verbatim from the SQL name, so PERSON gives
        // @Table(name="PERSON").
        List annotations = new ArrayList();
        annotations.add("@Entity");
        annotations.add("@Table(name=\"" + dao.getSqlName() + "\")");
        c.setAnnotations(annotations);

        c.addImport("java.util.*");
        c.addImport("java.io.*");
        c.addImport("javax.persistence.*");
        // Serializable resolves through the java.io.* import added above.
        c.addImplements("Serializable");
        c.createConstructor();

        DaoCodeGenHelper.addRequiredImports(c, dao);

        // add ID
        if (dao.hasPrimaryKey() && dao.getPrimaryKey().isCompositeKey()) {

            // For a composite key, a single field named id of the generated key class stands in
            // for the key columns, which the column loop below skips.
            String pkClass = DaoNaming.getDaoPkName(dao);
            String pkAttr = "id";

            c.createAttribute(pkClass, pkAttr);
            JMethod methodGetId = c.createMethod(pkClass, "get" + SourceHelper.capitalize(pkAttr));
            annotations = new ArrayList();
            annotations.add("@EmbeddedId");
            annotations.add("@AttributeOverrides( {");
            TableDaoColumn[] pkCol = dao.getPrimaryKeyColumnList();
            // Each key column becomes an AttributeOverride tying the key class's field to its SQL
            // column. The field name uses the same decapitalized Java name the key class generator
            // gives its attributes, so the names line up. Commas separate entries and the last
            // gets none; with columns A and B, only the first override ends in a comma.
            for (int i=0; i<pkCol.length; i++) {
                StringBuffer buf = new StringBuffer();
                buf.append("@AttributeOverride(");
                buf.append("name=\"");
                buf.append(SourceHelper.decapitalize(pkCol[i].getJavaName()));
                buf.append("\"");
                buf.append(", column=@Column(name=\"" + pkCol[i].getSqlName() + "\"))");
                if (i+1 < pkCol.length) {
                    buf.append(",");
                }
                annotations.add(buf.toString());
            }
            annotations.add("} )");
            methodGetId.setAnnotations(annotations);
            methodGetId.setImplementation("return " + pkAttr + ";");

            JMethod methodSetId = c.createMethod("void", "set" + SourceHelper.capitalize(pkAttr), new JParameter[] {
                new JParameter(pkClass, pkAttr)
            });
            methodSetId.setImplementation("this." + pkAttr + " = " + pkAttr + ";");

        }

        // create attributes
        TableDaoColumn col[] = dao.getColumnList();
        for (int i=0; i<col.length; i++) {
            // A column is kept if it is not a child-to-parent navigation column unless it is also
            // a key column, and if it is not part of a composite key. A foreign key column that is
            // also a simple primary key therefore stays a plain field. A non-key navigation column
            // is left to the ManyToOne property instead.
            if (     (!dao.isNavChildToParentColumn(col[i].getSqlName()) || dao.isPrimaryKeyColumn(col[i].getSqlName())) &&
                (!dao.isPrimaryKeyColumn(col[i].getSqlName()) || !dao.getPrimaryKey().isCompositeKey())) {
                String attrName = SourceHelper.decapitalize(col[i].getJavaName());
                String attrType = DaoCodeGenHelper.simplify(col[i].getJavaType());
                c.createAttribute(attrType, attrName);

                // The key and auto-increment flags decide @Id and @GeneratedValue; composite key
                // columns never reach this call.
                createGetMethod(c,
                                      attrType,
                                      attrName,
                                      col[i].getSqlName(),
                                      dao.isPrimaryKeyColumn(col[i].getSqlName()),
                                      col[i].isAutoIncrement());
                createSetMethod(c, attrType, attrName);
            }
        }

        // create FK
        ForeignKey fk[] = dao.getForeignKeyList();
        for (int i = 0; i < fk.length; i++) {

            // Only foreign keys marked navigable child-to-parent add a property here.
            if (fk[i].isNavChildToParent()) {
                createChildToParentRelationship(c, db, dao, fk[i]);
            }
        }

        // create parent-to-child relationships from foreign keys referencing this table
        TableDao table[] = db.getTableList();
        // Every table is scanned, this one included, so a self-referencing key navigable both ways
        // gives the class both a parent and a child property.
        for (int i=0; i<table.length; i++) {
            fk  = table[i].getForeignKeyList();
            for (int j=0; j<fk.length; j++) {
                // The referenced table name must equal this table's SQL name exactly, including
                // case.
                if (fk[j].isNavParentToChild() && fk[j].getReferencedTable().equals(dao.getSqlName())) {
                    createParentToChildRelationship(c, db, dao, table[i], fk[j]);
                }
            }
        }

        return c;
    }

    protected static void createChildToParentRelationship(JClass c, Database db, TableDao dao, ForeignKey fk) {

        // The parent table is looked up by the referenced name, and its Java name becomes the
        // property type.
        TableDao parentDao = db.getTable(fk.getReferencedTable());

        String attrName = SourceHelper.decapitalize(fk.getNavToParentTerm());
        String attrType = parentDao.getJavaName();
        c.createAttribute(attrType, attrName);

        JMethod methodGet = c.createMethod(attrType, "get" + SourceHelper.capitalize(attrName));
        List<String> annotations = new ArrayList<String>();
        annotations.add("@ManyToOne");
        ForeignKeyColumn[] fkCol = fk.getColumnList();
        // Several columns go inside @JoinColumns with comma-separated entries, one column gets a
        // bare @JoinColumn, and zero columns leave only @ManyToOne.
        if (fkCol.length > 1) {
            annotations.add("@JoinColumns({");
            for (int i=0; i<fkCol.length; i++) {
                boolean last = (i+1 == fkCol.length);
                // A join column that is also part of this table's primary key gets
                // insertable=false and updatable=false, so it is written only through the key
                // mapping. For example, key column ORDER_ID yields insertable=false,
                // updatable=false.
                boolean updatable = !dao.isPrimaryKeyColumn(fkCol[i].getSqlName());
                annotations.add("@JoinColumn(name=\"" + fkCol[i].getSqlName() + "\", insertable="+updatable+", updatable="+updatable+")" + (last ? "" : ","));
            }
            annotations.add("})");
        } else if (fkCol.length == 1) {
            boolean updatable = !dao.isPrimaryKeyColumn(fkCol[0].getSqlName());
            annotations.add("@JoinColumn(name=\"" + fkCol[0].getSqlName() + "\", insertable="+updatable+", updatable="+updatable+")");
        }
        methodGet.setAnnotations(annotations);
        methodGet.setImplementation("return " + attrName + ";");
        createSetMethod(c, attrType, attrName);
    }

    protected static void createParentToChildRelationship(JClass c,
                                                          Database db,
                                                          TableDao parentDao,
                                                          TableDao child,
                                                          ForeignKey fk)
    {
        // The property name comes from the key's navigate-to-child term, for example orders from
        // Orders.
        String attrName = SourceHelper.decapitalize(fk.getNavToChildTerm());
        JAttribute attr = c.createAttribute("Collection<" + child.getJavaName() + ">", attrName);
        // The field starts as an empty ArrayList, so a newly constructed entity returns an empty
        // collection rather than null.
        attr.setInitialValue("new ArrayList<" + child.getJavaName() + ">()");
        JMethod methodGet = c.createMethod(attr.getType(), "get" + SourceHelper.capitalize(attr.getName()));
        List annotations = new ArrayList();
        // mappedBy uses the same decapitalized navigate-to-parent term that
        // createChildToParentRelationship gives the child's ManyToOne property. Both ends
        // therefore agree when the key is also navigable child-to-parent.
        annotations.add("@OneToMany(mappedBy=\"" + SourceHelper.decapitalize(fk.getNavToParentTerm()) + "\")");
        methodGet.setAnnotations(annotations);
        methodGet.setImplementation("return " + attr.getName() + ";");

        // create set method
        JMethod methodSet = c.createMethod("void", "set" + SourceHelper.capitalize(attr.getName()), new JParameter[] {
            new JParameter(attr.getType(), attr.getName())
        });
        methodSet.setImplementation("this." + attr.getName() + " = " + attr.getName() + ";");
    }

    /**
     * Create a method to get the attribute
     */
    protected static JMethod createGetMethod(JClass c, String type, String name, String columnName, boolean isId, boolean isGeneratedValue) {
        // Only primitive boolean takes the is prefix, so active of type boolean gives isActive
        // while a Boolean wrapper keeps get.
        String verb = type.equals("boolean") ? "is" : "get";
        JMethod m = c.createMethod(type, verb + SourceHelper.capitalize(name));
        m.setJavaDoc(null);

        LogHelper.getDefaultLogger().info(columnName + "; " + isId);
        List annotations = new ArrayList();
        if (isId) {
            annotations.add("@Id");
            if (isGeneratedValue) {
                annotations.add("@GeneratedValue");
            }
        }
        // Every getter carries @Column with the SQL name, key columns included.
        annotations.add("@Column(name=\"" + columnName + "\")");
        m.setAnnotations(annotations);

        m.setImplementation("return " + name + ";");
        return m;
    }

    /**
     * Create a method to set the attribute
     */
    public static JMethod createSetMethod(JClass c, String type, String name) {
        JMethod m = c.createMethod("void", "set" + SourceHelper.capitalize(name), new JParameter[] {
            new JParameter(type, name)
        });
        CodeWriter w = m.getCodeWriter();
        w.writeStatement("this." + name + " = " + name + ";");
        w.close();
        return m;
    }

}
