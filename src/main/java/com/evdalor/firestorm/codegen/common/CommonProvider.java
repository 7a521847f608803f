/*
 * Gives providers a shared way to move CommonOptions to and from a property map and to fill them
 * from command-line arguments. writeOptions turns the int codes and booleans into strings under
 * the key constants, and readOptions parses the same strings back, so a saved map restores the
 * saved values. Both map methods cast the options to CommonOptions, as readCmdLineOptions does
 * when setting package, config file or logging. setConfig, used for a command-line configuration
 * file, comes from the Provider interface and is left to subclasses.
 */
package com.evdalor.firestorm.codegen.common;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.api.codegen.FireStormCmdLine;
import com.evdalor.firestorm.api.codegen.FireStormCmdLineError;
import com.evdalor.firestorm.api.codegen.Provider;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.config.parser.ConfigParser;

import java.io.File;
import java.util.Map;

/**
 * Abstract class to be used by Provider implementations
 */
public abstract class CommonProvider implements Provider {

    // constants used for load/save project properties
    protected static final String STRATEGY            = "dao-strategy";
    /**
     * These strings are the saved key names that readOptions looks up again, so changing one stops
     * maps saved earlier from restoring that option.
     */
    protected static final String EL_JDBC_DRIVER      = "jdbc-driver";
    protected static final String EL_JDBC_URL         = "jdbc-url";
    protected static final String EL_JDBC_USER        = "jdbc-user";
    protected static final String EL_JDBC_PWD         = "jdbc-pwd";
    protected static final String APP_NAME            = "app-name";
    protected static final String PACKAGE_NAME           = "package-name";
    protected static final String OUTPUT_DIR          = "output-dir";
    protected static final String LOGGING             = "logging";
    protected static final String DTO_FIELDS_PUBLIC   = "dto-fields-public";
    protected static final String DELETE_FILES        = "delete-files";
    protected static final String OVERWRITE_RESOURCE_MANAGER      = "overwrite-resource-manager";
    protected static final String USE_SCHEMA_NAME      = "prefix-schema-name";
    protected static final String GEN_DYNAMIC_UPDATES = "generate-dynamic-updates";
    protected static final String GEN_DYNAMIC_INSERTS = "generate-dynamic-inserts";

    /**
     * Write provider options to the specified properties object.
     */
    public void writeOptions(Map prop, ProviderOptions providerOptions) {
        CommonOptions options = (CommonOptions) providerOptions;
        // JDBC settings are stored even when null, whereas package, app name and output directory
        // are skipped when null.
        prop.put(EL_JDBC_DRIVER, options.getJdbcDriver());
        prop.put(EL_JDBC_URL, options.getJdbcUrl());
        prop.put(EL_JDBC_USER, options.getJdbcUser());
        prop.put(EL_JDBC_PWD, options.getJdbcPassword());

        if (options.getRootPackageName() != null) {
            prop.put(PACKAGE_NAME, options.getRootPackageName());
        }
        if (options.getAppName() != null) {
            prop.put(APP_NAME, options.getAppName());
        }
        if (options.getOutputFile() != null) {
            // Stored as an absolute path, so reading it back does not depend on the working
            // directory.
            prop.put(OUTPUT_DIR, options.getOutputFile().getAbsolutePath());
        }
        String logPref;
        // Unknown logging codes are saved as none, which readOptions turns into LOGGING_NONE.
        switch (options.getLogging()) {
            case CommonOptions.LOGGING_STDOUT:
                logPref = "stdout";
                break;
            case CommonOptions.LOGGING_LOG4J:
                logPref = "log4j";
                break;
            default:
                logPref = "none";
        }
        prop.put(LOGGING, logPref);
        // Strategy codes get the same names as CommonOptions.getDaoStrategyName, with unknown
        // codes saved as jdbc.
        switch (options.getDaoStrategy()) {
            case CommonOptions.DAO_CMP:
                prop.put(STRATEGY, "cmp");
                break;
            case CommonOptions.DAO_HIBERNATE:
                prop.put(STRATEGY, "hibernate");
                break;
            default:
                prop.put(STRATEGY, "jdbc");
        }
        // Booleans become the strings true or false, matching the case-insensitive comparison in
        // readOptions. The sample-code, ORM-style, isModified and timing flags have no key and are
        // not saved.
        prop.put(USE_SCHEMA_NAME, options.isUseSchemaName() ? "true" : "false");
        prop.put(DTO_FIELDS_PUBLIC, options.isDeclareDtoFieldsPublic() ? "true" : "false");
        prop.put(DELETE_FILES, options.isDeleteFiles() ? "true" : "false");
        prop.put(OVERWRITE_RESOURCE_MANAGER, options.isOverwriteResourceManager() ? "true" : "false");

        prop.put(GEN_DYNAMIC_UPDATES, options.isGenerateDynamicUpdateMethod() ? "true" : "false");
        prop.put(GEN_DYNAMIC_INSERTS, options.isGenerateDynamicInsertMethod() ? "true" : "false");
    }

