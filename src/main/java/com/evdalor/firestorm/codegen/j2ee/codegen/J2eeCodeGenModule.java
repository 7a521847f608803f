/*
 * Generates a J2EE application under the output directory chosen in the options. It first clears
 * and prepares the output subdirectories. It then builds a data-access layer for the selected DAO
 * strategy (JDBC, CMP entity beans or Hibernate) and writes session bean home, remote,
 * implementation and delegate classes for tables, views and custom DAOs. After that come an
 * optional Struts or plain JSP front end, Axis web service files, ejb-jar.xml, application.xml, an
 * Ant build script and any vendor-specific descriptors. One SourceWriter and one file header are
 * shared by every bean written, and the progress listener is reset at the start and completed at
 * the end.
 */
package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.common.progress.ProgressListener;
import com.evdalor.common.xmlparser.XmlParserException;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.database.DbVendorCatalog;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.common.CodeGenUtil;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.hibernate.HibernateCodeGenModule;
import com.evdalor.firestorm.codegen.hibernate.HibernateProviderOptions;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.codegen.j2ee.axis.GenAxisWebServices;
import com.evdalor.firestorm.codegen.j2ee.cmp.CmpCodeGenModule;
import com.evdalor.firestorm.codegen.j2ee.plainjsp.WebAppGenerator;
import com.evdalor.firestorm.codegen.j2ee.struts.StrutsGenerator;
import com.evdalor.firestorm.codegen.j2ee.vendor.GenVendorSpecificDD;
import com.evdalor.firestorm.codegen.j2ee.vendor.VendorCmpDDGenFactory;
import com.evdalor.firestorm.codegen.jdbc.J2seProvider;
import com.evdalor.firestorm.codegen.jdbc.J2seProviderOptions;
import com.evdalor.firestorm.codegen.jdbc.JdbcCodeGenModule;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.io.SourceWriter;

import java.io.File;
import java.io.IOException;

/** Generates all J2EE artifacts including classes, sources, build scripts and deployment descriptors.
 */
public class J2eeCodeGenModule {

    public J2eeCodeGenModule() {
    }

