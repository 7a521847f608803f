/*
 * Generates the Spring provider's output and checks it piece by piece. It covers the DAO
 * implementations and their finders, the bean configuration and factory, the build files, and a
 * web application of controllers and JSP pages. The first test uses the example with a boolean
 * column. The second edits the example's vendor, order-by, parameter syntax and the row mode of
 * one custom DAO, then checks how the generated SQL strings and key handling follow those
 * settings.
 */
package com.evdalor.firestorm.codegen.spring;

import static com.evdalor.firestorm.codegen.common.StartRun.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.api.codegen.FireStormCmdLine;
import com.evdalor.firestorm.codegen.common.StartRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SpringJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesDaosSpringImplementationsConfigBuildFilesAndWebapp() throws Exception {
        File out = tmp.newFolder("out");
        // the example with a boolean column, whose DTO getter is isActive()
        FireStormCmdLine.generate(new String[] {"-project", StartRun.withBooleanColumn(tmp.getRoot()).getPath(),
            "-provider", "spring", "-out", out.getPath()});
        String src = "src/main/java/com/mycompany/myapp/";

        String impl = read(out, src + "dao/spring/OrderLineDaoImpl.java");
        assertTrue(impl.contains("class OrderLineDaoImpl extends AbstractDAO"));
        // every finder of the model, the primary-key finder included
        assertTrue(impl.contains("public List<OrderLine> findByCustomer(int customerId)"));
        // The composite key of order_line becomes two parameters in key order: orderNo as a long
        // and lineNo as an int.
        assertTrue(impl.contains("public OrderLine findByPrimaryKey(long orderNo, int lineNo)"));
        assertTrue(read(out, src + "dao/spring/AbstractDAO.java").startsWith("package com.mycompany.myapp.dao.spring;"));
        assertTrue(new File(out, src + "dao/spring/VCustomerTotalDaoImpl.java").isFile());
        assertTrue(new File(out, src + "dao/spring/CustomerLineCountDaoImpl.java").isFile());
        assertTrue(new File(out, src + "factory/DaoFactory.java").isFile());
        assertTrue(new File(out, src + "example/CustomerDaoExample.java").isFile());

        assertTrue(read(out, "src/main/resources/dao-beans.xml")
            .contains("<bean id=\"OrderLineDao\" class=\"com.mycompany.myapp.dao.spring.OrderLineDaoImpl\""));
        // every DAO the provider writes has its bean; the views have their factory method
        String beans = read(out, "src/main/resources/dao-beans.xml");
        assertTrue(beans.contains("<bean id=\"VCustomerTotalDao\" class=\"com.mycompany.myapp.dao.spring.VCustomerTotalDaoImpl\""));
        assertTrue(beans.contains("<bean id=\"UpdateProductPriceDao\" class=\"com.mycompany.myapp.dao.spring.UpdateProductPriceDaoImpl\""));
        // Views are reached through a static factory method named create followed by the DAO
        // interface name.
        assertTrue(read(out, src + "factory/DaoFactory.java").contains("public static VCustomerTotalDao createVCustomerTotalDao()"));
        // a boolean column is read through its is-getter
        assertTrue(read(out, src + "dao/spring/CustomerDaoImpl.java").contains("dto.isActiveNull()?null:dto.isActive()"));
        // The DAO, the example class and the result page all read the boolean through isActive(),
        // so every writer must use the same getter name.
        assertTrue(read(out, src + "example/CustomerDaoExample.java").contains("buf.append( dto.isActive() )"));
        assertTrue(read(out, "src/main/webapp/WEB-INF/jsp/CustomerResult.jsp").contains("value.isActive()"));
        assertTrue(read(out, "pom.xml").contains("<artifactId>spring</artifactId>"));
        assertTrue(new File(out, "build.xml").isFile());

        // the web application the pom and build.xml package
        assertTrue(read(out, "src/main/webapp/WEB-INF/web.xml").contains("DispatcherServlet"));
        // Spring's DispatcherServlet reads a file named after its servlet, here shop-servlet.xml.
        // In it each table's controller is mapped to its DTO name plus .do, as /Customer.do is for
        // Customer.
        assertTrue(read(out, "src/main/webapp/WEB-INF/shop-servlet.xml")
            .contains("<bean name=\"/Customer.do\" class=\"com.mycompany.myapp.webapp.CustomerController\">"));
        assertTrue(new File(out, src + "webapp/CustomerController.java").isFile());
        // a view is joined as a table is, but has nothing to create, save or edit
        assertTrue(read(out, "src/main/webapp/WEB-INF/jsp/header.jsp").contains("<a href=\"PageFwd.do?page=VCustomerTotal\">"));
        assertTrue(read(out, "src/main/webapp/WEB-INF/shop-servlet.xml").contains("<bean name=\"/VCustomerTotal.do\""));
        String viewController = read(out, src + "webapp/VCustomerTotalController.java");
        assertTrue(viewController.contains("public ModelAndView findByCustomer("));
        // The leading space keeps the check from matching method names that merely end in save.
        assertFalse(viewController.contains(" save("));
        assertFalse(read(out, "src/main/webapp/WEB-INF/jsp/VCustomerTotal.jsp").contains("action=create"));
        assertFalse(read(out, "src/main/webapp/WEB-INF/jsp/VCustomerTotalView.jsp").contains("Edit"));
        assertTrue(new File(out, "src/main/webapp/WEB-INF/jsp/VCustomerTotalResult.jsp").isFile());
        assertTrue(new File(out, "src/main/webapp/WEB-INF/jsp/OrderLineEdit.jsp").isFile());
        assertTrue(new File(out, "src/main/webapp/styles.css").isFile());
        // The result page links each row to the primary-key finder and passes the key columns as
        // request parameters, starting with orderNo.
        assertTrue(read(out, "src/main/webapp/WEB-INF/jsp/OrderLineResult.jsp")
            .contains("OrderLine.do?action=findByPrimaryKey&orderNo="));
        // a finder of query type 0 runs its own complete statement
        assertTrue(read(out, src + "dao/spring/ProductDaoImpl.java")
            .contains("jdbcTemplate.query(\"SELECT code, name, price, stock FROM product WHERE price < ? ORDER BY price\""));
        // a custom SQL DAO of the update type runs its statement
        assertTrue(read(out, src + "dao/spring/UpdateProductPriceDaoImpl.java")
            .contains("jdbcTemplate.update(\"UPDATE product SET price = ? WHERE code = ?\",price,code)"));
        // save() parses a date as the edit page shows it (String.valueOf of java.sql.Date or Timestamp)
        assertTrue(read(out, src + "webapp/OrderLineController.java")
            .contains("java.sql.Date.valueOf( request.getParameter(\"orderDate\"))"));
        assertTrue(read(out, src + "webapp/CustomerController.java")
            .contains("java.sql.Timestamp.valueOf( request.getParameter(\"created\"))"));
        // the delete page posts the primary key to the controller's delete action
        String delete = read(out, "src/main/webapp/WEB-INF/jsp/OrderLineDelete.jsp");
        // Cutting the page at the delete value checks that the hidden key field comes after that
        // value, not earlier on the page.
        assertTrue(delete.substring(delete.indexOf("value=\"delete\"")).contains("<input type=\"hidden\" name=\"lineNo\""));
        assertTrue(delete.contains("<input type=\"submit\" value=\"Delete\" />"));
        // The controller rebuilds the composite key from the two posted parts, porderNo and
        // plineNo, before it calls delete.
        assertTrue(read(out, src + "webapp/OrderLineController.java").contains("dao.delete( new OrderLinePk(porderNo, plineNo) )"));
    }

    @Test
    public void bindsCustomParametersEscapesOrderByAndReadsSqlServerIdentityFromTheInsert() throws Exception {
        File project = tmp.newFile("shop.xml");
        // Makes four edits. SQL Server becomes the vendor, which the test name ties to reading the
        // identity value from the insert. A quoted column is added to the order-by, and it must be
        // escaped inside a Java string. A $name parameter replaces a :name one, and it must be
        // bound the same way. One custom DAO is switched to single-row.
        Files.write(project.toPath(), read(new File("examples"), "shop.xml")
            .replace("target-db-vendor=\"MySQL\"", "target-db-vendor=\"Microsoft SQL Server\"")
            .replace("order-by=\"name\"/>", "order-by=\"name, &quot;email&quot;\"/>")
            .replace("LIKE :namePattern", "LIKE $namePattern")
            .replace("type=\"1\" multi-row=\"true\">", "type=\"1\" multi-row=\"false\">").getBytes("UTF-8"));
        File out = tmp.newFolder("out");
        FireStormCmdLine.generate(new String[] {"-project", project.getPath(), "-provider", "spring", "-out", out.getPath()});
        String src = "src/main/java/com/mycompany/myapp/dao/spring/";

        String custom = read(out, src + "CustomerLineCountDaoImpl.java");
        // The $namePattern placeholder becomes ?, and its value is passed after the row mapper
        // this.
        assertTrue(custom.contains("WHERE c.name LIKE ? GROUP BY c.id, c.name\", this,namePattern)"));
        // With multi-row off, the DAO still queries a list but returns its first row, or null when
        // the list is empty.
        assertTrue(custom.contains("return list.size() == 0 ? null : list.get(0)"));
        String customer = read(out, src + "CustomerDaoImpl.java");
        // The double quotes that come from &quot; reach the Java source escaped as \", so at run
        // time the SQL reads ORDER BY name, "email".
        assertTrue(customer.contains("ORDER BY name, \\\"email\\\"\", this)"));
        // The generated id comes back through a Spring KeyHolder and is set on the key object as
        // an int.
        assertTrue(customer.contains("pk.setId( keyHolder.getKey().intValue() )"));
    }
}