    /**
     * Load provider configuration options from properties
     */
    public void readOptions(Map prop, ProviderOptions providerOptions) {
        // The cast means only CommonOptions subclasses are accepted; any other ProviderOptions
        // throws ClassCastException.
        CommonOptions options = (CommonOptions) providerOptions;
        // Each option is applied only when its key is present, so missing keys keep the values
        // already in the options object.
        if (prop.containsKey(STRATEGY)) {
            String strategy = (String) prop.get(STRATEGY);
            if (strategy == null) {
                // A null value falls through to the unknown branch below, which logs and selects
                // JDBC.
                strategy = "none";
            }
            // Matching ignores case and accepts ejb as another name for CMP, so Hibernate selects
            // DAO_HIBERNATE.
            if (strategy.equalsIgnoreCase("cmp") || strategy.equalsIgnoreCase("ejb")) {
                options.setDaoStrategy(CommonOptions.DAO_CMP);
            } else if (strategy.equalsIgnoreCase("jdbc")) {
                options.setDaoStrategy(CommonOptions.DAO_JDBC);
            } else if (strategy.equalsIgnoreCase("hibernate")) {
                options.setDaoStrategy(CommonOptions.DAO_HIBERNATE);
            } else {
                LogHelper.getDefaultLogger().info("Unknown Strategy - Defaulting to JDBC");
                options.setDaoStrategy(CommonOptions.DAO_JDBC);
            }
        }

        if (prop.containsKey(EL_JDBC_DRIVER)) {
            options.setJdbcDriver((String) prop.get(EL_JDBC_DRIVER));
        }
        if (prop.containsKey(EL_JDBC_URL)) {
            options.setJdbcUrl((String) prop.get(EL_JDBC_URL));
        }
        if (prop.containsKey(EL_JDBC_USER)) {
            options.setJdbcUser((String) prop.get(EL_JDBC_USER));
        }
        if (prop.containsKey(EL_JDBC_PWD)) {
            options.setJdbcPassword((String) prop.get(EL_JDBC_PWD));
        }
        if (prop.containsKey(APP_NAME)) {
            options.setAppName((String) prop.get(APP_NAME));
        }
        if (prop.containsKey(PACKAGE_NAME)) {
            options.setRootPackageName((String) prop.get(PACKAGE_NAME));
        }
        if (prop.containsKey(OUTPUT_DIR)) {
            // The stored path is turned back into a File without checking that it exists.
            options.setOutputFile(new File((String) prop.get(OUTPUT_DIR)));
        }
        if (prop.containsKey(DTO_FIELDS_PUBLIC)) {
            // Any value other than true, ignoring case, clears the flag, so yes gives false.
            options.setDeclareDtoFieldsPublic(((String) prop.get(DTO_FIELDS_PUBLIC)).equalsIgnoreCase("true"));
        }
        if (prop.containsKey(LOGGING)) {
            String loggingOption = (String) prop.get(LOGGING);
            // Unknown values select LOGGING_NONE here, unlike the strategy, which falls back to
            // JDBC.
            if (loggingOption.equalsIgnoreCase("stdout")) {
                options.setLogging(CommonOptions.LOGGING_STDOUT);
            } else if (loggingOption.equalsIgnoreCase("log4j")) {
                options.setLogging(CommonOptions.LOGGING_LOG4J);
            } else {
                options.setLogging(CommonOptions.LOGGING_NONE);
            }
        }
        // These three use get with a null check instead of containsKey, so a key mapped to null
        // leaves the option unchanged.
        String delete = (String) prop.get(DELETE_FILES);
        if (delete != null) {
            options.setDeleteFiles(delete.equalsIgnoreCase("true"));
        }
        String overwrite = (String) prop.get(OVERWRITE_RESOURCE_MANAGER);
        if (overwrite != null) {
            options.setOverwriteResourceManager(overwrite.equalsIgnoreCase("true"));
        }
        String useSchemaName = (String) prop.get(USE_SCHEMA_NAME);
        if (useSchemaName != null) {
            options.setUseSchemaName(useSchemaName.equalsIgnoreCase("true"));
        }
        if (prop.containsKey(GEN_DYNAMIC_UPDATES)) {
            // toString lets non-String values work too, so Boolean.TRUE reads as true.
            options.setGenerateDynamicUpdateMethod(prop.get(GEN_DYNAMIC_UPDATES).toString()
                .equalsIgnoreCase("true"));
        }
        if (prop.containsKey(GEN_DYNAMIC_INSERTS)) {
            options.setGenerateDynamicInsertMethod(prop.get(GEN_DYNAMIC_INSERTS).toString()
                .equalsIgnoreCase("true"));
        }
    }

