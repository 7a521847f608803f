/*
 * Plugs SQL script generation into the provider framework by supplying menu and id text, default
 * options that point at createdb.sql, persistence of the output path under the "outputFile" key,
 * and a one-page wizard. generateCode hands the project's database, the resolved output file and
 * the options to GenSqlScript.generate, between a progress message and completion. completedAction
 * later reads that same file back and shows its text in the studio. Both go through getSqlFile, so
 * they resolve the path in the same way.
 */
package com.evdalor.firestorm.codegen.sql;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.FireStormCmdLineError;
import com.evdalor.firestorm.api.codegen.Provider;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.swing.Wizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

public class SqlProvider implements Provider {

  private static final String KEY_OUTPUT_FILE = "outputFile";

  public SqlProvider() {
  }

  @Override
  public void setConfig(FireStormConfig config) {
    this.config = config;
  }

  public String getMenuItemName() {
    return "Generate SQL Script";
  }

  public char getMenuItemMnemonic() {
    return 'Q';
  }

  public String getProviderId() {
    return "sql";
  }

  public String getDescription() {
    return "SQL Script";
  }

  public ProviderOptions getDefaultOptions(Project project) {
    SqlProviderOptions options = new SqlProviderOptions();
    options.setOutputFile(new File("createdb.sql"));
    return options;
  }

  public void readOptions(Map prop, ProviderOptions options) {
    // A missing key leaves the options' current file, such as the default createdb.sql, unchanged.
    if (prop.get(KEY_OUTPUT_FILE) != null)
      options.setOutputFile(new File((String) prop.get(KEY_OUTPUT_FILE)));
  }

  public void readCmdLineOptions(String arg[], ProviderOptions options) throws FireStormCmdLineError {
  }

  public void writeOptions(Map prop, ProviderOptions options) {
    // A null output file writes nothing, so a later readOptions keeps whatever file the options
    // already hold.
    if (options.getOutputFile() != null)
      prop.put(KEY_OUTPUT_FILE, options.getOutputFile().toString());
  }

  public boolean validateSetup(Studio studio, Project project, ProviderOptions options) {
    return true;
  }

  public Wizard getWizard(Studio studio, Project project, ProviderOptions options) {
    // The cast expects options created by getDefaultOptions; any other ProviderOptions type throws
    // ClassCastException here.
    return new SqlGenWizard(studio, (SqlProviderOptions) options);
  }

  public void generateCode(Project project, ProviderOptions options, ProgressListener listener) throws CodeGenException, IOException {

    listener.message("Generating SQL script");

    // The target path is resolved here, not taken raw, so a null or directory setting still yields
    // a concrete file.
    GenSqlScript.generate(project.getDatabase(), getSqlFile(options), (SqlProviderOptions)options);

    listener.complete();
  }

  /**
   * A null setting becomes the current directory, and an existing directory gets createdb.sql
   * appended. For example, an existing directory "out" resolves to out/createdb.sql. A path that
   * does not exist is returned as is.
   */
  private File getSqlFile(ProviderOptions options) {
    File file = ((SqlProviderOptions)options).getOutputFile();
    if (file == null) file = new File(".");
    if (file.exists() && file.isDirectory()) file = new File(file, "createdb.sql");
    return file;
  }

  public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds) {
    try {
      File file = getSqlFile(options);
      BufferedReader r = new BufferedReader(new FileReader(file));
      StringBuffer sql = new StringBuffer();
      String line = "";
      // Reads until readLine returns null and appends "\n" after each line, so the shown text uses
      // "\n" line endings whatever the file used.
      while (line != null) {
        line = r.readLine();
        if (line != null) {
          sql.append(line);
          sql.append("\n");
        }
      }
      r.close();
      studio.showTextFile("SQL Script", sql.toString());
    }
    catch (Exception e) {
      LogHelper.getDefaultLogger().error("internal error", e);
    }
  }

  private FireStormConfig config;
}
