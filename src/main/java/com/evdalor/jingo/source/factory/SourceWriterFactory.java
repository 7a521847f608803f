package com.evdalor.jingo.source.factory;

import com.evdalor.jingo.source.io.SourceWriter;

/**
 * Hands out the writer that saves generated classes as .java files.
 */
public class SourceWriterFactory {

    /**
     * Returns a source writer.
     */
    public static SourceWriter getSourceWriter() {
        return new SourceWriter();
    }
}
