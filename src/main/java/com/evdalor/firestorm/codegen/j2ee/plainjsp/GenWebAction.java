/*
 * Writes the WebAction base class by token replacement in a template file rather than building it
 * in code.
 */
package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.firestorm.codegen.dao.GenerateFromTemplate;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.project.dom.Database;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GenWebAction extends GenerateFromTemplate {

    public void generate(FireStormConfig config,
                         J2eeProviderOptions options,
                         File webSrcDir,
                         Database db) throws IOException {
        // The template is resolved under templates/j2ee/web inside the home directory that the
        // config helper returns.
        File fsHome = FireStormConfigHelper.getFireStormHome();

        String templateDir = "templates/j2ee/web";
        File templateFile = new File( fsHome, templateDir + "/WebAction.java" );
        // A missing template fails at once, reporting its absolute path, before any output is
        // written.
        if ( !templateFile.exists() ) {
            throw new RuntimeException( "Could not locate template file " + templateFile.getAbsolutePath() );
        }

        Map tokenMap = new HashMap();
        String packageName = options.getRootPackageName() + ".servlet";
        // @package@ becomes the .servlet package, the same package as WebController; the generated
        // action classes import it with .servlet.*.
        tokenMap.put( "@package@", packageName );
        tokenReplaceJavaFile( webSrcDir, packageName, templateFile, tokenMap, "WebAction", true );
    }
}
