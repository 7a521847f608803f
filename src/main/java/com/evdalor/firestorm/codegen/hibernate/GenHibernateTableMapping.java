/*
 * Turns one table of the project model into a Hibernate mapping document built with JDOM. The
 * public generate method creates the hibernate-mapping root with its DOCTYPE and passes it to
 * generateTableMapping. That method adds a single class element and fills it in a fixed order: the
 * id or composite-id, plain column properties, then, in ORM mode only, associations to parent
 * tables and inverse sets for child tables. Child tables are found by scanning every table in the
 * database. The mode in the options decides whether navigated foreign-key columns become plain
 * properties or associations, and the caller writes out the returned document.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.ForeignKeyColumn;
import com.evdalor.firestorm.project.dom.PrimaryKey;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.IOException;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

public class GenHibernateTableMapping
{
    public static Document generate(Project project,
            TableDao table,
            HibernateProviderOptions options,
            File outDir,
            FireStormConfig config)
            throws IOException
    {
        Element root = new Element("hibernate-mapping");
        DocType dtd = new DocType("hibernate-mapping", HibernateConst.DTD_MAPPING_PUBLIC_ID, HibernateConst.DTD_MAPPING_URL);

        Document doc = new Document(root, dtd);

        String packageName = options.getHibernatePackageName();

        generateTableMapping(root, project.getDatabase(), table, packageName, options);

        return doc;
    }

    protected static void generateTableMapping(
            final Element root,
            final Database db,
            final TableDao table,
            final String packageName,
            final HibernateProviderOptions options)
    {
        Element el = new Element("class");
        root.addContent(el);

        // The class attribute is the Hibernate package plus the table's Java name, e.g. package
        // app.core.hibernate and Java name Orders give app.core.hibernate.Orders; the associations
        // below build their class names the same way.
        el.setAttribute("name", packageName + "." + table.getJavaName());
        el.setAttribute("table", table.getSqlName());

        // if there is a primary key, use it
        if (table.hasPrimaryKey())
        {
            PrimaryKey pk = table.getPrimaryKey();

            // If composite key, or in ORM mode a key column navigated to its parent by a
            // <key-many-to-one/>, create a composite-id mapping
            if (pk.getColumnList().length > 1 || (table.isNavChildToParentColumn(pk.getColumnList()[0]) && options.getMode() == HibernateProviderOptions.ORM_MODE))
            {
                Element compositeKey = new Element("composite-id");
                el.addContent(compositeKey);

                // the pk column as java <property/> elements
                String[] pkColumn = pk.getColumnList();
                for (int j = 0; j < pkColumn.length; j++)
                {
                    TableDaoColumn col = table.getColumn(pkColumn[j]);

                    // skip columns in the primary key that are also in a navigated
                    // foreign key - these are navigation pointers in ORM mode
                    if (table.isNavChildToParentColumn(col.getSqlName()) == false || options.getMode() != HibernateProviderOptions.ORM_MODE)
                    {
                        Element keyProp = new Element("key-property");
                        keyProp.setAttribute("name", col.getJavaName());
                        keyProp.setAttribute("column", col.getSqlName());
                        compositeKey.addContent(keyProp);
                    }
                }
            }
            else
            {
                String columnName = pk.getColumnList()[0];
                TableDaoColumn pkColumn = table.getColumn(columnName);

                Element id = new Element("id");
                id.setAttribute("name", pkColumn.getJavaName());
                id.setAttribute("column", pkColumn.getSqlName());
                el.addContent(id);

                Element generator = new Element("generator");
                // Auto-increment columns get native, integral Java types get increment and
                // anything else gets assigned. matches() must cover the whole type string, so long
                // or java.lang.Long gives increment, while a bare Integer or a String key falls
                // through to assigned.
                if (pkColumn.isAutoIncrement())
                {
                    generator.setAttribute("class", "native");
                }
                else if (pkColumn.getJavaType().matches("int|long|short|java\\.lang\\.(Integer|Long|Short)"))
                {
                    generator.setAttribute("class", "increment");
                }
                else
                {
                    generator.setAttribute("class", "assigned");
                }
                id.addContent(generator);
            }
        }

        // create the columns
        TableDaoColumn[] column = table.getColumnList();
        for (int j = 0; j < column.length; j++)
        {
            boolean isColumnPkFk = table.isPrimaryKeyColumn(column[j].getSqlName()) || 
                table.isNavChildToParentColumn(column[j].getSqlName());
            // if this column is PK or navigated FK, skip property mapping and rely
            // on explicit <key-property/> or <key-many-to-one/> elements
            // in either mode the key columns mapped by <id/> or <key-property/> are not mapped again
            boolean isIdColumn = table.isPrimaryKeyColumn(column[j].getSqlName());
            // Key columns are never mapped as property, because id or key-property already covers
            // them. In ORM mode navigated foreign-key columns are skipped too, because they get a
            // many-to-one or key-many-to-one below. In DAO mode those columns stay ordinary
            // properties.
            if ((isColumnPkFk && options.getMode()==HibernateProviderOptions.ORM_MODE) || isIdColumn)
            {
                continue;
            }

            Element property = new Element("property");
            property.setAttribute("name", column[j].getJavaName());
            property.setAttribute("column", column[j].getSqlName());
            // Only non-nullable columns get not-null; nullable ones get no attribute at all rather
            // than not-null false.
            if (!column[j].isNullable())
            {
                property.setAttribute("not-null", "true");
            }
            el.addContent(property);
        }

        // now that all the table and its columns have been mapped,
        // map some relationships with foreign keys
        if (options.getMode()==HibernateProviderOptions.ORM_MODE)
        {
            // add <many-to-one/> to this table for each foreign key it has
            ForeignKey[] fk = table.getForeignKeyList();
            for (int i = 0; i < fk.length; i++)
            {
                if (!fk[i].isNavChildToParent())
                {
                    continue; // only take navigation options that are set true
                }

                // a single-column foreign key that is also a primary key column becomes part of the key
                boolean keyManyToOne = fk[i].getColumnList().length == 1 &&
                    table.isPrimaryKeyColumn(fk[i].getColumnList()[0].getSqlName());

                // The parent table is looked up by the referenced table name to get the Java name
                // used in the class attribute.
                TableDao parentDao = db.getTable(fk[i].getReferencedTable());

                // A single-column foreign key on a primary-key column becomes key-many-to-one, and
                // any other navigated foreign key becomes many-to-one, including a multi-column
                // key that overlaps the primary key. The property name is the navigation term
                // decapitalized, e.g. Customer becomes customer.
                Element relationship = new Element(keyManyToOne ? "key-many-to-one" : "many-to-one");
                relationship.setAttribute("name", SourceHelper.decapitalize(fk[i].getNavToParentTerm()));
                relationship.setAttribute("class", packageName + "." + parentDao.getJavaName());
                ForeignKeyColumn[] fkCol = fk[i].getColumnList();
                // One column goes into the column attribute; several become nested column children
                // in the foreign key's column order.
                if (fkCol.length == 1)
                {
                    relationship.setAttribute("column", fkCol[0].getSqlName());
                }
                else
                {
                    // support multiple FK elements
                    for (int j = 0; j < fkCol.length; j++)
                    {
                        Element elCol = new Element("column");
                        elCol.setAttribute("name", fkCol[j].getSqlName());
                        relationship.addContent(elCol);
                    }
                }

                if (keyManyToOne)
                {
                    // getChild depends on the composite-id having been added earlier in this
                    // method; if none is found, the key-many-to-one is appended directly to the
                    // class element.
                    Element elCompositeId = el.getChild("composite-id");
                    if (elCompositeId != null)
                    {
                        elCompositeId.addContent(relationship);
                    }
                    else
                    {
                        el.addContent(relationship);
                    }
                }
                else
                {
                    el.addContent(relationship);
                }
            }

            // add <set/> for each table with a fk to this table
            TableDao[] tableList = db.getTableList();
            // Every table is scanned, this one included, for parent-to-child navigable foreign
            // keys whose referenced table name equals this table's SQL name by a case-sensitive
            // equals. Each match adds one set, so two such foreign keys from the same child table
            // give two sets.
            for (int i = 0; i < tableList.length; i++)
            {
                fk = tableList[i].getForeignKeyList();
                for (int j = 0; j < fk.length; j++)
                {
                    if (fk[j].isNavParentToChild() == false)
                    {
                        continue; // only take navigation options that are set true
                    }

                    if (fk[j].getReferencedTable().equals(table.getSqlName()))
                    {
                        Element set = new Element("set");
                        // Unlike the many-to-one name, the child navigation term is used as it is,
                        // without decapitalizing.
                        set.setAttribute("name", fk[j].getNavToChildTerm());

                        // lazy relationships?
                        if (options.isLazyRelationships())
                        {
                            set.setAttribute("lazy", "true");
                        }

                        // inverse=true leaves the foreign-key column to the child side's mapping,
                        // and cascade=all passes save, update and delete operations from this
                        // object through to its children.
                        set.setAttribute("cascade", "all");
                        set.setAttribute("inverse", "true");
                        el.addContent(set);

                        Element key = new Element("key");
                        ForeignKeyColumn[] fkCol = fk[j].getColumnList();
                        if (fkCol.length == 1)
                        {
                            key.setAttribute("column", fkCol[0].getSqlName());
                        }
                        else
                        {
                            // support multiple FK elements
                            for (int k = 0; k < fkCol.length; k++)
                            {
                                Element elCol = new Element("column");
                                elCol.setAttribute("name", fkCol[k].getSqlName());
                                key.addContent(elCol);
                            }
                        }
                        set.addContent(key);

                        Element child = new Element("one-to-many");
                        child.setAttribute("class", packageName + "." + tableList[i].getJavaName());
                        set.addContent(child);
                    }
                }
            }
        }
    }
}
