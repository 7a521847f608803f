package com.evdalor.firestorm.api.database;

import com.evdalor.firestorm.dbvendor.BaseDbPlugin;
import com.evdalor.firestorm.dbvendor.MySqlPlugin;
import com.evdalor.firestorm.dbvendor.Oracle9iPlugin;
import com.evdalor.firestorm.dbvendor.SqlServerPlugin;

import java.util.Locale;

/**
 * Picks the database vendor plugin for a project's target database.
 */
public class DbVendorCatalog {

    /**
     * Returns the plugin whose vendor name occurs in the given database name (case-insensitive):
     * MySQL or MariaDB, Oracle, SQL Server; any other name, or null, gets the generic plugin.
     *
     * @param databaseName the target database vendor, e.g. "MySQL 5" or "Microsoft SQL Server"
     * @return a new plugin instance, never null
     */
    public static DbVendorPlugin findBestPluginForDatabase(String databaseName) {
        String name = databaseName == null ? "" : databaseName.toLowerCase(Locale.ROOT);
        if (name.contains("mysql") || name.contains("mariadb")) {
            return new MySqlPlugin();
        }
        if (name.contains("oracle")) {
            return new Oracle9iPlugin();
        }
        if (name.contains("sql server") || name.contains("sqlserver") || name.contains("mssql")) {
            return new SqlServerPlugin();
        }
        return new BaseDbPlugin();
    }
}
