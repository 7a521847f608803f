/*
 * Generates JPA entity classes from the example project and checks their annotations, the class
 * list in the persistence unit, and which key classes exist. The first test generates from the
 * example through StartRun.run. The second writes an edited copy of the example to a temporary
 * file and calls the command line directly. Each test writes into its own temporary folder, so
 * neither sees the other's output.
 */
package com.evdalor.firestorm.codegen.jpa;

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

public class JpaJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesEntitiesCompositeKeyClassAndPersistenceUnit() throws Exception {
        File out = tmp.newFolder("out");
        StartRun.run("jpa", "-out", out.getPath());
        String src = "src/com/mycompany/myapp/";

        String unit = read(out, "conf/persistence.xml");
        for (String table : new String[] {"Customer", "Product", "OrderLine"}) {
            assertTrue(unit.contains("<class>com.mycompany.myapp." + table + "</class>"));
            assertTrue(read(out, src + table + ".java").contains("@Entity"));
        }
        String customer = read(out, src + "Customer.java");
        assertTrue(customer.contains("@Table(name=\"customer\")"));
        assertTrue(customer.contains("@OneToMany(mappedBy=\"customer\")"));
        assertTrue(read(out, src + "OrderLine.java").contains("@EmbeddedId"));
        assertTrue(read(out, src + "OrderLinePk.java").contains("@Embeddable"));
        // Product's key is the single column code, so only OrderLine's composite key gets a
        // separate Pk class.
        assertFalse(new File(out, src + "ProductPk.java").exists());
        assertTrue(new File(out, "build.xml").isFile());
    }

    @Test
    public void capitalizedKeyNamesAndAForeignKeyWithoutNavigationAreMapped() throws Exception {
        File file = tmp.newFile("shop.xml");
        // Capitalizing orderNo checks that the attribute override still names the property
        // orderNo. Turning off both navigation directions checks that the foreign key column is
        // mapped as a plain getter with its own @Column.
        Files.write(file.toPath(), read(new File("examples"), "shop.xml").replace("java-name=\"orderNo\"", "java-name=\"OrderNo\"")
            .replace("nav-child-to-parent=\"true\"", "nav-child-to-parent=\"false\"")
            .replace("nav-parent-to-child=\"true\"", "nav-parent-to-child=\"false\"").getBytes("UTF-8"));
        File out = tmp.newFolder("out");
        FireStormCmdLine.generate(new String[] {"-project", file.getPath(), "-provider", "jpa", "-out", out.getPath()});

        String line = read(out, "src/com/mycompany/myapp/OrderLine.java");
        assertTrue(line.contains("@AttributeOverride(name=\"orderNo\", column=@Column(name=\"order_no\"))"));
        // The newline and four spaces require the annotation to sit on the line directly above the
        // getter.
        assertTrue(line.contains("@Column(name=\"customer_id\")\n    public int getCustomerId()"));
    }
}
