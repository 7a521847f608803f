/*
 * Holds the settings shared by code generation providers as protected fields with accessors, with
 * defaults set at declaration. Several package names are derived from the root package on every
 * call rather than stored. The DAO strategy and logging mode are plain int codes, and the strategy
 * accessor switches fall back to JDBC for unknown values. CommonProvider reads and writes most of
 * these fields through a property map.
 */
package com.evdalor.firestorm.codegen.common;

import com.evdalor.firestorm.api.codegen.ProviderOptions;

import java.io.File;

/**
 * Implementation of ProviderOptions to be shared across multiple providers.
 */
public abstract class CommonOptions implements ProviderOptions {

    // logging options
    public static final int LOGGING_NONE   = 1;
    /**
     * Logging codes run 1 to 3; setLogging accepts any int, and CommonProvider.writeOptions saves
     * values other than 2 and 3 as none.
     */
    public static final int LOGGING_STDOUT = 2;
    public static final int LOGGING_LOG4J  = 3;

    // common variables
    protected String      appName               = "myapp";
    /**
     * Only settable here; CommonProvider records the command-line file whose parsed configuration
     * it then loads.
     */
    protected File        configFile;
    protected boolean     deleteFiles           = false;
    protected boolean     generateSampleCode    = true;
    protected boolean     generateOrmStyleDaoCode = false;
    protected String      rootPackageName       = "com.mycompany.myapp";
    protected int         logging               = LOGGING_STDOUT;
    /**
     * Exposed as getOutputFile and setOutputFile through the ProviderOptions interface.
     */
    protected File        outputDir;
    protected boolean     declareDtoFieldsPublic  = false;
    protected boolean     overwriteResourceManager  = true;
    protected boolean     generateIsModifiedMethods = false;
    /**
     * No setter exists in this class, so it stays true unless a subclass assigns the protected
     * field.
     */
    protected boolean     generateTimingCode = true;

    // jdbc connection
    protected String      jdbcDriver;
    protected String      jdbcUrl;
    protected String      jdbcUser;
    protected String      jdbcPassword;
    /**
     * Defaults to true and is persisted under the prefix-schema-name key.
     */
    protected boolean     useSchemaName         = true;

    // strategy
    public static final int DAO_JDBC       = 1;
    public static final int DAO_CMP        = 2;
    public static final int DAO_HIBERNATE  = 3;
    /**
     * Holds one of the DAO codes above, but setDaoStrategy accepts any int; the package and name
     * accessors treat anything but 2 or 3 as JDBC.
     */
    protected int         daoStrategy           = DAO_JDBC;

    /**
     * Either dynamic flag also switches on isGenerateIsModifiedMethods, even while that method's
     * own field is false.
     */
    protected boolean     generateDynamicInsertMethod = false;
    protected boolean     generateDynamicUpdateMethod = false;

    @Override
    public File getOutputFile() {
        return outputDir;
    }

    @Override
    public void setOutputFile(File outputDir) {
        this.outputDir = outputDir;
    }

    public int getLogging() {
        return logging;
    }

    public void setLogging(int logging) {
        this.logging = logging;
    }

    public String getRootPackageName() {
        return rootPackageName;
    }

    public void setRootPackageName(String rootPackageName) {
        this.rootPackageName = rootPackageName;
    }

    public String getDaoPackageName() {
        // Derived on each call, so changing the root package updates every derived name; root a.b
        // gives a.b.dao here.
        return rootPackageName + ".dao";
    }

    public String getDtoPackageName() {
        return rootPackageName + ".dto";
    }

    public String getFactoryPackageName() {
        return rootPackageName + ".factory";
    }

    public String getExceptionPackageName() {
        return rootPackageName + ".exceptions";
    }

