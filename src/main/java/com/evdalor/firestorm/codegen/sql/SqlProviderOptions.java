/*
 * Mutable holder for SQL generation settings: an output file, which is null until set, and three
 * flags for tables, views and stored procedures, each defaulting to true. SqlProvider persists
 * only the output file through readOptions and writeOptions; the flags are passed on to
 * GenSqlScript.generate with these options.
 */
package com.evdalor.firestorm.codegen.sql;

import com.evdalor.firestorm.api.codegen.ProviderOptions;

import java.io.File;

public class SqlProviderOptions implements ProviderOptions {

  @Override
  public File getOutputFile() {
    return outputFile;
  }

  @Override
  public void setOutputFile(File outputFile) {
    this.outputFile = outputFile;
  }

  public boolean isGenTables() {
    return genTables;
  }

  public void setGenTables(boolean genTables) {
    this.genTables = genTables;
  }

  public boolean isGenViews() {
    return genViews;
  }

  public void setGenViews(boolean genViews) {
    this.genViews = genViews;
  }

  public boolean isGenStoredProcedures() {
    return genStoredProcedures;
  }

  public void setGenStoredProcedures(boolean genStoredProcedures) {
    this.genStoredProcedures = genStoredProcedures;
  }

  /**
   * Null makes SqlProvider.getSqlFile fall back to the current directory.
   */
  private File outputFile;
  private boolean genTables = true;
  private boolean genViews = true;
  private boolean genStoredProcedures = true;

}
