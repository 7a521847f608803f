package com.evdalor.firestorm.codegen.j2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.api.codegen.FireStormCmdLine;
import com.evdalor.firestorm.codegen.common.StartRun;
import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The J2EE job's web tier (Struts, plain JSP, Axis) run through the command-line start on a copy of
 * the example project whose saved j2ee options choose the strategy.
 */
public class J2eeWebTierJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void strutsActionsNameExistingFormBeansAndTilesDefinitions() throws Exception {
        // Hibernate DAOs, the Struts web app and no web service. The folder that comes back holds
        // only this run's output.
        File out = generate("hibernate", "struts", "none");
        File webInf = new File(out, "webapp/WEB-INF");
        // Every action must name a declared form bean and forward only to a Tiles definition.
        // Renaming a bean or definition in one file but not the other fails here.
        Set<String> beans = names(xml(webInf, "struts-config.xml").getChild("form-beans"), "form-bean");
        Set<String> defs = names(xml(webInf, "tiles-defs.xml"), "definition");
        for (Object o : xml(webInf, "struts-config.xml").getChild("action-mappings").getChildren("action")) {
            Element action = (Element) o;
            String name = action.getAttributeValue("name");
            // An action without a name attribute has no form, and that is allowed.
            assertTrue(name, name == null || beans.contains(name));
            for (Object f : action.getChildren("forward")) {
                assertTrue(((Element) f).getAttributeValue("path"), defs.contains(((Element) f).getAttributeValue("path")));
            }
        }
        // A view's finder gets a form bean too, not only a table's.
        assertTrue(beans.contains("VCustomerTotalFindAll"));
        assertTrue(read(webInf, "web.xml").contains("<url-pattern>*.do</url-pattern>"));
        assertTrue(new File(out, "webapp/layouts/mainLayout.jsp").isFile());
        // The timestamp field is parsed from the trimmed form text, to the second.
        assertTrue(read(out, "src/com/shop/struts/actions/CustomerSaveAction.java")
            .contains("new SimpleDateFormat( \"yyyy-MM-dd HH:mm:ss\" ).parse( customerForm.getCreated().trim() )"));
        // A boolean column is read through its is-getter.
        assertTrue(read(out, "webapp/CustomerResult.jsp").contains("String.valueOf( value.isActive() )"));
        // the Hibernate strategy's session beans have no finder of query type 0: nor has the web tier
        assertFalse(new File(out, "src/com/shop/struts/actions/ProductFindCheaperThanAction.java").exists());
        assertFalse(beans.contains("ProductFindCheaperThan") || read(out, "webapp/Product.jsp").contains("FindCheaperThan"));
        // the view page's Delete form names the record
        String view = read(out, "webapp/CustomerView.jsp");
        // The search starts at the first CustomerSave.do, so a hidden id earlier on the page does
        // not count. If the action is missing, substring(-1) throws instead of failing the
        // assertion.
        assertTrue(view.substring(view.indexOf("CustomerSave.do")).contains("<html:hidden property=\"id\" />"));
        // Struts calls the form's reset before populating it
        assertTrue(read(out, "src/com/shop/struts/forms/CustomerForm.java")
            .contains("public void reset(ActionMapping mapping, HttpServletRequest request) {"));
    }

    @Test
    public void plainJspPagesAreMergedIntoTheTemplateAndDispatchedByTheController() throws Exception {
        File out = generate("hibernate", "jsp", "none");
        String page = read(out, "webapp/CustomerFindByEmail.jsp");
        assertTrue(page.contains("<%@ include file=\"Nav.jsp\" %>"));
        // The form posts to the controller with the finder's name as the action parameter. That is
        // the same key the controller's actionMap registers below.
        assertTrue(page.contains("<form action=\"action?action=CustomerFindByEmail\""));
        assertTrue(read(out, "webapp/CustomerFindAllResult.jsp").contains("String.valueOf( value.isActive() )"));
        assertTrue(read(out, "src/com/shop/servlet/WebController.java")
            .contains("actionMap.put( \"CustomerFindByEmail\", CustomerFindByEmailWebAction.class )"));
        // A view's page links to its find-all page.
        assertTrue(read(out, "webapp/VCustomerTotal.jsp").contains("<a href=\"VCustomerTotalFindAll.jsp\">"));
        assertTrue(read(out, "webapp/VCustomerTotalFindAllResult.jsp").contains("value.getTotal()"));
        assertTrue(read(out, "src/com/shop/servlet/WebController.java")
            .contains("actionMap.put( \"VCustomerTotalFindByCustomer\", VCustomerTotalFindByCustomerWebAction.class )"));
        assertTrue(read(out, "src/com/shop/servlet/actions/VCustomerTotalFindAllWebAction.java")
            .contains("VCustomerTotal dto[] = dao.findAll();"));
        assertFalse(new File(out, "src/com/shop/servlet/actions/ProductFindCheaperThanWebAction.java").exists());
        assertTrue(read(out, "src/com/shop/servlet/WebAction.java").startsWith("package com.shop.servlet;"));
        // The stylesheet is copied unchanged from the templates under home, which is read relative
        // to the working directory.
        assertEquals(read(new File("home"), "templates/j2ee/webapp/styles.css"), read(out, "webapp/styles.css"));
        assertTrue(read(out, "webapp/WEB-INF/web.xml").contains("<servlet-class>com.shop.servlet.WebController</servlet-class>"));
        // the pages post to "action" beside them: the exact-match pattern starts with a slash
        assertTrue(read(out, "webapp/WEB-INF/web.xml").contains("<url-pattern>/action</url-pattern>"));
    }

    @Test
    public void axisDeploysEachTableDaoImplementation() throws Exception {
        // JDBC DAOs and no web app, so only the Axis descriptor and build file are checked.
        File out = generate("jdbc", "none", "axis");
        String wsdd = read(out, "apache-axis/shop.wsdd");
        assertTrue(wsdd.contains("xmlns:ns=\"urn:shop\""));
        String build = read(out, "apache-axis/build.xml");
        for (String table : new String[] {"Customer", "Product", "OrderLine"}) {
            assertTrue(new File(out, "src/com/shop/jdbc/" + table + "DaoImpl.java").isFile());
            assertTrue(wsdd.contains("<parameter name=\"className\" value=\"com.shop.jdbc." + table + "DaoImpl\" />"));
            assertTrue(build.contains("className=\"com.shop.jdbc." + table + "DaoImpl\""));
            // Each table is a service named after it, and the build file's endpoint URL uses that
            // same name.
            assertTrue(wsdd.contains("<wsdd:service name=\"" + table + "Service\"")
                && build.contains("location=\"http://localhost:8080/axis/services/" + table + "Service\""));
            // Both the DTO and its key class need a bean mapping in the urn:shop namespace.
            for (String bean : new String[] {table, table + "Pk"}) {
                assertTrue(wsdd.contains("<wsdd:beanMapping qname=\"ns:" + bean + "\" languageSpecificType=\"java:com.shop.dto." + bean + "\" />"));
            }
        }
    }

    /** Runs the start with the DAO, web-app and web-service strategies saved in a copy of the example with a boolean column. */
    private File generate(String daoStrategy, String webApp, String webService) throws Exception {
        // Each call makes a fresh project copy under the temporary root. The output folder name is
        // fixed, so call this once per test.
        File file = StartRun.withBooleanColumn(tmp.getRoot());
        Map<String, String> saved = new HashMap<String, String>();
        saved.put("dao-strategy", daoStrategy);
        saved.put("package-name", "com.shop");
        saved.put("web-app-strategy", webApp);
        saved.put("web-service-strategy", webService);
        // The options are saved into the project file under the j2ee provider, where the
        // command-line run reads them back.
        ProjectParser.saveProviderOptions(file, "j2ee", saved);
        File out = tmp.newFolder("out");
        FireStormCmdLine.generate(new String[] {"-project", file.getPath(), "-provider", "j2ee", "-out", out.getPath()});
        return out;
    }

    /**
     * Root element of an XML file under dir.
     */
    private static Element xml(File dir, String path) throws Exception {
        SAXBuilder builder = new SAXBuilder(false);
        // Non-validating, and the DOCTYPE's external DTD is not loaded, so parsing needs no
        // network access.
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return builder.build(new File(dir, path)).getRootElement();
    }

    /**
     * The name attributes of parent's direct children called child. A child without that attribute
     * adds null.
     */
    private static Set<String> names(Element parent, String child) {
        Set<String> names = new HashSet<String>();
        for (Object o : parent.getChildren(child)) {
            names.add(((Element) o).getAttributeValue("name"));
        }
        return names;
    }

    private static String read(File dir, String path) throws Exception {
        // Generated files are read as UTF-8. A missing file throws rather than failing an
        // assertion.
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }
}
