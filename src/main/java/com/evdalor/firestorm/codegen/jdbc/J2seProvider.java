package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.CodeGenInit;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.api.util.LineCount;
import com.evdalor.firestorm.codegen.common.CodeGenUtil;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.common.CommonProvider;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.JdbcDataSourceConfig;
import com.evdalor.firestorm.config.dom.JdbcDriverConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.parser.xml4j.XmlUtil;
import com.evdalor.swing.Wizard;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * Provides DAO Tier code generation on the J2SE platform.
 */
public class J2seProvider extends CommonProvider {

    /**
     * These keys name the entries written by writeOptions and read back by readOptions. Renaming
     * one stops previously stored values from being read.
     */
    protected static final String EL_JDBC30 =
            "jdbc30-capable";
    protected static final String EL_TABLE_ALIAS =
            "jdbc-table-aliases";
    /**
     * Groups thousands for the summary message, e.g. 12345 lines formats as "12,345".
     */
    protected static final DecimalFormat DF = new DecimalFormat("#,##0");
    protected FireStormConfig config;

    /**
     * Construct a new code generation provider for the J2SE platform.
     */
    public J2seProvider() {
        // Every provider instance initialises code generation support once, on construction.
        CodeGenInit.init();
    }


    //==========================================================================
    //---------------------------- ProviderPlugin ------------------------------
    //==========================================================================


    /**
     * @return provider id
     */
    public String getProviderId() {
        return "j2se";

    }

    /**
     * Return a human-readable description of the platform/JDBC driver combination
     * that may be used for display within the application UI.
     *
     * @return a human-readable description for use in the UI
     */
    public String getDescription() {
        return "Generate DAO Tier for Java 2, Standard Edition";
    }


    /**
     * @param config
     * @see #generateCode
     * @see #getDefaultOptions
     */
    @Override
    public void setConfig(FireStormConfig config) {
        this.config = config;
    }