    /** Main entrypoint into the J2EE code generator. */
    public void generate(FireStormConfig _config, Project project, J2eeProviderOptions options, ProgressListener pl)
                        throws IOException, XmlParserException, CodeGenException {
        // The output file from the options is the root directory, and the src, jsp, hbm, conf and
        // webapp folders are all resolved under it.
        File outDir = options.getOutputFile();

        LogHelper.getDefaultLogger().info( "Generating J2EE code to " + outDir.getAbsolutePath() );

        // The header is fetched once and passed to every writeSource call, so all generated
        // session bean sources carry the same header lines.
        String[] fileHeader = DaoCodeGenHelper.getSourceFileHeader();
        pl.reset();
        pl.message(  "Generating J2EE code"  );

        Database db = project.getDatabase();

        File srcDir = new File( outDir,  "src" );
        File jspDir = new File( outDir,  "jsp" );
        File hbmDir = new File( outDir,  "hbm" );
        File confDir = new File( outDir, J2eeConst.CONF_DIR );
        File webAppDir = new File( outDir, "webapp" );

        // remove previously generated files
        if (options.isDeleteFiles()) {
            // Deletion runs before any generator, so a regeneration starts from empty folders;
            // conf is emptied here and recreated just below.
            CodeGenUtil.deleteFiles(confDir);
            CodeGenUtil.deleteFiles(srcDir);
            CodeGenUtil.deleteFiles(hbmDir);
            CodeGenUtil.deleteFiles(jspDir);
            CodeGenUtil.deleteFiles(webAppDir);
        }

        // conf must exist before the end of this method, because ejb-jar.xml is written straight
        // into it.
        if (!confDir.exists()) {
            confDir.mkdirs();
        }

        SourceWriter w = SourceWriterFactory.getSourceWriter();

        // Under CMP, table DAOs are left out of the JDBC pass (genTables is false) and
        // CmpCodeGenModule generates entity beans instead; views, procedures and custom DAOs still
        // come from JDBC under both strategies.
        if (options.getDaoStrategy() == J2eeProviderOptions.DAO_JDBC) {
            // generate jdbc and session bean version of code
            generateJdbc(
                    project,
                    true,
                    true,
                    true,
                    true,
                    options.isJ2eeResourceManager(),
                    options,
                    _config,
                    pl);

        } else if (options.getDaoStrategy() == J2eeProviderOptions.DAO_CMP) {
            // generate jdbc, cmp and session bean version of code
            generateJdbc(
                    project,
                    false,
                    true,
                    true,
                    true,
                    options.isJ2eeResourceManager(),
                    options,
                    _config,
                    pl);

            // generate cmp entity beans
            (new CmpCodeGenModule()).generate(_config, project, options, pl);

        } else if (options.getDaoStrategy() == J2eeProviderOptions.DAO_HIBERNATE) {
            // create the hibernateOptions
            HibernateProviderOptions hpo = new HibernateProviderOptions();
            // The J2EE options are copied field by field into a new Hibernate options object; any
            // setting not copied here keeps the HibernateProviderOptions default.
            hpo.setOutputFile( options.getOutputFile() );
            hpo.setJdbcDriver( options.getJdbcDriver() );
            hpo.setJdbcUrl( options.getJdbcUrl() );
            hpo.setJdbcUser( options.getJdbcUser() );
            hpo.setJdbcPassword( options.getJdbcPassword() );
            hpo.setRootPackageName( options.getRootPackageName() );
            hpo.setAppName( options.getAppName() );
            hpo.setDeleteFiles( options.isDeleteFiles() );
            hpo.setLogging( options.getLogging() );
            hpo.setUseSchemaName( options.isUseSchemaName() );
            hpo.setOverwriteResourceManager( options.isOverwriteResourceManager() );
            HibernateCodeGenModule.generate(project, options, hpo, pl, _config, true);

        } else {
            // An unknown strategy aborts before any session bean or descriptor is written, but
            // files may already have been deleted above.
            throw new IllegalStateException( "Invalid strategy '" + options.getDaoStrategy() + "'" );
        }

        // create conf directory
        File webConfDir = new File( webAppDir, J2eeConst.CONF_DIR );
        // webapp/conf is created before the front-end generators run; the build script's WAR
        // target refers to webapp/conf/jboss-web.xml in this folder.
        if (!webConfDir.exists()) {
            webConfDir.mkdirs();
        }

        TableDao[] dao = db.getTableList();
        for (int i=0; i<dao.length; i++) {
            // don't generate session bean if not a table-backed entity
            if ((options.getDaoStrategy() == J2eeProviderOptions.DAO_CMP || options.getDaoStrategy() == J2eeProviderOptions.DAO_HIBERNATE) && !dao[i].hasPrimaryKey()) {
                continue;
            }

            pl.message( "Generating J2EE code for " + dao[i].getJavaName() );
            pl.progress( i, dao.length );
            generateTableDao(db, dao[i], w, fileHeader, srcDir, options, pl);
        }

        // Views get session beans only under JDBC; under the other strategies this loop runs but
        // writes nothing. The progress counter restarts at 0 against the view count.
        dao = db.getViewList();
        for (int i=0; i<dao.length; i++) {
            if (options.getDaoStrategy() == J2eeProviderOptions.DAO_JDBC) {
                pl.message( "Generating J2EE code for " + dao[i].getJavaName() );
                pl.progress( i, dao.length );
                generateTableDao(db, dao[i], w, fileHeader, srcDir, options, pl);
            }
        }

        // Custom DAOs get session beans under every strategy, and no progress is reported for
        // them.
        CustomDao[] custom = db.getCustomList();
        for (int i=0; i<custom.length; i++) {
            generateCustomDao(custom[i], w, fileHeader, srcDir, options, pl);
        }

        // generate struts configuration
        if (options.isGenerateStruts()) {
            // Struts takes precedence: if both flags are set, only the Struts front end is
            // generated, although the build script adds a WAR target for either flag.
            StrutsGenerator g = new StrutsGenerator(project, options, srcDir, webAppDir, pl);
            g.generate();
        // generate plain jsp
        } else if (options.isGeneratePlainJsp()) {
            WebAppGenerator webGen = new WebAppGenerator(_config, project, options, srcDir, webAppDir, pl);
            webGen.generate();
        }

        // Only the Axis strategy has a case here; any other value produces no web service files.
        switch (options.getWebServiceStrategy()) {
            case J2eeProviderOptions.WEB_SERVICES_AXIS:
                // generate axis server-config.wsdd
                GenAxisWebServices.generateWsdd( project, options );

                // generate build script
                GenAxisWebServices.generateBuildScript(_config, project, options);
                break;
        }

        // Entity bean descriptors go into ejb-jar.xml only under CMP, the only strategy that
        // generated entity beans above.
        boolean genEntityBeanDescriptor = (options.getDaoStrategy() == J2eeProviderOptions.DAO_CMP);
        GenEjbJarDD.generate(project, options, genEntityBeanDescriptor, new File(confDir, "ejb-jar.xml"));
        // application.xml sits at the output root, where the build script's EAR target expects it
        // as appxml.
        GenApplicationDD.generate(project, options, options.getAppName(), new File(outDir, "application.xml"));
        J2eeGenBuildScript.generateBuildScript(_config, project, options, options.getAppName(), outDir);

        // The factory may return null, in which case no vendor descriptor is written and no
        // database plugin is looked up.
        GenVendorSpecificDD ddGen = VendorCmpDDGenFactory.getDescriptorGenerator(options);
        if (ddGen != null) {
            DbVendorPlugin dbPlugin = DbVendorCatalog.findBestPluginForDatabase(db.getTargetDbVendor());
            ddGen.generate(project, options, dbPlugin);
        }

        pl.complete();
    }

