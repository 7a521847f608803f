/*
 * Generates a single shard-config.xml describing every table in the project for dbShards. The host
 * gets a DbShardsProviderOptions from getDefaultOptions and passes it back to generateCode, which
 * walks the project's tables and builds one JDOM tree. Each table gets a "global" shard strategy
 * and one key column element per primary-key column. The tree is pretty-printed into the options'
 * output directory. Option reading and writing do nothing, setup validation always passes, and no
 * wizard is offered, so the output directory default is the only setting in effect.
 */
package com.evdalor.firestorm.codegen.dbshards;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.FireStormCmdLineError;
import com.evdalor.firestorm.api.codegen.Provider;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.swing.Wizard;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DbShardsProvider implements Provider {

    FireStormConfig config;

    public DbShardsProvider() {
    }

    /**
     * Stores the configuration object used by the plugin.
     *
     * @param config the instance of the configuration object being used by the plugin
     */
    public void setConfig(FireStormConfig config) {
        this.config = config;
    }

    public String getProviderId() {
        return "dbshards";
    }

    public String getDescription() {
        return "Generate deployment files for dbShards";
    }

    /**
     * Returns a new options object on every call, so the output directory starts at ./dbshards
     * whatever the project holds.
     */
    public ProviderOptions getDefaultOptions(Project project) {
        return new DbShardsProviderOptions();
    }

    public void readOptions(Map map, ProviderOptions options) {
        // do nothing
    }

    public void readCmdLineOptions(String [] arg, ProviderOptions options) throws FireStormCmdLineError {
        // do nothing
    }

    public void writeOptions(Map map, ProviderOptions options) {
        // do nothing
    }

    public boolean validateSetup(Studio studio, Project project, ProviderOptions options) {
        return true;
    }

    public Wizard getWizard(Studio studio, Project project, ProviderOptions options) {
        return null;
    }

    public void generateCode(Project project, ProviderOptions _options, ProgressListener listener)
            throws CodeGenException, IOException {
        // The cast throws ClassCastException if the host hands over options that were not created
        // by getDefaultOptions.
        DbShardsProviderOptions options = (DbShardsProviderOptions) _options;

        Element root = new Element("shard-config");

        Document doc = new Document(root);

        TableDao[] list = project.getDatabase().getTableList();
        for (int i = 0; i < list.length; i++) {
            TableDao table = list[i];
            listener.message("Processing " + table.getSqlName());
            // Reports the number of tables already done, so the first table shows 0 of n;
            // listener.complete() at the end marks the finish.
            listener.progress(i, list.length);

            Element xTable = new Element("table");
            xTable.setAttribute("name", table.getSqlName());

            Element xShardStrategy = new Element("shard-strategy");
            // Every table is written with the same global strategy; nothing in the project model
            // chooses another type.
            xShardStrategy.setAttribute("type", "global");
            xTable.addContent(xShardStrategy);

            // A table with no primary key still gets its table and shard-strategy elements, just
            // no column children.
            TableDaoColumn[] col = table.getPrimaryKeyColumnList();
            for (int col_i = 0; col_i < col.length; col_i++) {
                Element xColumn = new Element("column");
                xColumn.setAttribute("name", col[col_i].getSqlName());
                xColumn.setAttribute("type", col[col_i].getSqlType());
                xColumn.setAttribute("key", "true");
                xTable.addContent(xColumn);
            }
            root.addContent(xTable);
        }

        XMLOutputter o = new XMLOutputter();
        o.setFormat(Format.getPrettyFormat());

        File dir = options.getOutputFile();
        // The result of mkdirs is not checked; if the directory cannot be created, the FileWriter
        // below throws IOException.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The name is fixed, so each run overwrites the previous shard-config.xml in that
        // directory.
        File file = new File(dir, "shard-config.xml");
        listener.message("Writing " + file.getAbsolutePath());
        FileWriter w = new FileWriter(file);
        o.output(doc, w);
        w.close();

        listener.complete();
    }

    public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds) {
        // do nothing
    }
}
