/*
 * Generates the JDBC DAO tier. generate looks up the vendor plugin for the project's target
 * database and, outside J2EE mode, may clear the src and example folders. It then walks tables,
 * views, stored procedures and custom SQL objects, writing each generated class through one shared
 * SourceWriter. After those loops it writes the base DAO exception and the DAO base class, the
 * resource manager only when the options ask to overwrite it, and an ant build script only outside
 * J2EE mode. IOExceptions propagate unchanged and every other exception is wrapped in a
 * RuntimeException.
 */
package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.InvalidMappingException;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.database.DbTypeNotSupportedException;
import com.evdalor.firestorm.api.database.DbVendorCatalog;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.common.CodeGenUtil;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.GenCustomDto;
import com.evdalor.firestorm.codegen.dao.GenCustomParamDto;
import com.evdalor.firestorm.codegen.dao.GenDaoBaseException;
import com.evdalor.firestorm.codegen.dao.GenDaoException;
import com.evdalor.firestorm.codegen.dao.GenDaoSampleCode;
import com.evdalor.firestorm.codegen.dao.GenTableDao;
import com.evdalor.firestorm.codegen.dao.GenTableDto;
import com.evdalor.firestorm.codegen.dao.GenTablePk;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.dbvendor.SqlServerPlugin;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ProcedureDao;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.io.SourceWriter;

import java.io.File;
import java.io.IOException;

/**
 * Generates JDBC implementation of the DAO tier
 */
public class JdbcCodeGenModule {


    /**
     * Generates JDBC implementation of the DAO tier
     *
     * @param j2eeResourceManager whether to generate J2EE implementations of the resource manager code
     * @param jndiPrefix optional jndiPrefix
     * @param j2eeMode   whether this is J2EE mode or not
     * @param genTables  whether to generate DAO's for tables
     * @param genViews   whether to generate DAO's for views
     * @param genProcedures   whether to generate DAO's for stored procedures
     * @param genCustom  whether to generate DAO's for custom SQL
     * @param dsName     data source name passed to the resource manager generator
     * @param config     FireStorm configuration
     * @param project    project to generate code for
     * @param providerOptions    code generation options
     * @param listener   progress listener
     */
    public void generate(boolean j2eeResourceManager, String jndiPrefix, boolean j2eeMode, boolean genTables, boolean genViews, boolean genProcedures, boolean genCustom, String dsName,
                         FireStormConfig config, Project project, ProviderOptions providerOptions, ProgressListener listener)
            throws IOException {

        // The try covers the whole run so that checked generator exceptions such as
        // CodeGenException can leave a method that declares only IOException.
        try {

            // Passing any other ProviderOptions type fails here with a ClassCastException, which
            // the final catch wraps in a RuntimeException.
            J2seProviderOptions options = (J2seProviderOptions) providerOptions;

            File outDir = options.getOutputFile();
            if (outDir == null) outDir = options.getOutputFile();
            // A missing output folder stops the run before any message or file is written; the
            // IllegalArgumentException reaches the caller wrapped in a RuntimeException.
            if (outDir == null) throw new IllegalArgumentException("No output directory specified");

            listener.reset();
            listener.message("Generating JDBC code to " + outDir.getAbsolutePath());

            // The header is fetched once and reused for every class written in this run.
            String[] fileHeader = DaoCodeGenHelper.getSourceFileHeader();
            Database db = project.getDatabase();

            String platform = db.getTargetDbVendor();
            // The plugin chosen here later selects the SQL Server table generator in generateTable
            // and supplies the template folder for the DAO base class.
            DbVendorPlugin dbPlugin = DbVendorCatalog.findBestPluginForDatabase(platform);

            File srcDir = new File(outDir, "src");

            File exampleSrcDir = new File(outDir, "example");

            // In J2EE mode nothing is deleted here; the exists checks skip deleteFiles for folders
            // that were never created.
            if (!j2eeMode) {
                if (srcDir.exists() && options.isDeleteFiles()) {
                    CodeGenUtil.deleteFiles(srcDir);
                }
                if (exampleSrcDir.exists() && options.isDeleteFiles()) {
                    CodeGenUtil.deleteFiles(exampleSrcDir);
                }
            }

            SourceWriter writer = SourceWriterFactory.getSourceWriter();


            // generate tables
            if (genTables) {
                TableDao[] table = db.getTableList();
                for (int i = 0; i < table.length; i++) {
                    listener.message("Generating JDBC DAO for Table " + table[i].getJavaName());
                    // Progress is reported before each object is generated, so three tables send
                    // 0, 1 and 2 of 3, and each category starts again at 0.
                    listener.progress(i, table.length);
                    generateTable(j2eeMode, dbPlugin, db, table[i], options, srcDir, exampleSrcDir, writer, fileHeader);
                }
            }

            if (genViews) {
                ViewDao[] view = db.getViewList();
                for (int i = 0; i < view.length; i++) {
                    listener.message("Generating JDBC DAO for View " + view[i].getJavaName());
                    listener.progress(i, view.length);
                    // Views go through the same generateTable path as tables, which compiles
                    // because a ViewDao is accepted where a TableDao is expected.
                    generateTable(j2eeMode, dbPlugin, db, view[i], options, srcDir, exampleSrcDir, writer, fileHeader);
                }
            }

	        // generate stored procedures
	        if (genProcedures) {
	            ProcedureDao[] proc = db.getProcedureList();
	            for (int i = 0; i < proc.length; i++) {
		            listener.message("Generating JDBC DAO for Procedure " + proc[i].getJavaName());
		            listener.progress(i, proc.length);
		            generateProcedure(j2eeMode, dbPlugin, db, proc[i], options, srcDir, exampleSrcDir, writer, fileHeader);
	            }
	        }

			// generate custom SQL
            if (genCustom) {
                CustomDao[] custom = db.getCustomList();
                for (int i = 0; i < custom.length; i++) {
                    listener.message("Generating JDBC DAO for Custom SQL " + custom[i].getJavaName());
                    listener.progress(i, custom.length);
                    // Each custom SQL object yields six classes in srcDir: two from
                    // JdbcGenCustomDao (flag false, then true), the factory, the parameter DTO,
                    // the result DTO and the exception.
                    JClass c = JdbcGenCustomDao.generate(dbPlugin, project, options, custom[i], false);
                    writer.writeSource(srcDir, c, fileHeader);
                    c = JdbcGenCustomDao.generate(dbPlugin, project, options, custom[i], true);
                    writer.writeSource(srcDir, c, fileHeader);
                    c = JdbcGenDaoFactory.generate(custom[i], options);
                    writer.writeSource(srcDir, c, fileHeader);
                    c = GenCustomParamDto.generate(custom[i], options);
                    writer.writeSource(srcDir, c, fileHeader);
                    c = GenCustomDto.generate(custom[i], options);
                    writer.writeSource(srcDir, c, fileHeader);
                    c = GenDaoException.generate(custom[i], options);
                    writer.writeSource(srcDir, c, fileHeader);
                }
            }


            JClass c;
            // This runs once per call regardless of the gen flags, after all per-object classes.
            c = GenDaoBaseException.generate(options);
            writer.writeSource(srcDir, c, fileHeader);


            // generate the base class
            new JdbcGenDaoBaseClass().generate(srcDir, options.getDaoImplPackageName(), project, config, dbPlugin.getDaoTemplateFolderName());

			// generate resource manager
	        if (options.isOverwriteResourceManager())
				new JdbcGenResourceManager().generate(srcDir, options.getDaoImplPackageName(), project, options, config, j2eeResourceManager, jndiPrefix, dsName);

            // generate ant build script
            if (!j2eeMode) {
                // The build script is written to the output root rather than to src.
                JdbcGenAntScript.generateBuildScript(project, options, outDir, config);
            }
        } catch (IOException ioe) {
            // Rethrown as-is so callers see the IOException that the method declares.
            throw ioe;
        } catch (Exception e) {
            // Also wraps runtime exceptions, including the IllegalArgumentException from the
            // output folder check.
            throw new RuntimeException(e);
        }
    }



