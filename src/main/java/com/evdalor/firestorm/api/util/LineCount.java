package com.evdalor.firestorm.api.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Counts lines of source code.
 */
public class LineCount {

    /**
     * @param dir a folder (it need not exist)
     * @return the number of lines in the <code>.java</code> files in the folder and its sub-folders
     */
    public static long countJavaSourceLinesInDir(File dir) throws IOException {
        long count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += countJavaSourceLinesInDir(file);
            } else if (file.getName().endsWith(".java")) {
                BufferedReader r = new BufferedReader(new FileReader(file));
                try {
                    while (r.readLine() != null) {
                        count++;
                    }
                } finally {
                    r.close();
                }
            }
        }
        return count;
    }
}
