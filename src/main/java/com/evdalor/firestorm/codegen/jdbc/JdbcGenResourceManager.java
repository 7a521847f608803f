package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.codegen.dao.GenerateFromTemplate;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Class that generates the ResourceManager class from a template.
 */
public class JdbcGenResourceManager extends GenerateFromTemplate {

    // ===================================================================    

    /**
     * Generates the ResourceManager class
     *
     * @param src the src directory that will contain the generated java
     * @param servicePackageName the package that contains the java classes
     * @param project the project
     * @param options J2SE code generation preferences
     * @param fsConf  the FireStorm configuration
     * @param isJ2eeMode true for J2EE, false for J2SE
     * @param jndiFormat the JNDI prefix
     * @param dsName the data source name
     */
    public void generate(  File src, String servicePackageName, Project project, J2seProviderOptions options, FireStormConfig fsConf, boolean isJ2eeMode, String jndiFormat, String dsName ) {
        try {
            String className = "ResourceManager";

            // Get the template we're using
            File fsHome = FireStormConfigHelper.getFireStormHome();
            // J2EE mode and J2SE mode use different template directories under the FireStorm home.
            String templateDir = isJ2eeMode ? "templates/j2ee" : "templates/jdbc";
            File templateFile = new File( fsHome, templateDir + "/" + className + ".java" );

            // A missing template fails here, before any tokens are built or files are written.
            if( !templateFile.exists() ){
                // the template doesn't exist, throw an exception
                throw new RuntimeException("Could not locate template file "+templateFile.getAbsolutePath());
            }

            // Set up our token map
            Map tokenMap = new HashMap();
            tokenMap.put("@jndi.prefix@",jndiFormat);
            tokenMap.put("@ds.name@",dsName);
            tokenMap.put("@package@", servicePackageName);

            // Defaults are set before the option lookups. If a getter below throws, every token
            // still has a replacement, and any tokens already set keep their new values.
            tokenMap.put("@jdbc.user@","\"\"");
            tokenMap.put("@jdbc.password@","\"\"");
            tokenMap.put("@jdbc.driver@","");
            tokenMap.put("@jdbc.url@","");

            try{
                tokenMap.put("@jdbc.driver@",options.getJdbcDriver());
                tokenMap.put("@jdbc.url@",options.getJdbcUrl());
                // User and password are emitted as Java source. A value such as app becomes the
                // literal "app", and null becomes the bare keyword null.
                tokenMap.put("@jdbc.user@",options.getJdbcUser()==null?"null":"\""+options.getJdbcUser()+"\"");
                tokenMap.put("@jdbc.password@",options.getJdbcPassword()==null?"null":"\""+options.getJdbcPassword()+"\"");
            }
            catch( Exception e ){
                // Failures in the option getters are only logged, by exception class name, and
                // generation continues with whatever tokens are set.
                LogHelper.getDefaultLogger().info( "Warning! Error during token replacement for ResourceManager.java - " + e.getClass().getName() );
            }

            //
            // generate ResourceManager
            //
            // Generate the java class file from the template; an existing
            // ResourceManager is only overwritten if the options allow it
            tokenReplaceJavaFile(src, servicePackageName, templateFile, tokenMap, "ResourceManager", options.isOverwriteResourceManager());
            }
        catch( IOException ioe ){
            // The IOException is rethrown unchecked, carrying only its message.
            throw new RuntimeException( ioe.getMessage() );
        }
    }
}
