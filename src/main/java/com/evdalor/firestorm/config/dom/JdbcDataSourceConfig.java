package com.evdalor.firestorm.config.dom;

/**
 * A registered JDBC data source: a driver, a URL and a login.
 */
public class JdbcDataSourceConfig {

    private final String name;
    private final String jdbcDriverName;
    private final String jdbcUrl;
    private final String userId;
    private final String password;

    /**
     * @param jdbcDriverName the name of the driver in {@link JdbcDriversConfig}
     */
    public JdbcDataSourceConfig(String name, String jdbcDriverName, String jdbcUrl, String userId, String password) {
        this.name = name;
        this.jdbcDriverName = jdbcDriverName;
        this.jdbcUrl = jdbcUrl;
        this.userId = userId;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getJdbcDriverName() {
        return jdbcDriverName;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }
}
