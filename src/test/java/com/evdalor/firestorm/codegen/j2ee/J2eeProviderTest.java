/*
 * Runs the j2ee provider through FireStormCmdLine.generate with each DAO strategy (jdbc, cmp,
 * hibernate) and two target platforms. It then checks the Java sources and deployment descriptors
 * that were written. The generate helper builds each project from a fresh copy of
 * examples/shop.xml with only that test's edits and saved j2ee options, and uses
 * examples/firestorm.xml as config. The hibernate test also checks that writeOptions stores the
 * strategy under the name "hibernate".
 */
package com.evdalor.firestorm.codegen.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.api.codegen.FireStormCmdLine;
import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class J2eeProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void jdbcStrategyWritesJdbcDaosSessionBeansAndDescriptors() throws Exception {
        // Under the jdbc strategy only session beans are declared, so ejb-jar has no entity
        // element and no CMP RDBMS descriptor is written.
        File out = generate("jdbc", "BEA WebLogic 8.1");
        assertTrue(read(out, "src/com/shop/jdbc/CustomerDaoImpl.java").contains("class CustomerDaoImpl extends AbstractDAO"));
        assertTrue(read(out, "src/com/shop/j2ee/delegate/VCustomerTotalDelegate.java").contains("findByDynamicWhere"));
        String ejbJar = read(out, "conf/ejb-jar.xml");
        assertTrue(ejbJar.contains("<ejb-class>com.shop.j2ee.session.VCustomerTotalSessionBean</ejb-class>"));
        assertFalse(ejbJar.contains("<entity "));
        assertTrue(read(out, "conf/weblogic-ejb-jar.xml").contains("<ejb-name>VCustomerTotalSession</ejb-name>"));
        assertFalse(new File(out, "conf/weblogic-cmp-rdbms-jar.xml").exists());
    }

    @Test
    public void cmpStrategyWritesEntityBeansTheDaosWorkThrough() throws Exception {
        File out = generate("cmp", "BEA WebLogic 8.1");
        String bean = read(out, "src/com/shop/j2ee/entity/OrderLineEntityBean.java");
        assertTrue(bean.contains("public abstract class OrderLineEntityBean implements EntityBean"));
        assertTrue(bean.contains("public abstract void setUnitPrice(BigDecimal unitPrice);"));
        // The composite key of order_line becomes a primary-key class with one public field per
        // key column.
        assertTrue(read(out, "src/com/shop/j2ee/entity/OrderLineEntityPk.java").contains("public long orderNo;"));
        assertTrue(read(out, "src/com/shop/j2ee/entity/CustomerEntityHome.java")
            .contains("public Collection findByNameLike(String name) throws FinderException, RemoteException;"));
        assertTrue(read(out, "src/com/shop/j2ee/entity/CustomerEntity.java")
            .contains("public void setEmail(String email) throws RemoteException;"));
        // The CMP DAO creates the entity through its home, passing every customer column in column
        // order.
        assertTrue(read(out, "src/com/shop/ejb/CustomerDaoImpl.java")
            .contains("getHome().create( dto.getId(), dto.getName(), dto.getEmail(), dto.getCreated(), dto.getNotes() )"));
        assertTrue(read(out, "src/com/shop/factory/CustomerDaoFactory.java").contains("return new CustomerDaoImpl();"));

        String ejbJar = read(out, "conf/ejb-jar.xml");
        // ejb-jar names the compound key class and holds an EJB-QL finder on email with positional
        // parameter ?1.
        assertTrue(ejbJar.contains("<prim-key-class>com.shop.j2ee.entity.OrderLineEntityPk</prim-key-class>"));
        assertTrue(ejbJar.contains("SELECT OBJECT(o) FROM Customer AS o WHERE o.email = ?1"));
        // Under cmp the view gets no session bean, unlike under jdbc.
        assertFalse(ejbJar.contains("VCustomerTotalSession"));
        assertTrue(read(out, "conf/weblogic-ejb-jar.xml").contains("<jndi-name>ejb/CustomerEntity</jndi-name>"));
        assertTrue(read(out, "conf/weblogic-cmp-rdbms-jar.xml").contains("<dbms-column>unit_price</dbms-column>"));
    }

    @Test
    public void webLogicMapsOnlyTheEntityBeansOfEjbJar() throws Exception {
        // The product table's primary-key element is deleted, leaving product unkeyed. Product
        // then gets no entity bean in ejb-jar, and the vendor RDBMS file must not map it while
        // customer stays mapped.
        File out = generate("cmp", "BEA WebLogic 8.1", "<primary-key><column sql-name=\"code\"/></primary-key>", "");
        assertFalse(read(out, "conf/ejb-jar.xml").contains("<ejb-name>ProductEntity</ejb-name>"));
        String rdbms = read(out, "conf/weblogic-cmp-rdbms-jar.xml");
        assertFalse(rdbms.contains("<ejb-name>ProductEntity</ejb-name>"));
        assertTrue(rdbms.contains("<ejb-name>CustomerEntity</ejb-name>"));
    }

    @Test
    public void hibernateStrategyIsSavedAndReadByName() throws Exception {
        // order lines keyed by the customer (a foreign key) and line_no; a boolean stock
        File out = generate("hibernate", "BEA WebLogic 8.1", "<column sql-name=\"order_no\"/>", "<column sql-name=\"customer_id\"/>",
            "java-name=\"stock\" java-type=\"int\"", "java-name=\"stock\" java-type=\"boolean\"");
        String product = read(out, "src/com/shop/daoimpl/ProductDaoImpl.java");
        assertTrue(product.contains("HibernateUtil.executeSQLQuery"));
        assertTrue(product.contains("hibernate.setStock( dto.isStock() );"));
        assertTrue(product.contains("dto.setStock( hibernate.isStock() );"));
        String mapping = read(out, "hbm/Product.hbm.xml");
        // Product's single key is mapped as the id and not repeated as a property. In the same
        // way, customerId below appears only as a key-property.
        assertTrue(mapping.contains("<id name=\"code\" column=\"code\">"));
        assertFalse(mapping.contains("<property name=\"code\""));
        mapping = read(out, "hbm/OrderLine.hbm.xml");
        assertTrue(mapping.contains("<key-property name=\"customerId\" column=\"customer_id\" />"));
        assertFalse(mapping.contains("<property name=\"customerId\""));

        // insert copies the keys the database does not generate and returns the saved one; finders copy every column in their order
        String customer = read(out, "src/com/shop/daoimpl/CustomerDaoImpl.java");
        // Customer's id is left out when the new object is filled, which starts at name. After
        // saving, the id is read back into the DTO before createPk. Finders copy id first.
        for (String text : new String[] {"new com.shop.hibernate.Customer();\n            hibernate.setName( dto.getName() );",
                "dto.setId( hibernate.getId() );\n            return dto.createPk();", "new Customer();\n            dto.setId( hibernate.getId() );",
                "\"1 = 1 ORDER BY name\", null", "\"name LIKE ? ORDER BY name\""}) {
            assertTrue(text, customer.contains(text));
        }
        // Order lines have no key skipped on insert, so copying begins with orderNo and then
        // lineNo.
        assertTrue(read(out, "src/com/shop/daoimpl/OrderLineDaoImpl.java")
            .contains("new com.shop.hibernate.OrderLine();\n            hibernate.setOrderNo( dto.getOrderNo() );\n            hibernate.setLineNo( dto.getLineNo() );"));
        assertTrue(read(out, "hbm/hibernate.cfg.xml").contains("org.mariadb.jdbc.Driver"));
        // Under this strategy findCheaperThan is absent from the DAO interface, and the view gets
        // no session bean.
        assertFalse(read(out, "src/com/shop/dao/ProductDao.java").contains("findCheaperThan"));
        assertFalse(read(out, "conf/ejb-jar.xml").contains("VCustomerTotalSession"));

        Map<String, String> saved = new HashMap<String, String>();
        J2eeProviderOptions options = new J2eeProviderOptions();
        options.setDaoStrategy(J2eeProviderOptions.DAO_HIBERNATE);
        // writeOptions turns the options object back into the string map that is saved in the
        // project.
        new J2eeProvider().writeOptions(saved, options);
        assertEquals("hibernate", saved.get("dao-strategy"));
    }

    @Test
    public void webSphereBindsEachBeanOfEjbJarUnderTheNameTheCodeLooksUp() throws Exception {
        File out = generate("cmp", "IBM WebSphere 5");
        String ejbJar = read(out, "conf/ejb-jar.xml");
        assertTrue(ejbJar.contains("<session id=\"CustomerSession\">") && ejbJar.contains("<entity id=\"OrderLineEntity\">"));
        String bnd = read(out, "conf/ibm-ejb-jar-bnd.xmi");
        // Splitting on the opening tags gives one more piece than there are tags, so equal lengths
        // mean exactly one binding per session or entity bean.
        assertEquals(ejbJar.split("<session |<entity ").length, bnd.split("<ejbBindings ").length);
        assertTrue(bnd.contains("<ejbBindings jndiName=\"ejb/CustomerSession\">"));
        assertTrue(bnd.contains("<enterpriseBean xmi:type=\"ejb:Session\" href=\"META-INF/ejb-jar.xml#CustomerSession\" />"));
        assertTrue(bnd.contains("<ejbBindings jndiName=\"ejb/OrderLineEntity\">"));
        assertTrue(bnd.contains("<enterpriseBean xmi:type=\"ejb:ContainerManagedEntity\" href=\"META-INF/ejb-jar.xml#OrderLineEntity\" />"));
        assertTrue(bnd.contains("<defaultCMPConnectionFactory jndiName=\"jdbc/myapp\" resAuth=\"Per_Connection_Factory\" />"));
    }

    /**
     * Runs the j2ee provider from the start, on a copy of the example with the J2EE options saved in it
     * and each pair of texts in edits replaced, the first by the second.
     */
    private File generate(String strategy, String platform, String... edits) throws Exception {
        File file = tmp.newFile("shop.xml");
        String text = read(new File("examples"), "shop.xml");
        // Edits must come in pairs; String.replace changes every occurrence of the first text, not
        // only the first one.
        for (int i = 0; i < edits.length; i += 2) {
            text = text.replace(edits[i], edits[i + 1]);
        }
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        Map<String, String> saved = new HashMap<String, String>();
        saved.put("dao-strategy", strategy);
        saved.put("target-platform", platform);
        saved.put("package-name", "com.shop");
        saved.put("web-app-strategy", "none");
        ProjectParser.saveProviderOptions(file, "j2ee", saved);

        File out = tmp.newFolder("out");
        FireStormCmdLine.generate(new String[] {"-project", file.getPath(), "-provider", "j2ee",
            "-config", "examples/firestorm.xml", "-out", out.getPath()});
        return out;
    }

    /**
     * Same as StartRun.read: decodes the file at path under dir as UTF-8.
     */
    static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }
}
