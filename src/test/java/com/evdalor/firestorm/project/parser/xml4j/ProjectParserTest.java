/*
 * Loads the example project file and checks each kind of element it holds. It then saves provider
 * options into copies of the file and reloads them. It also checks that unreadable or invalid
 * files raise an IOException whose message names the cause. The save test writes two providers one
 * after the other, to check that each save changes only its own provider and leaves the rest of
 * the file intact. The error cases build small documents through write and check the messages
 * through assertFails.
 */
package com.evdalor.firestorm.project.parser.xml4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.ProcedureDao;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class ProjectParserTest {

    /**
     * The path is relative, so the tests must run with the project root as the working directory.
     */
    private static final File SHOP = new File("examples/shop.xml");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void loadsEveryKindOfElementOfTheExample() throws Exception {
        Project project = ProjectParser.loadProject(SHOP);
        assertEquals("shop", project.getName());
        assertEquals("shopDS", project.getDbImportConfig().getJdbcDatasourceName());
        Database db = project.getDatabase();
        assertEquals("MySQL", db.getTargetDbVendor());
        // The example has three tables: customer, product and order_line.
        assertEquals(3, db.getTableList().length);

        TableDao customer = db.getTable("customer");
        assertTrue(customer.getColumn("id").isAutoIncrement());
        // The jdbc-type name in the XML becomes the matching java.sql.Types constant.
        assertEquals(Types.LONGVARCHAR, customer.getColumn("notes").getJdbcType());
        assertEquals("VARCHAR(80)", customer.getColumn("name").getSqlType());
        assertFalse(customer.getColumn("name").isNullable());

        TableDao line = db.getTable("order_line");
        assertTrue(line.getPrimaryKey().isCompositeKey());
        // The default value is kept as the text written in the file.
        assertEquals("1", line.getColumn("quantity").getDefaultJavaValue());
        ForeignKey fk = line.getForeignKeyList()[0];
        assertEquals("customer", fk.getReferencedTable());
        assertEquals(2, fk.getCardinality());
        assertTrue(fk.isNavChildToParent() && fk.isNavParentToChild());
        assertEquals("orderLineList", fk.getNavToChildTerm());
        assertEquals("id", fk.getColumnList()[0].getReferencedColumn());

        TableDaoFinder cheaper = db.getTable("product").getFinder("findCheaperThan");
        // Query type 0 holds a complete SELECT, whereas the key finder built in the model tests
        // has type 1 and holds only a condition.
        assertEquals(0, cheaper.getQueryType());
        assertTrue(cheaper.isMultiFinder());
        assertEquals("SELECT code, name, price, stock FROM product WHERE price < :maxPrice ORDER BY price",
            cheaper.getSql());
        // The scale of the parameter, 2, is read from the file.
        assertEquals(2, cheaper.getParameter("maxPrice").getScale());
        assertEquals("order_no, line_no", line.getFinder("findByCustomer").getOrderBy());

        assertFalse(db.getViewList()[0].hasPrimaryKey());
        CustomDao[] custom = db.getCustomList();
        // The first custom DAO, of type 1, has a three-column result set; the second, of type 2,
        // takes two parameters.
        assertEquals(1, custom[0].getType());
        assertEquals(3, custom[0].getResultSet().getColumnList().length);
        assertEquals(2, custom[1].getType());
        assertEquals(2, custom[1].getParameterList().length);

        ProcedureDao proc = db.getProcedureList()[0];
        assertEquals(2, proc.getReturnType());
        SqlParameter[] param = proc.getParameterList();
        assertEquals(1, param[0].getDirection());
        assertEquals(2, param[1].getDirection());
        assertEquals(5, proc.getResultSet().getColumnList().length);
        // The implementation text keeps its line breaks and the DELIMITER line exactly as written.
        assertTrue(proc.getImplementationText().startsWith("DELIMITER //\nCREATE PROCEDURE customer_orders"));

        assertEquals("jdbc:mariadb://localhost:3306/shop", project.getProviderOptions("j2se").get("jdbc-url"));
        // A provider with no saved options yields an empty map, not null.
        assertTrue(project.getProviderOptions("sql").isEmpty());
    }

    @Test
    public void savedProviderOptionsReplaceOnlyThatProvider() throws Exception {
        File file = tmp.newFile("shop.xml");
        Files.copy(SHOP.toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Map<String, String> j2se = new HashMap<String, String>();
        j2se.put("jdbc-url", "jdbc:mariadb://localhost/other");
        // A null value is not saved, while an empty string is saved as empty, so two of the three
        // entries remain after reload.
        j2se.put("jdbc-user", null);
        j2se.put("jdbc-pwd", "");
        // j2se is saved first and sql second; the second save must leave the first one in place.
        ProjectParser.saveProviderOptions(file, "j2se", j2se);
        Map<String, String> sql = new HashMap<String, String>();
        sql.put("output-dir", "gen-sql");
        ProjectParser.saveProviderOptions(file, "sql", sql);

        Project project = ProjectParser.loadProject(file);
        Map<String, String> saved = project.getProviderOptions("j2se");
        assertEquals(2, saved.size());
        assertEquals("jdbc:mariadb://localhost/other", saved.get("jdbc-url"));
        assertEquals("", saved.get("jdbc-pwd"));
        assertEquals(sql, project.getProviderOptions("sql"));
        // Comparing with a fresh load of the untouched example shows that rewriting the file keeps
        // the procedure text unchanged.
        Project original = ProjectParser.loadProject(SHOP);
        assertEquals(original.getDatabase().getProcedureList()[0].getImplementationText(),
            project.getDatabase().getProcedureList()[0].getImplementationText());
        assertEquals(3, project.getDatabase().getTableList().length);
    }

    @Test
    public void badFilesFailWithTheReason() throws Exception {
        // The cases run from a missing file, through malformed XML and a wrong root, to a bad
        // attribute value and a blank required attribute. Messages for the last two carry a path
        // such as database/table[t]/column[c].
        assertFails(new File(tmp.getRoot(), "none.xml"), "Project file not found");
        assertFails(write("<project name='x'><database>"), "not well-formed");
        assertFails(write("<firestorm-config/>"), "not <project>");
        assertFails(write("<project name='x'><database target-db-vendor='MySQL'><table sql-name='t' java-name='T'>"
            + "<column sql-name='c' java-name='c' java-type='int' jdbc-type='NUMBERISH'/></table></database></project>"),
            "database/table[t]/column[c]: unknown jdbc-type NUMBERISH");
        // An empty java-name is reported as a missing attribute.
        assertFails(write("<project name='x'><database target-db-vendor='MySQL'><table sql-name='t' java-name=''/>"
            + "</database></project>"), "database/table[t]: missing attribute java-name");
    }

    /**
     * newFile picks a fresh name on each call, so one test can write several files.
     */
    private File write(String xml) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        return file;
    }

    /**
     * Only IOException is caught; any other exception ends the test as an error rather than a
     * failed assertion.
     */
    private static void assertFails(File file, String message) {
        try {
            ProjectParser.loadProject(file);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