    /**
     * Parse command line arguments.
     */
    public void readCmdLineOptions(String[] arg, ProviderOptions options) throws FireStormCmdLineError {
        // Parsing errors surface as FireStormCmdLineError before any option is changed.
        FireStormCmdLine cmd = FireStormCmdLine.parse(arg);

        // OUTPUT DIR
        options.setOutputFile(new File(cmd.getOutputDir()));

        // ROOT PACKAGE NAME
        if (cmd.getPackageName() != null) {
            ((CommonOptions) options).setRootPackageName(cmd.getPackageName());
        }

        // CONFIG FILE
        if (cmd.getConfigFile() != null) {
            File configFile = new File(cmd.getConfigFile());
            // A path that is missing or is a directory only produces a warning and leaves the
            // configuration as it was.
            if (configFile.exists() && !configFile.isDirectory()) {
                ((CommonOptions) options).setConfigFile(configFile);
                try {
                    // A load failure is logged but not rethrown, so the config file path is
                    // already recorded while the configuration itself stays unchanged.
                    setConfig(ConfigParser.loadFireStormConfig(configFile));
                } catch (Exception e) {
                    LogHelper.getDefaultLogger().error("Failed to load configuration file", e);
                }
            } else {
                LogHelper.getDefaultLogger().warn("Invalid configuration file specified - using default instead");
            }
        }

        // LOGGING PREFERENCE
        if (cmd.getLoggingPreference() != null) {
            // Recognised values ignore case; any other preference leaves logging untouched, unlike
            // readOptions, which maps unknown values to LOGGING_NONE.
            if (cmd.getLoggingPreference().equalsIgnoreCase("log4j")) {
                ((CommonOptions) options).setLogging(CommonOptions.LOGGING_LOG4J);
            } else if (cmd.getLoggingPreference().equalsIgnoreCase("none")) {
                ((CommonOptions) options).setLogging(CommonOptions.LOGGING_NONE);
            } else if (cmd.getLoggingPreference().equalsIgnoreCase("stdout")) {
                ((CommonOptions) options).setLogging(CommonOptions.LOGGING_STDOUT);
            }
        }

    }
}
