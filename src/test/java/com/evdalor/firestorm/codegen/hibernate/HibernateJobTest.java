/*
 * Drives the hibernate provider end to end and reads what it writes: hbm mappings and
 * hibernate.cfg.xml under hbm, mapped classes and HibernateUtil under src, and JDBC DAOs for the
 * views, custom SQL and procedures. Several tests edit a copy of examples/shop.xml by text
 * replacement, or save options into it, before calling FireStormCmdLine.generate. One test reaches
 * the same generator through the j2ee provider with the hibernate DAO strategy. The last test
 * points the JVM-wide firestorm.home property at an empty folder and restores it afterwards.
 */
package com.evdalor.firestorm.codegen.hibernate;

import static com.evdalor.firestorm.codegen.common.StartRun.read;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.FireStormCmdLine;
import com.evdalor.firestorm.codegen.common.StartRun;
import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HibernateJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesMappedClassesMappingsConfigAndJdbcDaosForTheRest() throws Exception {
        File out = tmp.newFolder("out");
        StartRun.run("hibernate", "-out", out.getPath());

        String cfg = read(out, "hbm/hibernate.cfg.xml");
        // Each table must be listed as a mapping resource in the config and get its own class in
        // the hibernate package.
        for (String table : new String[] {"Customer", "Product", "OrderLine"}) {
            assertTrue(cfg.contains("<mapping resource=\"" + table + ".hbm.xml\" />"));
            assertTrue(read(out, "src/com/mycompany/myapp/hibernate/" + table + ".java").contains("public class " + table));
        }
        String orderLine = read(out, "hbm/OrderLine.hbm.xml");
        assertTrue(orderLine.contains("<class name=\"com.mycompany.myapp.hibernate.OrderLine\" table=\"order_line\">"));
        // OrderLine has a two-column key, so lineNo appears as a key-property of a composite id,
        // not as a plain property.
        assertTrue(orderLine.contains("<key-property name=\"lineNo\" column=\"line_no\" />"));
        assertTrue(orderLine.contains("<many-to-one name=\"customer\" class=\"com.mycompany.myapp.hibernate.Customer\""));
        assertTrue(read(out, "hbm/Customer.hbm.xml").contains("<one-to-many class=\"com.mycompany.myapp.hibernate.OrderLine\" />"));
        // a String key is assigned: Hibernate's increment makes only integral ids
        assertTrue(read(out, "hbm/Product.hbm.xml").contains("<generator class=\"assigned\" />"));

        String util = read(out, "src/com/mycompany/myapp/daoimpl/HibernateUtil.java");
        assertTrue(util.startsWith("package com.mycompany.myapp.daoimpl;"));
        // With the example's saved options, the dialect and driver are written as literals. The
        // next test shows they become null when no options are saved.
        assertTrue(util.contains("set(cfg, \"hibernate.dialect\", \"org.hibernate.dialect.MySQLDialect\");"));
        assertTrue(util.contains("set(cfg, \"hibernate.connection.driver_class\", \"org.mariadb.jdbc.Driver\");"));

        // views, custom SQL and procedures go through JDBC
        assertTrue(read(out, "src/com/mycompany/myapp/jdbc/VCustomerTotalDaoImpl.java").contains("extends AbstractDAO"));
        assertTrue(new File(out, "src/com/mycompany/myapp/jdbc/CustomerOrdersDaoImpl.java").isFile());
        assertTrue(read(out, "src/com/mycompany/myapp/jdbc/ResourceManager.java")
            .contains("\"jdbc:mariadb://localhost:3306/shop\""));
    }

    @Test
    public void withoutJdbcOptionsHibernateUtilLeavesTheConnectionToTheConfigFile() throws Exception {
        File file = tmp.newFile("shop.xml");
        Files.copy(new File("examples/shop.xml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // An empty option map is saved for hibernate, so the run has no JDBC settings and
        // HibernateUtil passes null for driver and URL.
        ProjectParser.saveProviderOptions(file, "hibernate", new HashMap<String, String>());
        File out = tmp.newFolder("out");
        FireStormCmdLine.generate(new String[] {"-project", file.getPath(), "-provider", "hibernate", "-out", out.getPath()});

        String util = read(out, "src/com/mycompany/myapp/daoimpl/HibernateUtil.java");
        assertTrue(util.contains("set(cfg, \"hibernate.connection.driver_class\", null);"));
        assertTrue(util.contains("set(cfg, \"hibernate.connection.url\", null);"));
    }

    @Test
    public void aQuotedOrderByStaysInsideTheDaoStringAndACapitalizedKeyNameReachesItsField() throws Exception {
        File file = tmp.newFile("shop.xml");
        // Two edits are made: the key's Java name becomes LineNo, and the order-by value gets
        // entity-encoded quotes, which the XML parser turns into real double quotes.
        Files.write(file.toPath(), read(new File("examples"), "shop.xml").replace("java-name=\"lineNo\"", "java-name=\"LineNo\"")
            .replace("order-by=\"name\"/>", "order-by=\"&quot;name&quot;\"/>").getBytes("UTF-8"));
        ProjectParser.saveProviderOptions(file, "j2ee", Collections.singletonMap("dao-strategy", "hibernate"));
        File out = tmp.newFolder("out");
        FireStormCmdLine.generate(new String[] {"-project", file.getPath(), "-provider", "j2ee", "-out", out.getPath()});

        // The embedded quotes must be escaped as \" inside the Java string literal of the
        // generated DAO.
        assertTrue(read(out, "src/com/mycompany/myapp/daoimpl/CustomerDaoImpl.java").contains("\"1 = 1 ORDER BY \\\"name\\\"\", null"));
        assertTrue(read(out, "src/com/mycompany/myapp/hibernate/OrderLine.java").contains("return lineNo;"));
    }

    @Test
    public void aKeyThatIsANavigatedForeignKeyIsMappedInTheCompositeId() throws Exception {
        File file = tmp.newFile("shop.xml");
        // Replaces order_line's two key columns with customer_id, the foreign key to customer, so
        // the composite key holds a column that is also a navigated relation.
        Files.write(file.toPath(), read(new File("examples"), "shop.xml").replace("<column sql-name=\"order_no\"/>\n        <column sql-name=\"line_no\"/>",
            "<column sql-name=\"customer_id\"/>").getBytes("UTF-8"));
        File out = tmp.newFolder("out");
        FireStormCmdLine.generate(new String[] {"-project", file.getPath(), "-provider", "hibernate", "-out", out.getPath()});

        // The key is expected as a key-many-to-one named customer, directly after composite-id
        // with CRLF line endings.
        assertTrue(read(out, "hbm/OrderLine.hbm.xml").contains("<composite-id>\r\n      <key-many-to-one name=\"customer\""));
    }

    @Test
    public void aMissingTemplateFailsTheRun() throws Exception {
        String home = System.getProperty("firestorm.home");
        System.setProperty("firestorm.home", tmp.newFolder("missing").getPath());
        try {
            StartRun.run("hibernate", "-out", tmp.newFolder("out").getPath());
            fail("generated without the HibernateUtil template");
        } catch (CodeGenException e) {
            assertTrue(e.getMessage().contains("HibernateUtil.java"));
        } finally {
            // Clears the property if it was unset, otherwise restores it, so later tests in the
            // same JVM see the original home.
            if (home == null) System.clearProperty("firestorm.home"); else System.setProperty("firestorm.home", home);
        }
    }
}
