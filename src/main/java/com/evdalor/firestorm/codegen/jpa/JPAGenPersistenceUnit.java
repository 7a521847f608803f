/*
 * Writes a persistence.xml for a project in a single ordered pass. The file holds one persistence
 * unit naming Hibernate as provider and a class entry for each table under the root package. A
 * properties block follows with the dialect from the best-matching database vendor plugin, plus
 * the JDBC driver, URL, user and password from the options. writeProperty escapes each value, so
 * settings containing special characters still leave the XML well formed.
 */
package com.evdalor.firestorm.codegen.jpa;

import com.evdalor.firestorm.api.database.DbVendorCatalog;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class JPAGenPersistenceUnit {

    public static void generate(File file, String name, Project project, JPAProviderOptions options) throws IOException {
        PrintWriter w = new PrintWriter(new FileWriter(file));
        w.println("<persistence xmlns=\"http://java.sun.com/xml/ns/persistence\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" version=\"1.0\">");
        w.println("  <persistence-unit name=\"" + name + "\">");
        w.println("    <provider>org.hibernate.ejb.HibernatePersistence</provider>");

        // generate list of tables
        TableDao[] table = project.getDatabase().getTableList();
        for (int i=0; i<table.length; i++) {
            // Each entry is the root package plus the table's Java name; for example, package
            // com.acme and table Person give com.acme.Person.
            w.println("    <class>" + options.getRootPackageName() + "." + table[i].getJavaName() + "</class>");
        }

        // generate vendor specific properties
        Database db = project.getDatabase();
        DbVendorPlugin vendor = DbVendorCatalog.findBestPluginForDatabase(db.getTargetDbVendor());
        w.println("    <properties>");
        writeProperty(w, "hibernate.dialect", vendor.getHibernateDialect());
        writeProperty(w, "hibernate.connection.driver_class", options.getJdbcDriver());
        writeProperty(w, "hibernate.connection.url", options.getJdbcUrl());
        writeProperty(w, "hibernate.connection.username", options.getJdbcUser());
        writeProperty(w, "hibernate.connection.password", options.getJdbcPassword());
        w.println("    </properties>");

        w.println("  </persistence-unit>");
        w.println("</persistence>");
        w.close();
    }

    protected static void writeProperty(PrintWriter w, String key, String value) throws IOException {
        // String.valueOf turns an unset option into the text null rather than throwing, so every
        // property element is still written.
        w.println("      <property name=\"" + key + "\" value=\"" + escapeAttribute(String.valueOf(value)) + "\"/>");
    }

    /**
     * Escape characters that are not allowed inside a double-quoted XML attribute value.
     */
    private static String escapeAttribute(String value) {
        // The ampersand must be replaced first, otherwise the entities inserted by the later
        // replacements would be escaped again; for example, a<b becomes a&lt;b.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
