package com.evdalor.firestorm.codegen.jpa;

import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.PrimaryKey;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.SourceHelper;

public class JPAGenCompositePK {

    /**
     * Create a composite primary key class with the following structure:
     * <p/>
     * <pre>
     * public class PersonPk implements Serializable {
     *
     *     private Long col1;
     *     private String col2;
     *
     *     // public non-argument constructor
     *     public PersonPk() {
     *     }
     *
     *     // public constructor with all arguments
     *     public PersonPK(Long col1, String col2) {
     *         this.col1 = col1;
     *         this.col2 = col2;
     *     }
     *
     *     // public accessor/mutator methods
     *     ...
     *
     *     // optional - public "equals" method
     *     ...
     *
     *     // optional - public "hashCode" method
     *     ...
     *
     *     // optional - public "toString" method
     *     ...
     *
     * }
     * </pre>
     */
    public static JClass generate(TableDao dao, CommonOptions config) {
        // The class name must match the @EmbeddedId type that JPAGenTableEntity builds with the
        // same DaoNaming.getDaoPkName call.
        JClass c = SourceFactory.createClass(config.getRootPackageName(), DaoNaming.getDaoPkName(dao));
        c.setJavaDoc("This class represents the primary key of the " + dao.getSqlName() + " table.");
        c.addImport("java.io.Serializable");
        c.addImport("java.math.BigDecimal");
        c.addImport("java.util.Date");
        c.addImport("javax.persistence.*");
        c.addImplements("Serializable");
        // @Embeddable lets the entity hold this class as its single embedded id attribute.
        c.setAnnotations(new String[] {"@Embeddable"});
        PrimaryKey pk = dao.getPrimaryKey();
        // Without a primary key no fields or constructors are made, but equals, hashCode and
        // toString are still added.
        if (pk != null) {
            TableDaoColumn col[] = dao.getPrimaryKeyColumnList();
            for (int i=0; i<col.length; i++) {
                // Field names are the decapitalized Java column names, which the entity's
                // @AttributeOverride names must match exactly.
                String attrName = SourceHelper.decapitalize(col[i].getJavaName());
                JAttribute attr = c.createAttribute(DaoCodeGenHelper.simplify(col[i].getJavaType()), attrName);
                c.createAccessorMutatorMethods(attr);
            }

            // create a public constructor
            c.createConstructor();

            // create a public constructor that takes all parameters
            c.createConstructor(c.getAttributeList());
        }

        // create equals method
        c.createEqualsMethod();

        // create hashcode method
        c.createHashCodeMethod();

        // create toString method
        DaoCodeGenHelper.createToStringMethod(c, dao.getPrimaryKeyColumnList());

        return c;
    }
}
