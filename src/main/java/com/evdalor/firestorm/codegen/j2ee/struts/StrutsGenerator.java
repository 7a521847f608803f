/*
 * Generates a whole Struts web application for a project, writing Java sources to srcDir and web
 * files to webDir. generate first copies the Struts template tree into webDir. It then reads
 * struts-config.xml and tiles-defs.xml from webDir's WEB-INF against local DTDs, has
 * GenStrutsConfig and GenTilesDef add to them, writes both back, and generates the navigation JSP.
 * Next it runs generateTable for every table and then every view while reporting progress, and it
 * finishes by patching web.xml through GenWebXml. Any exception is logged and rethrown wrapped in
 * a RuntimeException.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.codegen.common.AntUtil;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceWriterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

//---------------------------------------------------------------------------
// Struts application generator
//---------------------------------------------------------------------------
public class StrutsGenerator
{
    protected Project project;
    protected Database db;
    protected J2eeProviderOptions options;
    protected File srcDir;
    protected File webDir;
    /**
     * This listener receives progress messages and is reset at the start of each phase: setup,
     * tables and views.
     */
    ProgressListener pl;

    public StrutsGenerator(
            Project project,
            J2eeProviderOptions options,
            File srcDir,
            File webDir,
            ProgressListener pl)
    {
        this.project = project;
        // The database is cached once, and it supplies the table and view lists and is passed to
        // the config and JSP generators.
        this.db = project.getDatabase();
        this.options = options;
        this.srcDir = srcDir;
        this.webDir = webDir;
        this.pl = pl;
    }

    public void generate()
    {
        try {
            pl.reset();
            pl.message("Generating Struts Application");

            LogHelper.getDefaultLogger().info(
                "Generating Struts application source code to " +
                srcDir.getAbsolutePath());
            LogHelper.getDefaultLogger().info(
                "Generating Struts application web files to " +
                webDir.getAbsolutePath());

            // copy in all struts files, jsp's, javascript, etc...
            pl.message("Copying template application");
            File strutsTemplate = new File(
                FireStormConfigHelper.getFireStormHome(),
                "templates/struts");
            // The copy runs before the XML files below are read from webDir's WEB-INF folder.
            AntUtil.copyDir(strutsTemplate, webDir);

            File webInfDir = new File(webDir, "WEB-INF");
            // mkdirs makes sure WEB-INF exists even if the template copy did not create it.
            webInfDir.mkdirs();

            XMLOutputter o = new XMLOutputter();
            o.setFormat(Format.getPrettyFormat());

            File fsHome = FireStormConfigHelper.getFireStormHome();
            File strutsConfigDtd = new File(
                fsHome, "templates/dtd/struts-config_1_1.dtd");
            if (!strutsConfigDtd.exists())
            {
                throw new RuntimeException("Could not locate struts-config_1_1.dtd");
            }
    
            SAXBuilder domBuilder = new SAXBuilder(false);
            domBuilder.setValidation(false);
            // The resolver sends every external entity to the local Struts config DTD, so parsing
            // never needs the DOCTYPE's remote system id.
            domBuilder.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException
                {
                    return new InputSource(new FileInputStream(strutsConfigDtd));
                }
            });
    
            File strutsConfigFile = new File(webInfDir, "struts-config.xml");
            // The parse finishes before the FileWriter below truncates the same file.
            Document strutsConfig = domBuilder.build(strutsConfigFile);
            // The generator returns the document to write, and that return value replaces the
            // parsed one.
            strutsConfig = new GenStrutsConfig(
                db, options, strutsConfig).createDocument();
            FileWriter strutsConfigWriter = new FileWriter(strutsConfigFile);
            o.output(strutsConfig, strutsConfigWriter);
            strutsConfigWriter.close();

            ////////////////////
            // tiles-defs.xml //
            ////////////////////
            File tilesDefsDtd = new File(
                fsHome, "templates/dtd/tiles-config_1_1.dtd");

            if (!tilesDefsDtd.exists())
            {
                throw new RuntimeException("Could not locate tiles-config_1_1.dtd");
            }
    
            // A fresh builder is needed here because the previous resolver always returns the
            // Struts config DTD.
            domBuilder = new SAXBuilder(false);
            domBuilder.setValidation(false);
            domBuilder.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException
                {
                    return new InputSource(new FileInputStream(tilesDefsDtd));
                }
            });
    
            File tilesConfigFile = new File(webInfDir, "tiles-defs.xml");
            Document tilesDefs = domBuilder.build(tilesConfigFile);
            tilesDefs = new GenTilesDef(project, tilesDefs).createDocument();
            // This is the same path as tilesConfigFile, so tiles-defs.xml is overwritten with the
            // updated document.
            FileWriter tilesDefsWriter = new FileWriter(new File(webInfDir, "tiles-defs.xml"));
            o.output(tilesDefs, tilesDefsWriter);
            tilesDefsWriter.close();

            LogHelper.getDefaultLogger().info("Generating JSP Pages");
            GenNavJsp.generate(webDir, project);

            pl.reset();
            TableDao[] table = db.getTableList();
            for (int i = 0; i < table.length; i++)
            {
                pl.message("Generating Struts for Table "
                        + table[i].getJavaName());
                // Progress is reported before each item, so with 5 tables the listener sees 0
                // through 4 out of 5.
                pl.progress(i, table.length);
                generateTable(table[i]);
            }

            pl.reset();
            ViewDao[] view = db.getViewList();
            for (int i = 0; i < view.length; i++)
            {
                pl.message("Generating Struts for View "
                        + view[i].getJavaName());
                pl.progress(i, view.length);
                // Views use the same per-DAO path as tables, and the ViewDao check inside
                // generateTable keeps action classes from being generated for them.
                generateTable(view[i]);
            }

            // web.xml is handled last, and GenWebXml throws if the file is not in WEB-INF after
            // the template copy.
            GenWebXml.generate(
                project,
                new File(webDir, "WEB-INF/web.xml"),
                options);
        }
        catch (Exception e)
        {
            LogHelper.getDefaultLogger().error(
                "Failed to generate struts application",
                e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes one DAO's JSP pages and Struts classes, with JSPs going under webDir and Java sources
     * under srcDir.
     */
    protected void generateTable(TableDao table)
        throws IOException
    {
        // JSPs
        GenEntityJsp.generate(webDir, table, options);
        // The same form JSP generator runs twice, once in view mode and once in update mode.
        GenEntityFormJsp.generate(
            webDir, db, table, options, GenEntityFormJsp.MODE_VIEW);
        GenEntityFormJsp.generate(
            webDir, db, table, options, GenEntityFormJsp.MODE_UPDATE);
        GenEntityFinderResultJsp.generate(webDir, table, options);

        // action forms
        JClass actionForm = new GenTableForm(table, options).createClass();
        SourceWriterFactory.getSourceWriter().writeSource(srcDir, actionForm);

        // actions
        if (!(table instanceof ViewDao) && table.hasPrimaryKey())
        {
            JClass insertAction = new GenCrudAction(
                table, options, "insert").createClass();
            SourceWriterFactory.getSourceWriter().writeSource(
                srcDir, insertAction);
    
            JClass updateAction = new GenCrudAction(
                table, options, "update").createClass();
            SourceWriterFactory.getSourceWriter().writeSource(
                srcDir, updateAction);
    
            JClass deleteAction = new GenCrudAction(
                table, options, "delete").createClass();
            SourceWriterFactory.getSourceWriter().writeSource(
                srcDir, deleteAction);

            JClass saveAction = new GenSaveAction(
                table, options).createClass();
            SourceWriterFactory.getSourceWriter().writeSource(
                srcDir, saveAction);
        }

        TableDaoFinder[] finder = table.getFinderList();

        for (int i = 0; i < finder.length; i++)
        {
            // finders of query type 0 are only generated under DAO strategy 1
            if (finder[i].getQueryType() == 0 && options.getDaoStrategy() != J2eeProviderOptions.DAO_JDBC) continue;
            // Each finder that is not skipped gets its own JSP, form class and action class.
            GenEntityFinderJsp.generate(webDir, table, finder[i]);

            JClass strutsFinderForm = new GenFinderForm(
                table, finder[i], options).createClass();
            SourceWriterFactory.getSourceWriter().writeSource(
                srcDir, strutsFinderForm);

            JClass strutsFinderAction = new GenFinderAction(
                table, finder[i], options).createClass();
            SourceWriterFactory.getSourceWriter().writeSource(
                srcDir, strutsFinderAction);
        }
    }
}
