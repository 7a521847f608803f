package com.evdalor.firestorm.api.codegen;

import java.io.File;

/**
 * The options of one code generation run of a {@link Provider}.
 */
public interface ProviderOptions {

    /**
     * @return where the output goes (a folder, or a file for a provider that writes one file)
     */
    File getOutputFile();

    /**
     * @param file where the output goes
     */
    void setOutputFile(File file);
}
