package com.evdalor.firestorm.api.database;

/**
 * How a project's database was imported: the data source it was read from.
 */
public class DbImportConfig {

    private final String jdbcDatasourceName;

    /**
     * @param jdbcDatasourceName the data source's name in the configuration
     */
    public DbImportConfig(String jdbcDatasourceName) {
        this.jdbcDatasourceName = jdbcDatasourceName;
    }

    /**
     * @return the key of the data source in the configuration's data-source registry
     */
    public String getJdbcDatasourceName() {
        return jdbcDatasourceName;
    }
}
