/*
 * Plugs a Ruby code generator into the provider framework, where a single output directory is the
 * only option. readOptions and writeOptions persist that directory in a map under one key, and the
 * wizard edits it on the same options instance. generateCode then consumes it: it creates the
 * directory if absent, then for each table in the project database runs the DAO generator followed
 * by the DTO generator, each writing its own .rb file. Options passed in are cast to
 * RubyProviderOptions, so they must come from getDefaultOptions or another instance of that class.
 */
package com.evdalor.firestorm.codegen.ruby;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.FireStormCmdLineError;
import com.evdalor.firestorm.api.codegen.Provider;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.swing.Wizard;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class RubyProvider implements Provider {

  /**
   * Key for the output directory path in the options map; readOptions and writeOptions must agree
   * on it for a saved setting to be read back.
   */
  private static final String KEY_OUTPUT_DIR = "outputDirectory";
  private FireStormConfig config;

  public void setConfig(FireStormConfig config) {
    this.config = config;
  }

  public String getProviderId() {
    return "ruby";
  }

  public String getDescription() {
    return "Generate Ruby DAO classes (MySQL only)";
  }

  public ProviderOptions getDefaultOptions(Project project) {
    RubyProviderOptions options = new RubyProviderOptions();
    // The default is the relative path ruby-gen, resolved against the process working directory
    // when the files are created.
    options.setOutputFile(new File("ruby-gen"));
    return options;
  }

  public void readOptions(Map map, ProviderOptions options) {
    // read output file
    String strOutput = (String) map.get(KEY_OUTPUT_DIR);
    // A missing key leaves the current output directory untouched, so a default set earlier
    // survives reading an incomplete map.
    if (strOutput != null)
      options.setOutputFile(new File(strOutput));
  }

  /**
   * A null output directory writes nothing, so any value already stored under the key stays in the
   * map.
   */
  public void writeOptions(Map map, ProviderOptions options) {
    // write output file to configuration
    if (options.getOutputFile() != null)
      map.put(KEY_OUTPUT_DIR, options.getOutputFile().toString());
  }


  public void readCmdLineOptions(String[] arg, ProviderOptions options)
    throws FireStormCmdLineError {

  }

  public boolean validateSetup(Studio studio, Project project, ProviderOptions options) {
    return true;
  }

  public Wizard getWizard(Studio studio, Project project, ProviderOptions options) {
    // The cast requires RubyProviderOptions; the wizard page edits this same instance, so a saved
    // directory is what generateCode later uses.
    return new RubyWizard((RubyProviderOptions)options);
  }

  public void generateCode(final Project project, final ProviderOptions providerOptions, final ProgressListener listener)
    throws CodeGenException, IOException {
    RubyProviderOptions options = (RubyProviderOptions)providerOptions;

    // If mkdirs cannot create the directory, the generators fail when they open their files, and
    // those failures are reported per table in the loop below.
    if (!options.getOutputFile().exists()) {
      listener.message("Creating output directory " + options.getOutputFile());
      options.getOutputFile().mkdirs();
    }

    // Neither generator keeps fields, so one instance of each serves every table.
    RubyTableDaoGenerator daoGen = new RubyTableDaoGenerator();
    RubyTableDtoGenerator dtoGen = new RubyTableDtoGenerator();

    // generate core daos
    Database db = project.getDatabase();

    for (TableDao dao: db.getTableList()) {
      listener.message("Generating Ruby DAO for table " + dao.getJavaName());
      // Any exception from either generator is reported by its message and the loop continues with
      // the next table; if the DAO step throws, that table's DTO is not attempted.
      try {
        daoGen.generate(db, dao, options);
        dtoGen.generate(db, dao, options);
      } catch (Exception e) {
        listener.message("Failed to generate DAO: " + e.getMessage());
      }
    }

    // Completion is signalled even when some tables failed.
    listener.complete();
  }

  public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds) {
  }
}
