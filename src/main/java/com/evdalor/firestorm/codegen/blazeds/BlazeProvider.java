/*
 * Plugs the ActionScript generator into the Provider interface: generateCode runs it over every
 * table in the project database and reports progress. The remaining callbacks either do nothing,
 * store the configuration, or return fixed values.
 */
package com.evdalor.firestorm.codegen.blazeds;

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

import java.io.IOException;
import java.util.Map;

public class BlazeProvider implements Provider {

    private FireStormConfig config;

    public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds) {
    }

    /**
     * Emits one progress message before each table and calls complete once after the loop; an
     * IOException from any table ends the run before complete is reached.
     */
    public void generateCode(Project project, ProviderOptions options, ProgressListener listener)
            throws CodeGenException, IOException {

        BlazeActionScriptGenerator asGen = new BlazeActionScriptGenerator();

        Database db = project.getDatabase();
        for (TableDao table : db.getTableList()) {
            listener.message("Generating ActionScript for "+table.getJavaName());
            // The options must be BlazeProviderOptions, as created by getDefaultOptions, or the
            // cast throws ClassCastException.
            asGen.generate(db, table, (BlazeProviderOptions) options);
        }

        listener.complete();
    }

    /**
     * Each call hands back a fresh options object holding default values.
     */
    public ProviderOptions getDefaultOptions(Project project) {
        return new BlazeProviderOptions();
    }

    public String getDescription() {
        return "BlazeDS ActionScript / Java generator";
    }

    public String getProviderId() {
        return "blazeds";
    }

    public Wizard getWizard(Studio studio, Project project, ProviderOptions options) {
        return null;
    }

    public void readCmdLineOptions(String[] arg, ProviderOptions options) throws FireStormCmdLineError {
    }

    public void readOptions(Map map, ProviderOptions options) {
    }

    @Override
    public void setConfig(FireStormConfig config) {
        this.config = config;
    }

    /**
     * Reports the setup as valid for any studio, project and options.
     */
    public boolean validateSetup(Studio studio, Project project, ProviderOptions options) {
        return true;
    }

    public void writeOptions(Map map, ProviderOptions options) {
    }
}
