package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.firestorm.codegen.common.CommonOptions;

/**
 * Stores and encapsulates code generation options for the DAO Tier on the
 * Java 2, Std edition platform.
 */
public class J2seProviderOptions extends CommonOptions {

    /**
     * Of these fields, only driverSupportsJdbc30 and useTableAlias are written and read by
     * J2seProvider's writeOptions/readOptions.
     */
    protected boolean generateArbitrarySqlFinder = true;
    protected boolean generateDynamicFindersOnInterface = true;
    protected boolean generateDtoFieldsPublic = false;
    protected boolean generateConciseFinders = true;
    protected boolean driverSupportsJdbc30 = true;
    protected boolean useTableAlias = false;


    /**
     * @return DAO package name. e.g. com.foo.dao
     */
    @Override
    public String getDaoPackageName() {
        // Derived from the root package, e.g. "com.foo" gives "com.foo.dao". The DTO and exception
        // packages follow the same rule.
        return getRootPackageName() + ".dao";
    }


    /**
     * @return DTO package name. e.g. com.foo.dto
     */
    @Override
    public String getDtoPackageName() {
        return getRootPackageName() + ".dto";
    }


    /**
     * @return exceptions package name. e.g. com.foo.exceptions
     */
    public String getExceptionsPackageName() {
        return getRootPackageName() + ".exceptions";
    }


    /**
     * @return true
     */
    public boolean isGenerateDtoEquals() {
        // There is no field or setter, so DTO equals generation cannot be switched off.
        return true;
    }


    /**
     * @return true if driver supports JDBC version 3.0; false otherwise.
     */
    public boolean isDriverSupportsJdbc30() {
        return driverSupportsJdbc30;
    }


    /**
     * @param driverSupportsJdbc30 - true if driver supports JDBC version 3.0; false otherwise.
     */
    public void setDriverSupportsJdbc30(boolean driverSupportsJdbc30) {
        this.driverSupportsJdbc30 = driverSupportsJdbc30;
    }


    /**
     * @return true if generating finder for arbitrary SQL query
     */
    public boolean isGenerateArbitrarySqlFinder() {
        return generateArbitrarySqlFinder;
    }

    /**
     * @param generateArbitrarySqlFinder
     */
    public void setGenerateArbitrarySqlFinder(boolean generateArbitrarySqlFinder) {
        this.generateArbitrarySqlFinder = generateArbitrarySqlFinder;
    }

    public boolean isGenerateDynamicFindersOnInterface() {
        return generateDynamicFindersOnInterface;
    }

    public void setGenerateDynamicFindersOnInterface(boolean generateDynamicFindersOnInterface) {
        this.generateDynamicFindersOnInterface = generateDynamicFindersOnInterface;
    }

    public boolean isGenerateDtoFieldsPublic() {
        return generateDtoFieldsPublic;
    }

    public void setGenerateDtoFieldsPublic(boolean generateDtoFieldsPublic) {
        this.generateDtoFieldsPublic = generateDtoFieldsPublic;
    }

    public boolean isGenerateConciseFinders() {
        return generateConciseFinders;
    }

    public void setGenerateConciseFinders(boolean generateConciseFinders) {
        this.generateConciseFinders = generateConciseFinders;
    }

    public boolean isUseTableAlias() {
        return useTableAlias;
    }

    public void setUseTableAlias(boolean useTableAlias) {
        this.useTableAlias = useTableAlias;
    }
}
