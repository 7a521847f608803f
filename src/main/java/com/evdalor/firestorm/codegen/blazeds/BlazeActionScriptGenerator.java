/*
 * Writes one ActionScript value class per table into an actionscript folder under the output
 * directory. Each class gets imports for every related parent and child type, a remote-class alias
 * pointing at the root Java package, and one field per navigable parent or child relationship. It
 * also gets one field per remaining column; columns that belong to a child-to-parent foreign key
 * are left out because the parent object field stands for them.
 */
package com.evdalor.firestorm.codegen.blazeds;

import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.ForeignKeyColumn;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

public class BlazeActionScriptGenerator {
    /**
     * Create an Action Script file for the specified table.
     *
     * @param db
     * @param table
     * @param options
     * @throws IOException
     */
    public void generate(Database db, TableDao table, BlazeProviderOptions options) throws IOException {
        String className = table.getJavaName();
        // Every table's file goes into this one folder whatever the ActionScript package name is,
        // and mkdirs also creates missing parent folders.
        File dir = new File(options.getOutputFile(), "actionscript");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File f = new File(dir, className + ".as");
        // FileWriter truncates any existing file of the same name, so running the generator again
        // replaces earlier output.
        PrintWriter w = new PrintWriter(new FileWriter(f));

        // class header
        w.println("package " + options.getActionScriptPackageName());
        w.println("{");
        w.println("\timport mx.collections.ArrayCollection;");

        // do we need to import any classes?
        Set<String> dependency = new HashSet<String>();
        // Imports cover all related children and every referenced parent, whatever their
        // navigation flags. The set keeps each type name once, and HashSet iteration leaves import
        // order unpredictable.
        for (TableDao child : db.getRelatedChildren(table)) {
            if (!dependency.contains(child.getJavaName())) {
                dependency.add(child.getJavaName());
            }
        }
        for (ForeignKey fk : table.getForeignKeyList()) {
            TableDao parent = db.getTable(fk.getReferencedTable());
            if (!dependency.contains(parent.getJavaName())) {
                dependency.add(parent.getJavaName());
            }
        }
        for (String d : dependency) {
            w.println("\timport " + options.getActionScriptPackageName() + "." + d + ";");
        }

        // The alias joins the root package and the class name, so root a.b and table class Order
        // give a.b.Order.
        w.println("\t[RemoteClass(alias=\"" + options.getRootPackageName() + "." + className + "\")]");
        w.println("\t[Bindable]");
        w.println("\tpublic class " + className);
        w.println("\t{");

        w.println("\t\t// relationships to parent objects");
        for (ForeignKey fk : table.getForeignKeyList()) {
            if (fk.isNavChildToParent()) {
                TableDao parent = db.getTable(fk.getReferencedTable());
                w.println("\t\tpublic var " + SourceHelper.decapitalize(parent.getJavaName()) + ":" + parent.getJavaName() + ";");
            }
        }

        w.println("\t\t// relationships to child objects");
        for (TableDao child : db.getRelatedChildren(table)) {
            for (ForeignKey fk : child.getForeignKeyList()) {
                // A child may hold keys to other tables, so only its keys that reference this
                // table's SQL name and allow parent-to-child navigation produce a field.
                if (fk.isNavParentToChild() && fk.getReferencedTable().equals(table.getSqlName())) {
                    String type;
                    // cardinality 2: one-to-many
                    if (fk.getCardinality() == 2) {
                        // Cardinality 2 makes a collection field, so a child Order gives
                        // order:ArrayCollection; any other value gives order:Order.
                        type = "ArrayCollection";
                    } else {
                        type = child.getJavaName();
                    }
                    w.println("\t\tpublic var " + SourceHelper.decapitalize(child.getJavaName()) + ":" + type + ";");
                }
            }
        }

        w.println("\t\t// simple attributes");
        for (TableDaoColumn col : table.getColumnList()) {
            boolean isFkCol




                    = false;
            for (ForeignKey fk : table.getForeignKeyList()) {
                for (ForeignKeyColumn fkCol : fk.getColumnList()) {
                    // Matching is by SQL column name, and a column in a key without
                    // child-to-parent navigation still counts as a simple attribute.
                    if (fk.isNavChildToParent() && fkCol.getSqlName().equals(col.getSqlName())) {
                        isFkCol = true;
                    }
                }
            }
            if (!isFkCol) {
                w.println("\t\tpublic var " + col.getJavaName() + ";");
            }
        }

        // end class
        w.println("\t}");
        w.println("}");
        w.close();
    }
}
