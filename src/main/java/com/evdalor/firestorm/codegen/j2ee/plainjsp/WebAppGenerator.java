package com.evdalor.firestorm.codegen.j2ee.plainjsp;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Generates a complete sample web application.
 * Uses a hard-coded servlet/Jsp implementation.
 *
 */
public class WebAppGenerator
{
  protected static final Logger logger =
    Logger.getLogger( WebAppGenerator.class );

  /**
   * Project to generate code for.
   */
  protected Project project;

  /**
   * FireStorm database.
   */
  protected Database db;
  
  /**
   * Options for this generation run.
   */
  protected J2eeProviderOptions options;
  
  /**
   * Directory to write servlet code.
   */
  protected File srcDir;
  
  /**
   * Directory to write Jsp files.
   */
  protected File webDir;

  FireStormConfig config;
  ProgressListener pl;

  /**
   * The database is read from the project once, here, so project must be non-null.
   */
  public WebAppGenerator(
    FireStormConfig config,
    Project project,
    J2eeProviderOptions options,
    File srcDir,
    File webDir,
    ProgressListener pl )
  {
    this.config = config;
    this.project = project;
    this.db = project.getDatabase();
    this.options = options;
    this.srcDir = srcDir;
    this.webDir = webDir;
    this.pl = pl;
  }
  
  /**
   * Servlet and action classes go to srcDir and pages go to webDir; web.xml goes under
   * webDir/WEB-INF.
   */
  public void generate() throws IOException
  {
    // servlet to dispatch all service requests
    GenControllerServlet.generate( config, options, srcDir, db );

    // servlet action to handle each related 'action' for an entity
    new GenWebAction().generate( config, options, srcDir, db );

    // generate navigation jsp with database & project info
    GenNavJsp.generate( webDir, project );

    // tables without primary keys are skipped, views are not
    TableDao[] table = GenControllerServlet.getDaoList( db );
    // Uses the same getDaoList as the controller servlet generator, so pages exist exactly for the
    // entities the controller handles.
    for( int i=0; i<table.length; i++ )
    {
      // jsp page for entity, with entity specific navigation
      GenEntityJsp.generate( webDir, table[i], options );

      // each table will have zero or more finder methods
      TableDaoFinder[] finder = table[i].getFinderList();
      for( int j=0; j<finder.length; j++ )
      {
        // An unsupported finder is skipped with a warning instead of stopping the run; the entity
        // page was already written above.
        if( !GenControllerServlet.isSupported( finder[j], options ) )
        {
          logger.warn( "Not generating web pages for finder '"
            + finder[j].getName() + "'" );
          continue;
        }

        // form to dynamically execute finder method
        GenEntityFinderJsp.generate( webDir, table[i], finder[j] );

        // jsp page to handle finder result
        GenEntityFinderResultJsp.generate( webDir, table[i], finder[j], options );

        // small servlet action to handle finder result
        GenEntityFinderWebAction.generate( srcDir, table[i], finder[j], options );
      }
      
    }

    // homepage with navigation shortcut to all entities
    GenIndexJsp.generate( webDir, project );

    // default stylesheet
    GenCss.generate( webDir );

    // deployment descriptor
    File webInfDir = new File( webDir, "WEB-INF" );
    if( !webInfDir.exists() )
    {
      // mkdir creates only WEB-INF itself, not any missing parent directories of webDir.
      webInfDir.mkdir();
    }
    GenWebXml.generate( project, new File( webInfDir, "web.xml" ), options );
  }


}
