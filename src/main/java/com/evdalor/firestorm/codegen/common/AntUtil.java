/*
 * Recursively copies a directory tree, creating destination folders as needed and passing each
 * file's bytes through StreamCopy.
 */
package com.evdalor.firestorm.codegen.common;

import com.evdalor.common.pathutil.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AntUtil {
    public static void copyDir(File src, File dest) throws IOException {
        if(!dest.exists()) {
            dest.mkdirs();
        }
        String[] filename = src.list();

        for (int i=0; i<filename.length; i++) {
            // Each name from src.list() is reused on the destination side, so the copy mirrors the
            // source layout.
            File srcFile = new File(src, filename[i]);
            File destFile = new File(dest, filename[i]);

            if (srcFile.isDirectory()) {
                // recurse directories
                if (filename[i].equals(".") || filename[i].equals("..")) {
                    continue;
                }
                copyDir(srcFile, destFile);
            } else {
                // copy file
                try (InputStream is = new FileInputStream(srcFile);
                     OutputStream os = new FileOutputStream(destFile)) {
                    // Try-with-resources closes both streams even if copying fails, and
                    // FileOutputStream truncates an existing destination file, so it is
                    // overwritten.
                    StreamCopy.copy(is, os, 512);
                }
            }
        }
    }
}
