package com.evdalor.firestorm.codegen.jpa;

import static com.evdalor.firestorm.codegen.common.StartRun.read;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.codegen.common.StartRun;

import java.io.File;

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
        assertFalse(new File(out, src + "ProductPk.java").exists());
        assertTrue(new File(out, "build.xml").isFile());
    }
}
