/*
 * Checks that the configuration parser reads jar paths, JDBC drivers and data sources. It also
 * checks that a file whose root element belongs to another kind of document is rejected. Each test
 * first writes its XML into firestorm.xml in the temporary folder through the write helper, then
 * loads that file.
 */
package com.evdalor.firestorm.config.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.JdbcDataSourceConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

public class ConfigParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsJarsDriversAndDataSources() throws Exception {
        File file = write("<firestorm-config>"
            + "<jars log4j='lib/log4j.jar' j2ee='/opt/j2ee.jar'/>"
            + "<jdbc-drivers><jdbc-driver name='mysql' driver-class-name='com.mysql.jdbc.Driver'/></jdbc-drivers>"
            + "<jdbc-data-sources><jdbc-data-source name='shopDS' jdbc-driver-name='mysql'"
            + " jdbc-url='jdbc:mysql://localhost/shop' user-id='shop' password='pw'/></jdbc-data-sources>"
            + "</firestorm-config>");
        FireStormConfig config = ConfigParser.loadFireStormConfig(file);

        // A relative jar path is resolved against the folder that holds the configuration file,
        // while an absolute path is kept as written.
        assertEquals(new File(tmp.getRoot(), "lib/log4j.jar"), config.getLog4jJar());
        assertEquals(new File("/opt/j2ee.jar"), config.getJ2eeJar());
        // A jar not named in the jars element is read as null.
        assertNull(config.getHibernateJar());
        JdbcDataSourceConfig ds = config.getJdbcDataSourcesConfig().getDataSource("shopDS");
        assertEquals("jdbc:mysql://localhost/shop", ds.getJdbcUrl());
        assertEquals("shop", ds.getUserId());
        assertEquals("pw", ds.getPassword());
        // The data source names its driver by name, and the driver list turns that name into the
        // driver's class.
        assertEquals("com.mysql.jdbc.Driver",
            config.getJdbcDriversConfig().getDriver(ds.getJdbcDriverName()).getDriverClassName());
        assertEquals(1, config.getJdbcDataSourcesConfig().getDataSourceList().length);
    }

    @Test
    public void rejectsAnotherKindOfFile() throws Exception {
        try {
            ConfigParser.loadFireStormConfig(write("<project name='shop'/>"));
            fail();
        } catch (Exception e) {
            // A <project> root is well-formed XML, so this failure must come from the root-element
            // check, and the message says so.
            assertEquals(true, e.getMessage().contains("not a FireStorm configuration file"));
        }
    }

    /**
     * Always writes the same name, firestorm.xml, so a second call within one test replaces the
     * first file.
     */
    private File write(String xml) throws Exception {
        File file = new File(tmp.getRoot(), "firestorm.xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        return file;
    }
}
