/*
 * Produces the HibernateUtil Java class by copying a template from the FireStorm home directory
 * and replacing @...@ tokens. The tokens are the package, the dialect from the database vendor
 * plugin and the JDBC connection settings from the options. The token map is filled with defaults
 * first and then overwritten from the options, and the result goes to tokenReplaceJavaFile in the
 * GenerateFromTemplate base.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.dao.GenerateFromTemplate;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GenHibernateUtil extends GenerateFromTemplate
{
    public void generate(File srcDir, String packageName, boolean overwrite, HibernateProviderOptions options, DbVendorPlugin dbPlugin) throws IOException
    {
        File fsHome = FireStormConfigHelper.getFireStormHome();

        // locate the Hibernate 3 template
        String templateDir = "templates/hibernate";
        templateDir += "/v3";
        String className = "HibernateUtil";
        // The template path is home/templates/hibernate/v3/HibernateUtil.java; a missing file
        // stops generation with a RuntimeException that carries the absolute path.
        File templateFile = new File(fsHome, templateDir + "/" + className + ".java");

        if (!templateFile.exists())
        {
            throw new RuntimeException("Could not locate template file " + templateFile.getAbsolutePath());
        }

        // build map of tokens to be replaced in pattern
        Map map = new HashMap();
        map.put("@package@", packageName);
        map.put("@dialect@", dbPlugin.getHibernateDialect());
        // The defaults keep every token mapped even if reading the options fails below.
        map.put("@jdbc.user@", "\"\"");
        map.put("@jdbc.password@", "\"\"");
        map.put("@jdbc.driver@", "null");
        map.put("@jdbc.url@", "null");

        // set jdbc properties from the options if possible
        try
        {
            // Each value is inserted as Java source: a non-null value is wrapped in double quotes
            // to make a string literal, and null becomes the literal null. Example: the url jdbc:x
            // gives "jdbc:x", and a null user replaces the empty-string default with null.
            map.put("@jdbc.driver@", options.getJdbcDriver() == null ? "null" : "\"" + options.getJdbcDriver() + "\"");
            map.put("@jdbc.url@", options.getJdbcUrl() == null ? "null" : "\"" + options.getJdbcUrl() + "\"");
            map.put("@jdbc.user@", options.getJdbcUser() == null ? "null" : "\"" + options.getJdbcUser() + "\"");
            map.put("@jdbc.password@", options.getJdbcPassword() == null ? "null" : "\"" + options.getJdbcPassword() + "\"");
        }
        catch (Exception e)
        {
            // If reading fails, entries already put keep their new values, the rest keep their
            // defaults, and generation goes on.
            LogHelper.getDefaultLogger().info("Warning! Error during token replacement for ResourceManager.java - " + e.getClass().getName());
        }

        tokenReplaceJavaFile(srcDir, packageName, templateFile, map, "HibernateUtil", overwrite);
    }
}
