/*
 * Holds the one setting for Ruby generation: the directory into which the generated .rb files are
 * written.
 */
package com.evdalor.firestorm.codegen.ruby;

import com.evdalor.firestorm.api.codegen.ProviderOptions;

import java.io.File;

public class RubyProviderOptions implements ProviderOptions {

  private File outputFile;
  
  public File getOutputFile() {
    return outputFile;
  }

  public void setOutputFile(File outputFile) {
    this.outputFile = outputFile;
  }
}