    /**
     * Writes the DTO, the primary key class if there is one, the DAO pair, the factory and the
     * exception into srcDir, and sample code into exampleSrcDir.
     */
    static protected void generateTable(boolean j2eeMode, DbVendorPlugin dbPlugin, Database db, TableDao table, J2seProviderOptions options, File srcDir, File exampleSrcDir, SourceWriter w, String[] fileHeader) throws CodeGenException, IOException {
        JClass c;

        c = GenTableDto.generate(db, table, options);
        w.writeSource(srcDir, c, fileHeader);

        if (table.hasPrimaryKey()) {
            c = GenTablePk.generate(table, options);
            w.writeSource(srcDir, c, fileHeader);
        }

        GenTableDao jdbcGenTableDao;
        // SQL Server databases get their own table DAO generator; every other vendor shares
        // JdbcGenTableDao.
        if (dbPlugin instanceof SqlServerPlugin) {
            jdbcGenTableDao = new JdbcGenTableDaoForSqlServer(db, dbPlugin, table, options);
        } else {
            jdbcGenTableDao = new JdbcGenTableDao(db, dbPlugin, table, options);
        }
        // The same generator instance is called twice, with false and then true, and both results
        // go to srcDir.
        c = jdbcGenTableDao.generate(j2eeMode, false);
        w.writeSource(srcDir, c, fileHeader);

        c = jdbcGenTableDao.generate(j2eeMode, true);
        w.writeSource(srcDir, c, fileHeader);

        c = JdbcGenDaoFactory.generate(table, options);
        w.writeSource(srcDir, c, fileHeader);

        c = GenDaoException.generate(table, options);
        w.writeSource(srcDir, c, fileHeader);

        c = new GenDaoSampleCode().generate(table, options);
        // Sample code is the only class from this method written outside srcDir.
        w.writeSource(exampleSrcDir, c, fileHeader);
    }


    /**
     * Follows the table pattern but writes the parameter and result DTOs and no primary key or
     * sample code; every class goes to srcDir.
     */
    static protected void generateProcedure(boolean j2eeMode, DbVendorPlugin dbPlugin,
		    Database db, ProcedureDao proc, J2seProviderOptions options, File srcDir,
            File exampleSrcDir, SourceWriter w, String[] fileHeader)
		    throws DbTypeNotSupportedException, InvalidMappingException, CodeGenException, IOException {
	    JClass c;

	    JdbcGenProcedureDao gen = new JdbcGenProcedureDao(db, dbPlugin, proc, options);
	    c = gen.generate(false);
	    w.writeSource(srcDir, c, fileHeader);
	    c = gen.generate(true);
	    w.writeSource(srcDir, c, fileHeader);

	    c = GenCustomParamDto.generate(proc, options);
	    w.writeSource(srcDir, c, fileHeader);

	    c = GenCustomDto.generate(proc, options);
	    w.writeSource(srcDir, c, fileHeader);

	    c = JdbcGenDaoFactory.generate(proc, options);
	    w.writeSource(srcDir, c, fileHeader);

	    c = GenDaoException.generate(proc, options);
	    w.writeSource(srcDir, c, fileHeader);
    }

}
