package com.evdalor.firestorm.config.dom;

/**
 * A registered JDBC driver.
 */
public class JdbcDriverConfig {

    private final String name;
    private final String driverClassName;

    /**
     * @param name            the key data sources use to name the driver
     * @param driverClassName the driver's class
     */
    public JdbcDriverConfig(String name, String driverClassName) {
        this.name = name;
        this.driverClassName = driverClassName;
    }

    public String getName() {
        return name;
    }

    public String getDriverClassName() {
        return driverClassName;
    }
}
