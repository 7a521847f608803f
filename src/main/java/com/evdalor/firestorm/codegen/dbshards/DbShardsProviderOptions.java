/*
 * Holds the dbShards output directory, which starts as a dbshards folder under the working
 * directory and is exposed as getOutputFile/setOutputFile.
 */
package com.evdalor.firestorm.codegen.dbshards;

import com.evdalor.firestorm.api.codegen.ProviderOptions;

import java.io.File;

public class DbShardsProviderOptions implements ProviderOptions {

    protected File outputDir = new File("./dbshards");

    public DbShardsProviderOptions() {
    }

    public void setOutputFile(File file) {
        this.outputDir = file;
    }

    public File getOutputFile() {
        return outputDir;
    }

}
