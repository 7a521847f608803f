package com.evdalor.common.pathutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class PathUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mapsAJavaFileIntoItsNewPackageFolder() {
        File file = PathUtil.getJavaFile(tmp.getRoot(), "com.shop.daoimpl.HibernateUtil.java");
        assertEquals(new File(tmp.getRoot(), "com/shop/daoimpl/HibernateUtil.java"), file);
        assertTrue(file.getParentFile().isDirectory());
    }
}
