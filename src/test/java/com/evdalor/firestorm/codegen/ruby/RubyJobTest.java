/*
 * Generates Ruby code from the example project and checks that each of the three tables gets a DTO
 * class and a DAO class. It also checks exact snippets of a setter, the DAO constructor, a
 * composite-key delete, a finder signature and a finder of query type 0. Most snippets begin with
 * a newline, so each must start a line.
 */
package com.evdalor.firestorm.codegen.ruby;

import static com.evdalor.firestorm.codegen.common.StartRun.read;
import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.codegen.common.StartRun;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RubyJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesADaoAndADtoPerTable() throws Exception {
        File out = tmp.newFolder("out");
        StartRun.run("ruby", "-out", out.getPath());

        for (String table : new String[] {"Customer", "Product", "OrderLine"}) {
            // startsWith requires the class line to be the very first line of each file.
            assertTrue(read(out, table + ".rb").startsWith("class " + table + "\n"));
            assertTrue(read(out, table + "Dao.rb").startsWith("class " + table + "Dao\n"));
        }
        assertTrue(read(out, "OrderLine.rb").contains("\n  def lineNo=(value)  # The setter method for @lineNo\n    @lineNo =  value\n  end\n"));
        String dao = read(out, "OrderLineDao.rb");
        assertTrue(dao, dao.contains("\n  def initialize(my)\n    @my = my;\n  end\n"));
        // The order_line key has two columns, so the delete binds two placeholders joined by AND,
        // in key order.
        assertTrue(dao, dao.contains("\n    sql = \"DELETE FROM order_line WHERE order_no = ? AND line_no = ?\";\n"));
        assertTrue(dao, dao.contains("\n  def findByCustomer(customerId);\n"));
        assertTrue(dao, dao.contains("\n      dto = OrderLine.new\n"));
        // a finder of query type 0 runs its own complete statement
        assertTrue(read(out, "ProductDao.rb").contains(
            "\n    sql = \"SELECT code, name, price, stock FROM product WHERE price < ? ORDER BY price\"\n"));
    }
}
