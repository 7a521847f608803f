package com.evdalor.firestorm.config.dom;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered JDBC drivers, by name.
 */
public class JdbcDriversConfig {

    private final Map<String, JdbcDriverConfig> drivers = new LinkedHashMap<String, JdbcDriverConfig>();

    /**
     * Registers a driver under its name.
     */
    public void addDriver(JdbcDriverConfig driver) {
        drivers.put(driver.getName(), driver);
    }

    /**
     * @return the driver, or null if none has that name
     */
    public JdbcDriverConfig getDriver(String name) {
        return drivers.get(name);
    }
}