    /**
     * Writes four classes for one table or view in this order: home, remote interface,
     * implementation and delegate. It does this only when the target platform supports session
     * beans and the options ask for them; otherwise it writes nothing. The platform is looked up
     * again on each call.
     */
    protected void generateTableDao(Database db, TableDao dao, SourceWriter w, String[] fileHeader, File srcDir, J2eeProviderOptions options, ProgressListener pl) throws CodeGenException, IOException {
        JClass c = null;

        J2eePlatformConfig platform = J2eePlatformCatalog.getPlugin( options.getTargetPlatform() );

        // write session beans
        if (platform.isSupportsSessionBeans() && options.isGenerateSessionBeans()) {
            // generate session bean home
            c = GenSessionBeanHome.generate(dao, options);
            // Each class is written under srcDir with the shared header, and the variable c is
            // reused for the next class.
            w.writeSource( srcDir, c, fileHeader );

            // generate session bean remote
            c = (new GenTableDaoSessionBean(db, dao, options)).generate(false);
            w.writeSource( srcDir, c, fileHeader );

            // generate session bean implementation class
            c = (new GenTableDaoSessionBean(db, dao, options)).generate(true);
            w.writeSource( srcDir, c, fileHeader );

            // generate session bean delegate class
            c = GenTableDaoDelegate.generate(dao, options);
            w.writeSource( srcDir, c, fileHeader );
        }
    }

    /**
     * Mirrors generateTableDao for custom DAOs, writing the same four kinds of class in the same
     * order and under the same platform and option check. Unlike the table version, the bean
     * generator here is not given the Database.
     */
    protected void generateCustomDao(CustomDao dao, SourceWriter w, String[] fileHeader, File srcDir, J2eeProviderOptions options, ProgressListener pl) throws IOException, CodeGenException {
        JClass c = null;

        J2eePlatformConfig platform = J2eePlatformCatalog.getPlugin( options.getTargetPlatform() );

        // write session beans
        if (platform.isSupportsSessionBeans() && options.isGenerateSessionBeans()) {
            // generate session bean home
            c = GenSessionBeanHome.generate(dao, options);
            w.writeSource( srcDir, c, fileHeader );

            // generate session bean remote
            c = (new GenCustomDaoSessionBean(dao, options)).generate(false);
            w.writeSource( srcDir, c, fileHeader );

            // generate session bean implementation class
            c = (new GenCustomDaoSessionBean(dao, options)).generate(true);
            w.writeSource( srcDir, c, fileHeader );

            // generate session bean delegate class
            c = GenCustomDaoDelegate.generate(dao, options);
            w.writeSource( srcDir, c, fileHeader );
        }
    }

    /** Generates the JDBC DAO layer using the J2SE provider's options, configured for the J2EE target.
     */
    protected static void generateJdbc(Project project, boolean genTables, boolean genViews, boolean genProcedures, boolean genCustom, boolean j2eeResourceManager, J2eeProviderOptions options, FireStormConfig _config, ProgressListener pl) throws IOException {
        // first generate JDBC Dao's
        J2seProvider provider = (J2seProvider) FireStormConfigHelper.getProvider( "j2se" );
        // Starts from the J2SE provider's defaults for this project, then overrides them with the
        // J2EE values so that the JDBC DAOs share the same root package, output root, logging and
        // schema setting.
        J2seProviderOptions j2seOptions = (J2seProviderOptions) provider.getDefaultOptions(project);
        j2seOptions.setRootPackageName( options.getRootPackageName() );
        j2seOptions.setOutputFile( options.getOutputFile() );
        j2seOptions.setLogging( options.getLogging() );
        j2seOptions.setGenerateDynamicUpdateMethod( options.isGenerateDynamicUpdateMethod() );
        j2seOptions.setGenerateDynamicInsertMethod( options.isGenerateDynamicInsertMethod() );
        // isModified methods are turned on when either dynamic method is requested; for example,
        // insert true and update false still yields true.
        j2seOptions.setGenerateIsModifiedMethods( options.isGenerateDynamicInsertMethod() || options.isGenerateDynamicUpdateMethod() );
        j2seOptions.setUseSchemaName( options.isUseSchemaName() );

        // Any exception from the platform lookup or from getJndiFormat is swallowed, leaving the
        // default prefix.
        String jndiPrefix = "java:";
        try {
            J2eePlatformConfig platform = J2eePlatformCatalog.getPlugin( options.getTargetPlatform() );
            jndiPrefix = platform.getJndiFormat();
        } catch (Exception e) {
            // ignore, we'll default to 'java:'
        }

        JdbcCodeGenModule jdbcCodeGenModule = new JdbcCodeGenModule();
        // The JDBC module receives the resource-manager flag, the JNDI prefix and the datasource
        // name, along with the flags that choose which DAO kinds to emit.
        jdbcCodeGenModule.generate(
                        j2eeResourceManager,
                        jndiPrefix,
                        true,
                        genTables,
                        genViews,
                        genProcedures,
                        genCustom,
                        options.getDatasourceName(),
                        _config,
                        project,
                        j2seOptions,
                        pl
                    );
    }

}
