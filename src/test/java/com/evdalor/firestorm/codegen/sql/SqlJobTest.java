/*
 * Generates the database creation script from the example and checks its tables, keys, foreign key
 * and stored procedure. A second test checks that an output file saved in the project is used when
 * the command line gives no -out. That test saves the option before it generates, so the file name
 * can come only from the project.
 */
package com.evdalor.firestorm.codegen.sql;

import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.api.codegen.FireStormCmdLine;
import com.evdalor.firestorm.codegen.common.StartRun;
import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scriptCreatesTheTablesKeysAndProcedureOfTheExample() throws Exception {
        File out = tmp.newFolder("out");
        StartRun.run("sql", "-out", out.getPath());
        // Every run of whitespace is collapsed to one space, so the checks ignore the script's
        // line breaks and indenting.
        String sql = StartRun.read(out, "createdb.sql").replaceAll("\\s+", " ");

        assertTrue(sql, sql.contains("CREATE TABLE customer ( id INT NOT NULL AUTO_INCREMENT,"));
        assertTrue(sql, sql.contains("CONSTRAINT pk_customer PRIMARY KEY (id)"));
        assertTrue(sql, sql.contains("CREATE TABLE product ("));
        assertTrue(sql, sql.contains("CONSTRAINT pk_product PRIMARY KEY (code)"));
        assertTrue(sql, sql.contains("CONSTRAINT pk_order_line PRIMARY KEY (order_no, line_no)"));
        assertTrue(sql, sql.contains("ALTER TABLE order_line ADD CONSTRAINT fk_order_line_customer_id"
            + " FOREIGN KEY (customer_id) REFERENCES customer (id);"));
        assertTrue(sql, sql.contains("CREATE PROCEDURE customer_orders(IN p_customer_id INT, OUT p_line_count INT)"));
        // the FK is added after every table exists
        assertTrue(sql.indexOf("ALTER TABLE") > sql.indexOf("CREATE TABLE order_line"));
    }

    @Test
    public void startWritesTheFileSavedInTheProject() throws Exception {
        File project = tmp.newFile("shop.xml");
        // The copy replaces the empty file that newFile made, so the saved option goes into a
        // private copy and examples/shop.xml is left unchanged.
        Files.copy(new File("examples/shop.xml").toPath(), project.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File script = new File(tmp.getRoot(), "shop.sql");
        ProjectParser.saveProviderOptions(project, "sql", Map.of("outputFile", script.getPath()));

        // No -out is given, so the output location comes only from the saved outputFile option.
        FireStormCmdLine.generate(new String[] {"-project", project.getPath(), "-provider", "sql"});
        assertTrue(StartRun.read(tmp.getRoot(), "shop.sql").contains("CREATE TABLE customer"));
    }
}
