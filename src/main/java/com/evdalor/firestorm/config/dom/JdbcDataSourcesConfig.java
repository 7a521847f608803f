package com.evdalor.firestorm.config.dom;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered JDBC data sources, by name, in the order they were added.
 */
public class JdbcDataSourcesConfig {

    private final Map<String, JdbcDataSourceConfig> dataSources = new LinkedHashMap<String, JdbcDataSourceConfig>();

    /**
     * Registers a data source under its name.
     */
    public void addDataSource(JdbcDataSourceConfig dataSource) {
        dataSources.put(dataSource.getName(), dataSource);
    }

    /**
     * @return the data source, or null if none has that name
     */
    public JdbcDataSourceConfig getDataSource(String name) {
        return dataSources.get(name);
    }

    public JdbcDataSourceConfig[] getDataSourceList() {
        return dataSources.values().toArray(new JdbcDataSourceConfig[0]);
    }
}
