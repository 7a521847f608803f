package com.evdalor.firestorm.codegen.common;

import java.io.File;

public class CodeGenUtil {

    /**
     * Recursively delete all files in this directory, excluding any CVS / SVN folders.
     *
     * @param dir Directory to be deleted.
     */
    public static void deleteFiles(File dir) {
        // A null or missing directory is a no-op.
        if (dir == null || !dir.exists()) return;

        File[] file = dir.listFiles();
        for (int i = 0; i < file.length; i++) {
            if (file[i].isDirectory()) {
                // Directories named CVS, .cvsignore or .svn are skipped together with everything
                // inside them.
                if (!file[i].getName().equals("CVS")
                        && !file[i].getName().equals(".cvsignore")
                        && !file[i].getName().equals(".svn")) {
                    deleteFiles(file[i]);
                }
            } else {
                // Only files are deleted. The directory tree itself, including dir, stays in
                // place.
                file[i].delete();
            }
        }
    }

}
