package com.evdalor.firestorm.api.codegen;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.swing.Wizard;

import java.io.IOException;
import java.util.Map;

/**
 * A code generator, which turns a project into the code of one target (J2SE, J2EE, Hibernate, SQL...).
 */
public interface Provider {

    /**
     * Gives the provider the product configuration (jar locations, JDBC drivers and data sources).
     */
    void setConfig(FireStormConfig config);

    /**
     * @return the id that selects this provider, e.g. "j2se"
     */
    String getProviderId();

    /**
     * @return a description for the user
     */
    String getDescription();

    /**
     * @return new options holding this provider's defaults for the project
     */
    ProviderOptions getDefaultOptions(Project project);

    /**
     * Applies options saved as name/value pairs.
     */
    void readOptions(Map<String, String> prop, ProviderOptions options);

    /**
     * Saves the options as name/value pairs.
     */
    void writeOptions(Map<String, String> prop, ProviderOptions options);

    /**
     * Applies the command-line flags.
     */
    void readCmdLineOptions(String[] arg, ProviderOptions options) throws FireStormCmdLineError;

    /**
     * Checks, possibly asking the user, that the set-up allows code generation.
     *
     * @return true to go on and generate
     */
    boolean validateSetup(Studio studio, Project project, ProviderOptions options);

    /**
     * @return the wizard that edits the options, or null if the provider has none
     */
    Wizard getWizard(Studio studio, Project project, ProviderOptions options);

    /**
     * Generates the code, reporting progress to the listener.
     */
    void generateCode(Project project, ProviderOptions options, ProgressListener listener)
            throws CodeGenException, IOException;

    /**
     * Called in the studio after a successful generation, e.g. to show what was generated.
     */
    void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds);
}
