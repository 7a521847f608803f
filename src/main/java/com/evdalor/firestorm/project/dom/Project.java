package com.evdalor.firestorm.project.dom;

import com.evdalor.firestorm.api.database.DbImportConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A FireStorm project: a named database model, the connection it was imported from,
 * and each provider's saved options.
 */
public class Project {

    private String name;
    private Database database;
    private DbImportConfig dbImportConfig;
    private final Map<String, Map<String, String>> providerOptions = new HashMap<String, Map<String, String>>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Database getDatabase() {
        return database;
    }

    public void setDatabase(Database database) {
        this.database = database;
    }

    /**
     * @return the connection the database was imported from, or null
     */
    public DbImportConfig getDbImportConfig() {
        return dbImportConfig;
    }

    public void setDbImportConfig(DbImportConfig dbImportConfig) {
        this.dbImportConfig = dbImportConfig;
    }

    /**
     * @param providerId a provider id, e.g. j2se
     * @return the options saved for that provider; empty when none are saved
     */
    public Map<String, String> getProviderOptions(String providerId) {
        Map<String, String> options = providerOptions.get(providerId);
        return options != null ? options : new HashMap<String, String>();
    }

    public void setProviderOptions(String providerId, Map<String, String> options) {
        providerOptions.put(providerId, options);
    }
}