    public String getResourcePackageName() {
        return rootPackageName + ".resource";
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isDeclareDtoFieldsPublic() {
        return declareDtoFieldsPublic;
    }

    public void setDeclareDtoFieldsPublic(boolean declareDtoFieldsPublic) {
        this.declareDtoFieldsPublic = declareDtoFieldsPublic;
    }

    public boolean isDeleteFiles() {
        return deleteFiles;
    }

    public void setDeleteFiles(boolean deleteFiles) {
        this.deleteFiles = deleteFiles;
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    public boolean isGenerateIsModifiedMethods() {
        // Returns true if the explicit flag or either dynamic insert or update flag is set, so
        // with only the update flag true it still yields true.
        return generateIsModifiedMethods || generateDynamicInsertMethod || generateDynamicUpdateMethod;
    }

    public void setGenerateIsModifiedMethods(boolean generateIsModifiedMethods) {
        this.generateIsModifiedMethods = generateIsModifiedMethods;
    }

    public String getDaoImplPackageName() {
        // CMP maps to the ejb sub-package and Hibernate to hibernate; any other code, including an
        // out-of-range one such as 0, gives root plus .jdbc.
        switch (daoStrategy) {
            case CommonOptions.DAO_CMP:
                return rootPackageName + ".ejb";
            case CommonOptions.DAO_HIBERNATE:
                return rootPackageName + ".hibernate";
            default:
                return rootPackageName + ".jdbc";
        }
    }

    public boolean isGenerateTimingCode() {
        return generateTimingCode;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public void setJdbcDriver(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public void setJdbcUrl(String jdbcUrl) {
        this.jdbcUrl = jdbcUrl;
    }

    public String getJdbcUser() {
        return jdbcUser;
    }

    public void setJdbcUser(String jdbcUser) {
        this.jdbcUser = jdbcUser;
    }

    public String getJdbcPassword() {
        return jdbcPassword;
    }

    public void setJdbcPassword(String jdbcPassword) {
        this.jdbcPassword = jdbcPassword;
    }

    public boolean isUseSchemaName() {
        return useSchemaName;
    }

    public void setUseSchemaName(boolean useSchemaName) {
        this.useSchemaName = useSchemaName;
    }

    public int getDaoStrategy() {
        return daoStrategy;
    }

    public void setDaoStrategy(int daoStrategy) {
        this.daoStrategy = daoStrategy; 
    }

    public boolean isGenerateOrmStyleDaoCode() {
        return generateOrmStyleDaoCode;
    }

    public void setGenerateOrmStyleDaoCode(boolean generateOrmStyleDaoCode) {
        this.generateOrmStyleDaoCode = generateOrmStyleDaoCode;
    }

    public String getDaoStrategyName() {
        // Uses the same fallback as getDaoImplPackageName and the same names
        // CommonProvider.writeOptions stores, so code 7 reports jdbc.
        switch (daoStrategy) {
            case CommonOptions.DAO_CMP:
                return "cmp";
            case CommonOptions.DAO_HIBERNATE:
                return "hibernate";
            default:
                return "jdbc";
        }

    }

    public boolean isOverwriteResourceManager() {
        return overwriteResourceManager;
    }

    public void setOverwriteResourceManager(boolean overwriteResourceManager) {
        this.overwriteResourceManager = overwriteResourceManager;
    }

    public boolean isGenerateDynamicUpdateMethod() {
        return generateDynamicUpdateMethod;
    }

    public void setGenerateDynamicUpdateMethod(boolean generateDynamicUpdateMethod) {
        this.generateDynamicUpdateMethod = generateDynamicUpdateMethod;
    }

    public boolean isGenerateDynamicInsertMethod() {
        return generateDynamicInsertMethod;
    }

    public void setGenerateDynamicInsertMethod(boolean generateDynamicInsertMethod) {
        this.generateDynamicInsertMethod = generateDynamicInsertMethod;
    }

    public boolean isGenerateSampleCode() {
        return generateSampleCode;
    }

    public void setGenerateSampleCode(boolean generateSampleCode) {
        this.generateSampleCode = generateSampleCode;
    }
}
