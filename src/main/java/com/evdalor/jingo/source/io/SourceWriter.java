package com.evdalor.jingo.source.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.evdalor.common.pathutil.PathUtil;
import com.evdalor.jingo.source.dom.JClass;

/**
 * Writes a generated class to rootDir/&lt;package folders&gt;/&lt;SimpleName&gt;.java, replacing any earlier file.
 */
public class SourceWriter {

    /**
     * Writes the class without a header comment.
     */
    public void writeSource(File rootDir, JClass c) throws IOException {
        writeSource(rootDir, c, new String[0]);
    }

    /**
     * Writes the class with the header lines as a comment before the package line (none if empty).
     */
    public void writeSource(File rootDir, JClass c, String[] header) throws IOException {
        StringBuilder out = new StringBuilder();
        if (header != null && header.length > 0) {
            out.append("/*\n");
            for (String line : header) {
                out.append(" *").append(line.length() > 0 ? " " + line : "").append('\n');
            }
            out.append(" */\n\n");
        }
        out.append(c);
        Writer w = new OutputStreamWriter(new FileOutputStream(PathUtil.getJavaFile(rootDir, c.getClassName() + ".java")), "UTF-8");
        try {
            w.write(out.toString());
        } finally {
            w.close();
        }
    }
}
