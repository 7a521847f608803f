package com.evdalor.common.pathutil;

import java.io.File;

/**
 * File path helpers.
 */
public class PathUtil {

    /**
     * Maps a Java file name such as <code>com.acme.dao.FooDao.java</code> to its file under a source
     * folder (<code>srcDir/com/acme/dao/FooDao.java</code>), creating the package folders.
     *
     * @param srcDir   the source folder
     * @param fileName the qualified class name followed by <code>.java</code>
     * @return the file
     */
    public static File getJavaFile(File srcDir, String fileName) {
        String name = fileName.substring(0, fileName.lastIndexOf(".java"));
        File file = new File(srcDir, name.replace('.', File.separatorChar) + ".java");
        file.getParentFile().mkdirs();
        return file;
    }
}
