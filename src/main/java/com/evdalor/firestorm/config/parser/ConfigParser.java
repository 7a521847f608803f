package com.evdalor.firestorm.config.parser;

import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.JdbcDataSourceConfig;
import com.evdalor.firestorm.config.dom.JdbcDriverConfig;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Reads a configuration file:
 * <pre>
 * &lt;firestorm-config&gt;
 *   &lt;jars log4j="lib/log4j.jar" oracle-jdbc="..." j2ee="..." hibernate="..." jpa="..." apache-axis-home="..."/&gt;
 *   &lt;jdbc-drivers&gt;
 *     &lt;jdbc-driver name="mysql" driver-class-name="com.mysql.jdbc.Driver"/&gt;
 *   &lt;/jdbc-drivers&gt;
 *   &lt;jdbc-data-sources&gt;
 *     &lt;jdbc-data-source name="shopDS" jdbc-driver-name="mysql" jdbc-url="jdbc:mysql://localhost/shop"
 *                       user-id="shop" password="secret"/&gt;
 *   &lt;/jdbc-data-sources&gt;
 * &lt;/firestorm-config&gt;
 * </pre>
 * Every element and attribute is optional. Relative jar paths are taken from the folder of the file.
 */
public class ConfigParser {

    /**
     * @return the configuration the file holds
     * @throws Exception if the file cannot be read or is not a configuration file
     */
    public static FireStormConfig loadFireStormConfig(File file) throws Exception {
        Element root = new SAXBuilder().build(file).getRootElement();
        if (!root.getName().equals("firestorm-config")) {
            throw new Exception(file + " is not a FireStorm configuration file: its root is <" + root.getName() + ">");
        }
        File dir = file.getAbsoluteFile().getParentFile();
        FireStormConfig config = new FireStormConfig();

        Element jars = root.getChild("jars");
        if (jars != null) {
            config.setLog4jJar(getFile(dir, jars, "log4j"));
            config.setOracleJdbcJar(getFile(dir, jars, "oracle-jdbc"));
            config.setJ2eeJar(getFile(dir, jars, "j2ee"));
            config.setHibernateJar(getFile(dir, jars, "hibernate"));
            config.setJpaJar(getFile(dir, jars, "jpa"));
            config.setApacheAxisHome(getFile(dir, jars, "apache-axis-home"));
        }
        for (Element el : getChildren(root, "jdbc-drivers", "jdbc-driver")) {
            config.getJdbcDriversConfig().addDriver(new JdbcDriverConfig(
                el.getAttributeValue("name"), el.getAttributeValue("driver-class-name")));
        }
        for (Element el : getChildren(root, "jdbc-data-sources", "jdbc-data-source")) {
            config.getJdbcDataSourcesConfig().addDataSource(new JdbcDataSourceConfig(
                el.getAttributeValue("name"), el.getAttributeValue("jdbc-driver-name"),
                el.getAttributeValue("jdbc-url"), el.getAttributeValue("user-id"),
                el.getAttributeValue("password")));
        }
        return config;
    }

    private static File getFile(File dir, Element el, String attribute) {
        String path = el.getAttributeValue(attribute);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.isAbsolute() ? file : new File(dir, path);
    }

    @SuppressWarnings("unchecked")
    private static List<Element> getChildren(Element root, String list, String item) {
        Element el = root.getChild(list);
        return el == null ? Collections.<Element>emptyList() : el.getChildren(item);
    }
}
