/*
 * Exposes Hibernate generation as a provider with id hibernate that supplies default options, the
 * setup wizard and the generateCode entry point. The FireStormConfig is set from outside through
 * setConfig and passed on to HibernateCodeGenModule. generateCode then reports how many Java lines
 * were written and signals completion or failure on the listener.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.CodeGenInit;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.api.util.LineCount;
import com.evdalor.firestorm.codegen.common.CommonProvider;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.swing.Wizard;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class HibernateProvider
        extends CommonProvider {
    protected FireStormConfig config;
    protected static final DecimalFormat DF = new DecimalFormat("#,##0");

    public HibernateProvider() {
        CodeGenInit.init();
    }

    public void setConfig(FireStormConfig config) {
        this.config = config;
    }

    public String getProviderId() {
        return "hibernate";
    }

    public String getDescription() {
        return "Generate Hibernate Persistence Tier";
    }

    public ProviderOptions getDefaultOptions(Project project) {
        HibernateProviderOptions options = new HibernateProviderOptions();
        options.setAppName("myapp");
        options.setDeleteFiles(false);
        options.setOutputFile(new File("gen-hibernate"));
        // The provider's defaults switch to ORM mode, overriding the DAO mode that the options
        // constructor sets; output goes to gen-hibernate relative to the working directory.
        options.setMode(HibernateProviderOptions.ORM_MODE);
        return options;
    }

    public boolean validateSetup(Studio studio, Project project, ProviderOptions options) {
        return true;
    }

    public Wizard getWizard(Studio studio, Project project, ProviderOptions options) {
        return new HibernateCodeGenWizard(studio, (HibernateProviderOptions) options);
    }

    public void generateCode(Project project, ProviderOptions options, ProgressListener listener)
            throws CodeGenException, IOException {
        // Any exception, IOException included, is caught and reported through listener.failed with
        // its message, so complete is not called and nothing is thrown to the caller.
        try {
            HibernateCodeGenModule.generate(project, null, options, listener, config, false);

            File srcDir = new File(options.getOutputFile(), "src");

            // Only lines under the src subfolder are counted, and DF groups thousands, e.g. 12345
            // prints as 12,345.
            long lineCount = LineCount.countJavaSourceLinesInDir(srcDir);

            listener.message("Generated " + DF.format(lineCount) + " lines of Java code " + "to " + options.getOutputFile().getAbsolutePath());
            listener.complete();
        } catch (Exception e) {
            listener.failed(e.getMessage());
        }
    }

    public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds) {
    }
}
