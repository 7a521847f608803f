/*
 * Drives Hibernate code generation for a whole project into two folders under the output
 * directory: src for Java sources and hbm for XML mappings and configuration. It first clears and
 * creates those folders and writes the HibernateUtil class. Then, for each table with a primary
 * key, it builds the mapping, writes the DAO classes when DAO mode is set, writes the Hibernate
 * DTO and saves the mapping file. After that it runs the JDBC generator into the same output
 * directory with deletion turned off, and last it writes hibernate.cfg.xml. The database vendor
 * plugin is chosen once and shared by these steps.
 */
package com.evdalor.firestorm.codegen.hibernate;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.database.DbVendorCatalog;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.common.CodeGenUtil;
import com.evdalor.firestorm.codegen.dao.GenDaoBaseException;
import com.evdalor.firestorm.codegen.dao.GenDaoException;
import com.evdalor.firestorm.codegen.dao.GenTableDto;
import com.evdalor.firestorm.codegen.dao.GenTablePk;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.codegen.jdbc.J2seProviderOptions;
import com.evdalor.firestorm.codegen.jdbc.JdbcCodeGenModule;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceWriterFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class HibernateCodeGenModule
{
    public static void generate(
        Project project,
        J2eeProviderOptions j2eeOptions,
        ProviderOptions _options,
        ProgressListener listener,
        FireStormConfig config,
        boolean j2eeMode)
        throws CodeGenException, IOException
    {
        HibernateProviderOptions options = (HibernateProviderOptions) _options;
        File outDir = options.getOutputFile();
        File srcDir = new File(outDir, "src");
        File hbmDir = new File(outDir, "hbm");

        // if options tell us delete them
        if (srcDir.exists() && options.isDeleteFiles())
        {
            // Old files are removed only when the folder exists and the delete option is on, and
            // this happens before anything is generated.
            CodeGenUtil.deleteFiles(srcDir);
        }
        if (hbmDir.exists() && options.isDeleteFiles())
        {
            CodeGenUtil.deleteFiles(hbmDir);
        }

        // if the dir does not exist create it
        if (!srcDir.exists())
        {
            srcDir.mkdirs();
        }
        if (!hbmDir.exists())
        {
            hbmDir.mkdirs();
        }

        String[] fileHeader = new String[0];

        // use a helper to determine what the actual dialect will be
        DbVendorPlugin dbPlugin = DbVendorCatalog.findBestPluginForDatabase(project.getDatabase().getTargetDbVendor());

        // generate the HibernateUtil class
        GenHibernateUtil hibUtil = new GenHibernateUtil();
        // HibernateUtil goes into the daoimpl package, not the hibernate package used for the
        // mappings.
        hibUtil.generate(srcDir, options.getDaoImplPackageName(), options.isOverwriteResourceManager(), options, dbPlugin);

        TableDao[] table = project.getDatabase().getTableList();
        for (int i = 0; i < table.length; i++)
        {
            // must have a primary key anything else not currently supported
            if (!table[i].hasPrimaryKey())
            {
                // Tables without a primary key are reported through the listener and get no
                // mapping, DTO or DAO output.
                listener.message("Table '" + table[i].getSqlName() + "' has no primary-key therefore no code will be generated");
                continue;
            }

            listener.message("Generating Hibernate Mapping for " + table[i].getJavaName());
            // The mapping document is built in memory here and written to disk at the end of this
            // iteration, after the Java classes.
            Document root = GenHibernateTableMapping.generate(project, table[i], options, options.getOutputFile(), config);

            listener.message("Generating DTO for " + table[i].getJavaName());

            // DAO mode writes the DTO, key class, exception, factory and DAO classes on top of
            // what ORM mode writes. The base exception does not depend on the table, so the same
            // class is generated again in every iteration.
            if (options.getMode() == HibernateProviderOptions.DAO_MODE)
            {
                // create DTO class
                JClass c = GenTableDto.generate(project.getDatabase(), table[i], options);
                SourceWriterFactory.getSourceWriter().writeSource(srcDir, c, fileHeader);

                // Table Primary Key class
                if (table[i].hasPrimaryKey())
                {
                    c = GenTablePk.generate(table[i], options);
                    SourceWriterFactory.getSourceWriter().writeSource(srcDir, c, fileHeader);
                }

                // create dao exception class
                c = GenDaoException.generate(table[i], options);
                SourceWriterFactory.getSourceWriter().writeSource(srcDir, c, fileHeader);

                // create dao factory
                c = GenHibernateDaoFactory.generate(table[i], options);
                SourceWriterFactory.getSourceWriter().writeSource(srcDir, c, fileHeader);

                // create dao classes
                c = new GenHibernateTableDao(project.getDatabase(), table[i], options, dbPlugin).generate(j2eeMode, false);
                // The table DAO generator runs twice, once with the last argument false and once
                // with it true, and each run writes its own class.
                SourceWriterFactory.getSourceWriter().writeSource(srcDir, c, fileHeader);

                c = new GenHibernateTableDao(project.getDatabase(), table[i], options, dbPlugin).generate(j2eeMode, true);
                SourceWriterFactory.getSourceWriter().writeSource(srcDir, c, fileHeader);

                // create base dao exception class
                c = GenDaoBaseException.generate(options);
                SourceWriterFactory.getSourceWriter().writeSource(srcDir, c, fileHeader);
            }

            // create hibernate dto class
            JClass c = GenHibernateTableDto.generate(project.getDatabase(), table[i], options);
            SourceWriterFactory.getSourceWriter().writeSource(srcDir, c);

            // create the XML mapping
            XMLOutputter o = new XMLOutputter();
            o.setFormat(Format.getPrettyFormat());
            // Each mapping file is named after the table's Java name, e.g. Orders.hbm.xml; it is
            // pretty-printed and closed before the next table.
            FileWriter w = new FileWriter(new File(hbmDir, table[i].getJavaName() + ".hbm.xml"));
            o.output(root, w);
            w.close();
        }

        // invoke base JDBC module
        J2seProviderOptions j2seOptions = new J2seProviderOptions();
        // Only these settings are copied into the JDBC options; all others keep the
        // J2seProviderOptions defaults.
        j2seOptions.setAppName(options.getAppName());
        j2seOptions.setOutputFile(options.getOutputFile());
        j2seOptions.setRootPackageName(options.getRootPackageName());
        j2seOptions.setLogging(options.getLogging());
        j2seOptions.setUseSchemaName(options.isUseSchemaName());
        j2seOptions.setJdbcDriver(options.getJdbcDriver());
        j2seOptions.setJdbcUrl(options.getJdbcUrl());
        j2seOptions.setJdbcUser(options.getJdbcUser());
        j2seOptions.setJdbcPassword(options.getJdbcPassword());

        // make sure false else first action deletes stuff already generated here
        j2seOptions.setDeleteFiles(false);

        listener.message("Invoking JDBC Code Generation Provider");
        JdbcCodeGenModule jdbcMod = new JdbcCodeGenModule();
        // The JDBC module writes into the same output directory as the Hibernate files above.
        jdbcMod.generate(
            false,
            "",
            true,
            false,
            true,
            true,
            true,
            "TBD",
            config,
            project,
            j2seOptions,
            listener);

        listener.message("Generating Hibernate configuration file");
        // The configuration file is generated last and also goes into the hbm folder; j2eeOptions
        // may be null, which is what HibernateProvider passes.
        Document root = GenHibernateConfig.generate(project, j2eeOptions, options, config, dbPlugin);
        XMLOutputter o = new XMLOutputter();
        o.setFormat(Format.getPrettyFormat());
        FileWriter w = new FileWriter(new File(hbmDir, "hibernate.cfg.xml"));
        o.output(root, w);
        w.close();
    }
}
