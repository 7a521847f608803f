/*
 * Checks that DbVendorCatalog.findBestPluginForDatabase maps a database product name to a vendor
 * plugin regardless of case. A second product name and an abbreviation can share one plugin, and
 * an unlisted vendor or null gets the generic BaseDbPlugin.
 */
package com.evdalor.firestorm.api.database;

import static org.junit.Assert.assertEquals;

import com.evdalor.firestorm.dbvendor.BaseDbPlugin;
import com.evdalor.firestorm.dbvendor.MySqlPlugin;
import com.evdalor.firestorm.dbvendor.Oracle9iPlugin;
import com.evdalor.firestorm.dbvendor.SqlServerPlugin;

import org.junit.Test;

public class DbVendorCatalogTest {

    @Test
    public void matchesVendorNamesCaseInsensitivelyAndFallsBackToGeneric() {
        assertEquals(MySqlPlugin.class, DbVendorCatalog.findBestPluginForDatabase("MySQL").getClass());
        assertEquals(MySqlPlugin.class, DbVendorCatalog.findBestPluginForDatabase("MariaDB 10.11").getClass());
        assertEquals(Oracle9iPlugin.class, DbVendorCatalog.findBestPluginForDatabase("ORACLE 9i").getClass());
        assertEquals(SqlServerPlugin.class, DbVendorCatalog.findBestPluginForDatabase("Microsoft SQL Server").getClass());
        assertEquals(SqlServerPlugin.class, DbVendorCatalog.findBestPluginForDatabase("mssql").getClass());
        // No vendor matches, so the generic base plugin comes back instead of null.
        assertEquals(BaseDbPlugin.class, DbVendorCatalog.findBestPluginForDatabase("PostgreSQL").getClass());
        assertEquals(BaseDbPlugin.class, DbVendorCatalog.findBestPluginForDatabase(null).getClass());
    }
}
