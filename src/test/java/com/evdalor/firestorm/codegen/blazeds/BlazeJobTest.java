/*
 * Runs the blazeds provider through StartRun and reads the ActionScript class it writes for each
 * table. The first test starts a separate JVM inside a temporary folder, because without -out this
 * provider writes into the working folder. The second test passes -out and reads the same class
 * from there. The assertions match tab-indented lines ending in a newline, so a change to template
 * whitespace breaks them.
 */
package com.evdalor.firestorm.codegen.blazeds;

import static com.evdalor.firestorm.codegen.common.StartRun.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.codegen.common.StartRun;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BlazeJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAnActionScriptClassPerTableWithFieldsAndRelations() throws Exception {
        File dir = tmp.newFolder("work");
        StartRun.runIn(dir, "blazeds");

        String customer = read(dir, "actionscript/Customer.as");
        assertTrue(customer.contains("\tpublic class Customer\n"));
        assertTrue(customer.contains("\t\tpublic var email;\n"));
        // A one-to-many relation becomes an ArrayCollection named after the child table, and the
        // child class is imported on a single-tab line.
        assertTrue(customer.contains("\t\tpublic var orderLine:ArrayCollection;\n"));
        assertTrue(customer.contains("\timport com.itt.sam.model.OrderLine;\n"));

        String line = read(dir, "actionscript/OrderLine.as");
        assertTrue(line.contains("\t\tpublic var customer:Customer;\n"));
        assertTrue(line.contains("\t\tpublic var unitPrice;\n"));
        // the FK column is the parent reference, not a field
        assertFalse(line.contains("customerId"));
        assertTrue(read(dir, "actionscript/Product.as").contains("\t\tpublic var price;\n"));
    }

    @Test
    public void writesUnderTheOutputFolderGiven() throws Exception {
        File out = tmp.newFolder("out");
        StartRun.run("blazeds", "-out", out.getPath());
        assertTrue(read(out, "actionscript/Customer.as").contains("\tpublic class Customer\n"));
    }
}
