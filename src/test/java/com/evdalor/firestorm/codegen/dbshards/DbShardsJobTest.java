/*
 * Generates shard-config.xml with the dbshards provider and parses it with JDOM. It collects table
 * names in document order, and each column marked key="true" as table.column. Comparing the lists'
 * string forms checks order as well as content. The composite key of order_line therefore yields
 * one entry per key column.
 */
package com.evdalor.firestorm.codegen.dbshards;

import static org.junit.Assert.assertEquals;

import com.evdalor.firestorm.codegen.common.StartRun;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DbShardsJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void shardConfigListsEachTableWithItsKeyColumns() throws Exception {
        File out = tmp.newFolder("out");
        StartRun.run("dbshards", "-out", out.getPath());

        Element root = new SAXBuilder().build(new File(out, "shard-config.xml")).getRootElement();
        List<String> tables = new ArrayList<String>();
        List<String> keys = new ArrayList<String>();
        for (Object t : root.getChildren("table")) {
            Element table = (Element) t;
            tables.add(table.getAttributeValue("name"));
            for (Object c : table.getChildren("column")) {
                Element col = (Element) c;
                // Putting the literal first also covers columns without a key attribute, where
                // getAttributeValue gives null.
                if ("true".equals(col.getAttributeValue("key"))) {
                    keys.add(table.getAttributeValue("name") + "." + col.getAttributeValue("name"));
                }
            }
        }
        assertEquals("[customer, product, order_line]", tables.toString());
        assertEquals("[customer.id, product.code, order_line.order_no, order_line.line_no]", keys.toString());
    }
}
