/*
 * Spring code-generation provider that supplies its id, default options, options persistence and
 * wizard. In generateCode it drives the table, view and custom DAO generators, writes each
 * produced class under src/main/java of the output directory, and then writes build scripts, the
 * dao-beans.xml bean configuration and optionally a web application. The FireStorm configuration
 * given to setConfig is kept in a field and passed to the DaoBase generator, the Ant script and
 * the POM, so it should be set before generating. Options objects are cast to
 * SpringProviderOptions throughout.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.common.xmlparser.Element;
import com.evdalor.common.xmlparser.XmlParser;
import com.evdalor.common.xmlparser.XmlParserException;
import com.evdalor.common.xmlparser.XmlParserFactory;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.FireStormCmdLineError;
import com.evdalor.firestorm.api.codegen.Provider;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.database.DbVendorCatalog;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.CodeGenUtil;
import com.evdalor.firestorm.codegen.common.CommonProvider;
import com.evdalor.firestorm.codegen.dao.GenCustomDto;
import com.evdalor.firestorm.codegen.dao.GenDaoBaseException;
import com.evdalor.firestorm.codegen.dao.GenDaoException;
import com.evdalor.firestorm.codegen.dao.GenTableDto;
import com.evdalor.firestorm.codegen.dao.GenTablePk;
import com.evdalor.firestorm.codegen.jdbc.JdbcGenDaoBaseClass;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.dbvendor.SqlServerPlugin;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.io.SourceWriter;
import com.evdalor.swing.Wizard;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class SpringProvider extends CommonProvider implements Provider {

    private static final Logger logger = Logger.getLogger(SpringProvider.class);

    /**
     * Null until setConfig is called. It is read only during code generation.
     */
    private FireStormConfig config;

    /**
     * Stores the FireStorm/DAO static configuration DOM for later use.
     *
     * @param config the FireStorm/DAO static configuration DOM object.
     */
    @Override
    public void setConfig( FireStormConfig config ) {
        this.config = config;
    }
    
    public String getProviderId() {
        return "spring";
    }

    public String getDescription() {
        return "Spring";
    }

    public ProviderOptions getDefaultOptions(Project project) {
        SpringProviderOptions options = new SpringProviderOptions();
        // A relative path, so it resolves against the working directory of the running process.
        options.setOutputFile( new File("spring-gen") );
        return options;
    }

    @Override
    public void readCmdLineOptions(String arg[], ProviderOptions _options ) throws FireStormCmdLineError {
        super.readCmdLineOptions(arg,_options); // nothing extra for now
    }

    @Override
    public void readOptions( Map map, ProviderOptions _options ) {
        // Common options are read first. The two keys below are applied on top of them.
        super.readOptions(map,_options);
        SpringProviderOptions options = (SpringProviderOptions)_options;

        // A flag changes only when its key is present, and only "true" in any letter case turns it
        // on. For example "TRUE" gives true, "yes" or "1" give false, and an absent key keeps the
        // current value (true by default).
        String strGenerateAnt = (String)map.get("generate.ant.script");
        if (strGenerateAnt!=null) options.setGenerateAntBuildScript(strGenerateAnt.equalsIgnoreCase("true"));

        String strGenerateMaven= (String)map.get("generate.maven.script");
        if (strGenerateMaven!=null) options.setGenerateMavenBuildScript(strGenerateMaven.equalsIgnoreCase("true"));
    }

    @Override
    public void writeOptions( Map map, ProviderOptions _options ) {
        SpringProviderOptions options = (SpringProviderOptions)_options;
        super.writeOptions( map, options );

        // Values are written as the strings "true" or "false", which readOptions reads back
        // unchanged.
        map.put("generate.ant.script",options.isGenerateAntBuildScript()?"true":"false");
        map.put("generate.maven.script",options.isGenerateMavenBuildScript()?"true":"false");
    }

    public boolean validateSetup(Studio studio, Project project, ProviderOptions options ) {
        // Performs no checks, so generation is never blocked at this stage.
        return true;
    }

    public com.evdalor.swing.Wizard getWizard(Studio studio, Project project, ProviderOptions options ) {
        // The wizard edits the same options object that is passed in, so that object must be a
        // SpringProviderOptions.
        return new SpringProviderWizard(studio,project, (SpringProviderOptions)options);
    }

    public void generateCode( Project project, ProviderOptions options, ProgressListener listener )
            throws CodeGenException, IOException {

        listener.message("Generating Spring DAO Tier");
        try {
            SpringProviderOptions springOptions = (SpringProviderOptions)options;

            // Everything is generated below this directory: sources in src/main/java, resources in
            // src/main/resources, and build.xml and pom.xml at its top.
            File baseDir = springOptions.getOutputFile();
            File srcDir = new File( baseDir, "src/main/java" );
            // Only src/main/java is cleared. The directory is recreated just below, while
            // resources and build files are overwritten one by one.
            if ( springOptions.isDeleteFiles() ) {
                CodeGenUtil.deleteFiles( srcDir );
            }
            if (!srcDir.exists()) srcDir.mkdirs();
            SourceWriter w = SourceWriterFactory.getSourceWriter();

            Database db = project.getDatabase();

            String platform = db.getTargetDbVendor();
            // The vendor plugin decides both the table generator subclass and, further down, the
            // DaoBase template folder.
            DbVendorPlugin dbPlugin = DbVendorCatalog.findBestPluginForDatabase(platform);

            SpringTableGenerator tableGenerator = null;
            // SqlServerPlugin gets its own generator subclass, and every other vendor gets the
            // default one. The same generator instance serves both the table loop and the view
            // loop.
            if (dbPlugin instanceof SqlServerPlugin) {
                tableGenerator = new SpringTableGeneratorSQLServer();
            } else {
                tableGenerator = new SpringTableGenerator();
            }

//--- Base classes
            JClass baseException = GenDaoBaseException.generate( springOptions );
            w.writeSource( srcDir, baseException );

//--- Tables
            for ( TableDao table : db.getTableList() ) {
                listener.message("Generating " + table.getJavaName() + " DAO");

                // generate source code entities
                JClass exception = GenDaoException.generate( table, springOptions );
                JClass dto = GenTableDto.generate( db, table, springOptions );
                JClass pk = GenTablePk.generate( table, springOptions );
                // The boolean argument selects which of the two classes is produced: false for the
                // one kept as iface, true for the one kept as impl.
                JClass iface = tableGenerator.generate( dbPlugin, db, table, false, springOptions );
                JClass impl = tableGenerator.generate( dbPlugin, db, table, true, springOptions );

                // optional factory class
                if (springOptions.getFactoryType() == SpringProviderOptions.FactoryType.MULTIPLE) {
                    SpringTableFactoryGenerator factoryGenerator = new SpringTableFactoryGenerator();
                    JClass factory = factoryGenerator.generate( table, springOptions );
                    w.writeSource( srcDir, factory );
                }

                w.writeSource( srcDir, exception );
                w.writeSource( srcDir, dto );
                w.writeSource( srcDir, pk );
                w.writeSource( srcDir, iface );
                w.writeSource( srcDir, impl );

                // example application using generated table dao
                if (springOptions.isGenerateExamples()) {
                    JClass sample = new SpringExampleGenerator().generate( table, springOptions );
                    w.writeSource( srcDir, sample );
                }
            }

//--- Views
            for ( ViewDao table : db.getViewList() ) {
                listener.message("Generating " + table.getJavaName() + " DAO");

                // generate source code entities
                JClass exception = GenDaoException.generate( table, springOptions );
                JClass dto = GenTableDto.generate( db, table, springOptions );
                JClass pk = GenTablePk.generate( table, springOptions );
                JClass iface = tableGenerator.generate( dbPlugin, db, table, false, springOptions );
                JClass impl = tableGenerator.generate( dbPlugin, db, table, true, springOptions );

                // optional factory class
                if (springOptions.getFactoryType() == SpringProviderOptions.FactoryType.MULTIPLE) {
                    SpringTableFactoryGenerator factoryGenerator = new SpringTableFactoryGenerator();
                    JClass factory = factoryGenerator.generate( table, springOptions );
                    w.writeSource( srcDir, factory );
                }

                w.writeSource( srcDir, exception );
                w.writeSource( srcDir, dto );
                w.writeSource( srcDir, pk );
                w.writeSource( srcDir, iface );
                w.writeSource( srcDir, impl );
            }

//---CustomDao
            SpringCustomDaoGenerator customGen = new SpringCustomDaoGenerator();
            for ( CustomDao custom : db.getCustomList() ) {
                listener.message("Generating " + custom.getJavaName() + " DAO");

                // generate source code entities
                JClass exception = GenDaoException.generate( custom, springOptions );
                JClass dto = GenCustomDto.generate( custom, springOptions );
                JClass iface = customGen.generate( dbPlugin, db, custom, false, springOptions );
                JClass impl = customGen.generate( dbPlugin, db, custom, true, springOptions );

                w.writeSource( srcDir, exception );
                w.writeSource( srcDir, dto );
                w.writeSource( srcDir, iface );
                w.writeSource( srcDir, impl );
            }

//--- DaoFactory
            if (springOptions.getFactoryType()==SpringProviderOptions.FactoryType.SINGLE) {
                listener.message("Generating DAO Factory");
                SpringSingleFactoryGenerator factoryGenerator = new SpringSingleFactoryGenerator();
                JClass factory = factoryGenerator.generate( db.getTableAndViewList(), springOptions );
                w.writeSource( srcDir, factory );
            }

//--- Generate DaoBase
            new JdbcGenDaoBaseClass().generate(
                    srcDir,springOptions.getDaoImplPackageName(),project,config,dbPlugin.getDaoTemplateFolderName());

//--- Generate Ant script
            if ( springOptions.isGenerateAntBuildScript() ) {
                listener.message("Generating Ant build.xml");
                generateAntScript(project,springOptions,baseDir,config);
            }

//--- Generate Maven POM file
            if ( springOptions.isGenerateMavenBuildScript() ) {
                listener.message("Generating Maven2 pom.xml");
                // Receives the original options reference, which is the same object as
                // springOptions.
                new SpringPomGenerator().generateMavenPom(project,options,baseDir,config);
            }

//--- Generated Spring configuration file
            listener.message("Generating DAO Spring Configuration (dao-beans.xml)");
            File resDir = new File( baseDir, "src/main/resources");
            if (!resDir.exists()) resDir.mkdirs();
            SpringConfigGenerator configGen = new SpringConfigGenerator();
            configGen.generateBeanConfig( project, springOptions, resDir, config );

            // The webapp generator receives the listener too, so it can report its own progress
            // messages.
            if ( springOptions.isGenerateWebapp() ) {
                new SpringWebappGenerator().generate( baseDir, project, springOptions, listener );
            }

//--- Done
            listener.complete();
        }
        catch ( Exception e ) {
            // Any exception, including the declared IOException and CodeGenException, is logged
            // and reported through listener.failed and is not rethrown, so callers learn of a
            // failure only through the listener.
            logger.error("Code generation failed",e);
            listener.failed(e.getMessage());
        }
    }

    /**
     * Does nothing after generation completes.
     */
    public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds) {
        
    }

    /**
     * Writes build.xml with a single default target "build" made of mkdir, javac, jar and war
     * tasks. Ant runs them in document order, so the classes directory exists before javac writes
     * to it, and the jar exists before war packs it. config must be non-null.
     */
    public void generateAntScript( Project project, SpringProviderOptions options, File baseDir, FireStormConfig config )
                    throws IOException, XmlParserException {
        XmlParser parser = XmlParserFactory.createUsingJdom();

        Element root = parser.createElement("project");
        root.setAttribute("default","build");

        Element build = root.createElement("target");
        build.setAttribute("name","build");

        Element mkdir = build.createElement("mkdir");
        mkdir.setAttribute("dir","classes");

        Element compile = build.createElement("javac");
        compile.setAttribute("srcdir","src/main/java");
        compile.setAttribute("destdir","classes");
        // The log4j and JDBC jars are added whenever they are configured. Unlike the POM, there is
        // no driver-name check and no existence check here.
        if (config.getLog4jJar()!=null) {
            addAntClasspath( compile, config.getLog4jJar() );
        }
        if (config.getOracleJdbcJar()!=null) {
            addAntClasspath( compile, config.getOracleJdbcJar() );
        }

        // spring.jar and servlet-api.jar are taken from the jars folder of the FireStorm home and
        // written as absolute paths, so the script depends on that installation.
        File fsHome = FireStormConfigHelper.getFireStormHome();
        File jars = new File(fsHome,"jars");
        File springJar = new File(jars,"spring.jar");
        addAntClasspath( compile, springJar );
        File servletJar = new File(jars,"servlet-api.jar");
        addAntClasspath( compile, servletJar );

        Element jar = build.createElement("jar");
        // The app name drives both artifact names; for example "shop" gives shop.jar and shop.war.
        jar.setAttribute("jarfile",options.getAppName()+".jar");
        jar.setAttribute("basedir","classes");

        Element war = build.createElement("war");
        war.setAttribute("warfile",options.getAppName()+".war");
        war.setAttribute("basedir","src/main/webapp");
        war.setAttribute("webxml","src/main/webapp/WEB-INF/web.xml");
        // The war gets two lib entries: the application jar by a path relative to the script, and
        // spring.jar by an absolute path. servlet-api.jar is used only on the compile classpath.
        Element warLib = war.createElement("lib");
        warLib.setAttribute("file",options.getAppName()+".jar");
        warLib = war.createElement("lib");
        warLib.setAttribute("file",springJar.getAbsolutePath());

        parser.write(root,new File(baseDir,"build.xml"));
    }
     /**
      * Each call adds a separate classpath child to the javac element, holding a single absolute
      * jar path.
      */
     private void addAntClasspath( Element compile, File jarFile ) {
        Element cp = compile.createElement("classpath");
        cp.setAttribute("path",jarFile.getAbsolutePath());
    }

}