    /**
     * @param project
     * @return default options
     */
    public ProviderOptions getDefaultOptions(Project project) {
        // The output folder is a relative path, so java.io.File resolves it against the process
        // working directory.
        J2seProviderOptions ret = new J2seProviderOptions();
        ret.setOutputFile(new File("gen-j2se"));
        ret.setDriverSupportsJdbc30(true);
        ret.setUseSchemaName(true);
        ret.setDeleteFiles(false);
        ret.setGenerateDynamicInsertMethod(false);
        ret.setGenerateDynamicUpdateMethod(false);

        // JDBC defaults are copied only when import config, datasource name, datasource and driver
        // all resolve. Any exception, including a null config when setConfig was never called, is
        // logged, and the options are returned without JDBC settings.
        try {
            if (project.getDbImportConfig() != null) {
                String dsName = project.getDbImportConfig().getJdbcDatasourceName();
                if (dsName != null) {
                    JdbcDataSourceConfig dsConf = config.getJdbcDataSourcesConfig().getDataSource(dsName);
                    if (dsConf != null) {
                        JdbcDriverConfig driverConf = config.getJdbcDriversConfig().getDriver(dsConf.getJdbcDriverName());
                        if (driverConf != null) {
                            ret.setJdbcDriver(driverConf.getDriverClassName());
                            ret.setJdbcUrl(dsConf.getJdbcUrl());
                            ret.setJdbcUser(dsConf.getUserId());
                            ret.setJdbcPassword(dsConf.getPassword());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.getDefaultLogger().error("Failed to set default JDBC options", e);
        }


        return ret;
    }


    /**
     * Generate the DAO Tier code.
     * <p/>
     * Old generated files in the target folders are deleted first if the options ask for it.
     *
     * @param project         The Fire_Storm database objects and Java-/Database-mapping contained in the specified
     *                        ProjectData object should be regenerated.
     * @param providerOptions options for this provider
     * @param listener        an object that reports the code generation progress to the user, allows
     *                        the user to cancel, and then call back on completion.
     */
    public void generateCode(Project project, ProviderOptions providerOptions, ProgressListener listener) throws CodeGenException, IOException {

        // providerOptions must be a J2seProviderOptions, or the cast throws ClassCastException.
        J2seProviderOptions options = (J2seProviderOptions) providerOptions;
        File outDir = options.getOutputFile();
        File srcDir = new File(outDir, "src");
        File jspDir = new File(outDir, "jsp");
        File hbmDir = new File(outDir, "hbm");
        File confDir = new File(outDir, "conf");
        File webAppDir = new File(outDir, "webapp");

        // Deletion runs before the mkdirs below, so with deleteFiles set the conf folder is
        // recreated empty.
        if (options.isDeleteFiles()) {
            CodeGenUtil.deleteFiles(confDir);
            CodeGenUtil.deleteFiles(srcDir);
            CodeGenUtil.deleteFiles(hbmDir);
            CodeGenUtil.deleteFiles(jspDir);
            CodeGenUtil.deleteFiles(webAppDir);
        }
        if (!confDir.exists()) confDir.mkdirs();


        // Only the JDBC DAO strategy generates anything. Other strategies still count lines and
        // report completion.
        if (options.getDaoStrategy() == CommonOptions.DAO_JDBC) {
            // No J2EE resource manager, empty JNDI prefix, J2SE mode, tables, views, procedures
            // and custom SQL all generated, empty datasource name.
            new JdbcCodeGenModule().generate(
                    false, "",
                    false,
                    true, true, true, true, "",
                    config, project, options, listener);
        }


        // Counts every Java file under src. When deleteFiles is off, files left from an earlier
        // run are included.
        long lineCount = LineCount.countJavaSourceLinesInDir(srcDir);
        listener.message(new StringBuilder()
                .append("Generated ").append(DF.format(lineCount))
                .append(" lines of Java code ")
                .append("to ").append(options.getOutputFile().getAbsolutePath()).toString());
        // Reached only on success. Exceptions from generation propagate without complete() being
        // called.
        listener.complete();
    }

    /**
     * Write the options for this factory to a map.
     *
     * @param map      the map to write to
     * @param _options
     */
    @Override
    public void writeOptions(Map map, ProviderOptions _options) {
        super.writeOptions(map, _options);
        J2seProviderOptions options = (J2seProviderOptions) _options;
        // Booleans are stored as the strings "true"/"false" so readOptions can parse them back.
        map.put(EL_JDBC30, options.isDriverSupportsJdbc30() ? "true" : "false");
        map.put(EL_TABLE_ALIAS, options.isUseTableAlias() ? "true" : "false");
    }

    /**
     * Read the options for this factory from a map.
     *
     * @param prop     the map to read from
     * @param _options
     */
    @Override
    public void readOptions(Map prop, ProviderOptions _options) {
        super.readOptions(prop, _options);
        J2seProviderOptions options = (J2seProviderOptions) _options;
        // Absent keys leave the current option values untouched.
        if (prop.containsKey(EL_JDBC30))
            options.setDriverSupportsJdbc30(XmlUtil.getBoolean(prop, EL_JDBC30, true));
        // The stored value must be a String. Any text other than "true", in any letter case,
        // yields false.
        if (prop.containsKey(EL_TABLE_ALIAS))
            options.setUseTableAlias(((String) (prop.get(EL_TABLE_ALIAS))).equalsIgnoreCase("true"));
    }

    /**
     * @param studio
     * @param project
     * @param options
     * @return wizard
     */
    public Wizard getWizard(Studio studio, Project project, ProviderOptions options) {
        // The wizard requires J2seProviderOptions. Other option types fail the cast.
        return new J2seCodeGenWizard(studio, project, (J2seProviderOptions) options);

    }

    /**
     * @param studio
     * @param project
     * @param options
     * @return validated?
     */
    public boolean validateSetup(Studio studio, Project project, ProviderOptions options) {
        return true;

    }

    /**
     * @param studio
     * @param project           EvdaLor Project that is being generated
     * @param options
     * @param timeMilliseconds  code generation time in milliseconds
     */
    public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds) {
    }


}
