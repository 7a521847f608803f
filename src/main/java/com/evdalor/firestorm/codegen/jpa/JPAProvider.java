/*
 * Plugs JPA generation into the code generator framework with an id, a description, default
 * options under gen-jpa and the two-page wizard. generateCode writes each table's Java sources
 * into src, persistence.xml into conf and an Ant build.xml at the output root. The config passed
 * to setConfig is kept in a field and read by generateBuildScript, so it must be set before
 * generateCode runs. Options arrive as ProviderOptions and are cast to JPAProviderOptions or
 * CommonOptions, so they must be instances of the type getDefaultOptions creates.
 */
package com.evdalor.firestorm.codegen.jpa;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.common.xmlparser.Element;
import com.evdalor.common.xmlparser.XmlParser;
import com.evdalor.common.xmlparser.XmlParserFactory;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.common.CommonProvider;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.io.SourceWriter;
import com.evdalor.swing.Wizard;

import java.io.File;
import java.io.IOException;

public class JPAProvider extends CommonProvider {

    FireStormConfig config;

    @Override
    public void setConfig(FireStormConfig config) {
        this.config = config;
    }

    public String getProviderId() {
        return "jpa";
    }

    public String getDescription() {
        return "Generate JPA (EJB 3.0) Persistence Tier";
    }

    public ProviderOptions getDefaultOptions(Project project) {
        JPAProviderOptions options = new JPAProviderOptions();
        // A relative path resolves against the process working directory.
        options.setOutputFile(new File("gen-jpa"));
        return options;
    }

    public boolean validateSetup(Studio studio, Project project, ProviderOptions options) {
        return true;
    }

    public Wizard getWizard(Studio studio, Project project, ProviderOptions options) {
        return new JPACodeGenWizard(studio, project, (JPAProviderOptions)options);
    }

    public void generateCode(Project project, ProviderOptions options, ProgressListener listener) throws CodeGenException, IOException {

        Database db = project.getDatabase();
        TableDao table[] = db.getTableList();

        File conf = new File(options.getOutputFile(), "conf");
        // mkdirs also creates the output directory itself when it is missing.
        if (!conf.exists()) {
            conf.mkdirs();
        }

        File src = new File(options.getOutputFile(), "src");
        if (!src.exists()) {
            src.mkdirs();
        }
        listener.message("Writing to " + src.getAbsolutePath());

        for (int i=0; i<table.length; i++) {
            listener.message("Generating Entity " + table[i].getJavaName());
            // Progress counts the tables finished before this one, for example 0 of 5 for the
            // first table and 4 of 5 for the last; complete() marks the end.
            listener.progress(i, table.length);

            // A composite-key table first gets its embeddable key class, which the entity's id
            // field names as its type.
            if (table[i].hasPrimaryKey() && table[i].getPrimaryKey().isCompositeKey()) {
                JClass c = JPAGenCompositePK.generate(table[i], (CommonOptions) options);
                SourceWriter w = SourceWriterFactory.getSourceWriter();
                w.writeSource(src, c);
            }

            JClass c = JPAGenTableEntity.generate(db, table[i], (JPAProviderOptions)options);
            SourceWriter w = SourceWriterFactory.getSourceWriter();
            w.writeSource(src, c);
        }

        listener.message("Generating persistence.xml");
        File file = new File(conf, "persistence.xml");
        JPAGenPersistenceUnit.generate(file, "foo", project, (JPAProviderOptions) options);

        // The app name comes from the common options and names the jar, so shop gives shop.jar.
        generateBuildScript(config, options, ((CommonOptions)options).getAppName(), options.getOutputFile());

        listener.complete();
    }


     public static void generateBuildScript(FireStormConfig config, ProviderOptions options, String appName, File outDir) throws IOException {
        XmlParser p = XmlParserFactory.createUsingJdom();

        // Ant runs the tasks of a target in document order, so this creation order is the run
        // order: delete classes, recreate it, compile src into it, then jar it.
        Element root = p.createElement("project");
        root.setAttribute("default", "build");

        //
        // Build target
        //
        Element build = root.createElement("target");
        build.setAttribute("name", "build");

        Element deldir = build.createElement("delete");
        deldir.setAttribute("dir", "classes");

        Element mkdir = build.createElement("mkdir");
        mkdir.setAttribute("dir", "classes");

        Element compile = build.createElement("javac");
        compile.setAttribute("destdir", "classes");
        compile.createElement("src").setAttribute("path", "src");

        // Add compile classpath
        File jpaJar = config.getJpaJar();
        // Without a configured JPA jar no classpath element is written, and javac gets only its
        // default classpath.
        if (jpaJar != null) {
            Element classpath = compile.createElement("classpath");
            classpath.createElement("pathelement").setAttribute("location", jpaJar.getAbsolutePath());
        }

        Element jar = build.createElement("jar");
        jar.setAttribute("jarfile", appName + ".jar");
        jar.setAttribute("baseDir", "classes");

        // The file is written beside conf and src, so the relative paths src and classes resolve
        // from the output root, which is Ant's default base directory.
        p.write(root, new File(outDir, "build.xml"));
    }

    public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds) {
    }

}
