/*
 * Builds an in-memory hibernate-configuration document with its DOCTYPE, a session-factory holding
 * connection, dialect and show_sql properties, and one mapping entry per table that has a primary
 * key. generate does the assembly and returns the Document for the caller to write out, and
 * addProperty appends each property element in call order.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;

import java.io.IOException;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

public class GenHibernateConfig {

    public static Document generate(Project project, J2eeProviderOptions j2eeOptions,
                                    HibernateProviderOptions options, FireStormConfig config, DbVendorPlugin dbPlugin)
            throws IOException {
        Element root = new Element("hibernate-configuration");
        Document doc = new Document(root, new DocType("hibernate-configuration", HibernateConst.DTD_CONFIG_PUBLIC_ID, HibernateConst.DTD_CONFIG_URL));
        Element session = new Element("session-factory");
        root.addContent(session);

        // A null j2eeOptions, or one not using the J2EE resource manager, falls through to the
        // four JDBC settings taken from the Hibernate options; otherwise only the datasource name
        // is written.
        if (j2eeOptions!=null && j2eeOptions.isJ2eeResourceManager()) {
            addProperty(session, "connection.datasource", j2eeOptions.getDatasourceName());
        } else {
            addProperty(session, "connection.driver_class", options.getJdbcDriver());
            addProperty(session, "connection.url", options.getJdbcUrl());
            addProperty(session, "connection.username", options.getJdbcUser());
            addProperty(session, "connection.password", options.getJdbcPassword());
        }

        addProperty(session, "dialect", dbPlugin.getHibernateDialect());
        // SQL logging is switched on in every generated configuration, whatever the options say.
        addProperty(session, "show_sql", "true");

        TableDao[] table = project.getDatabase().getTableList();
        for (int i=0; i<table.length; i++) {
            // Tables without a primary key get no mapping; for the others the resource is the Java
            // name plus .hbm.xml, so a table named Customer in Java maps to Customer.hbm.xml.
            if (table[i].hasPrimaryKey()) {
                Element map = new Element("mapping");
                map.setAttribute("resource", table[i].getJavaName() + ".hbm.xml");
                session.addContent(map);
            }
        }

        return doc;
    }

    /**
     * Writes the key as the name attribute and the value as element text, appending after any
     * existing children so properties appear in the order they were added.
     */
    protected static void addProperty(Element session, String key, String value) {
        Element prop = new Element("property");
        prop.setAttribute("name", key);
        prop.setText(value);
        session.addContent(prop);
    }
}
