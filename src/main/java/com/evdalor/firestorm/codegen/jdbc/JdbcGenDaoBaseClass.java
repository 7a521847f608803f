package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.dao.GenerateFromTemplate;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is responsible for generating the DAO base class
 * from a template file.
 */
public class JdbcGenDaoBaseClass extends GenerateFromTemplate
{

  /**
   * Reads the base DAO template, replaces the package token,
   * and writes the file out to disk.
   */
  public void generate( File src, String servicePackageName, Project project, FireStormConfig fsConf, String folderName )
  {
    // The template is read from FireStorm home under templates/jdbc/<folderName>/<base class
    // name>.java.
    try
    {
      String className = DaoNaming.getDaoBaseClassName();

      File fsHome = FireStormConfigHelper.getFireStormHome();
      String templateDir = "templates/jdbc";
      File templateFile = new File(fsHome,templateDir+"/"+folderName+"/"+className+".java");
      // A missing template stops generation, since the generated DAOs depend on this base class.
      if ( ! templateFile.exists() )
      {
        throw new RuntimeException("Could not locate template file "+templateFile.getAbsolutePath());
      }

      Map tokenMap = new HashMap();
      // Only the @package@ token is replaced. Any other token in the template is written out
      // unchanged.
      tokenMap.put("@package@", servicePackageName);

      tokenReplaceJavaFile( src, servicePackageName, templateFile, tokenMap, className, true );
    }
    catch ( IOException ioe )
    {
      // Rethrown unchecked because generate declares no checked exceptions.
      throw new RuntimeException(ioe.getMessage());
    }
  }


}
