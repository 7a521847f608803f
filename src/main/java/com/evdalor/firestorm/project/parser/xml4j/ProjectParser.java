/*
 * Maps a <project> XML document, read with JDOM, onto the project model, and writes one provider's
 * options back into the same file. loadProject builds the Database in a fixed order (tables,
 * views, custom DAOs, procedures) and then reads the provider option blocks. readTable,
 * readCustom, readParameter, readResultSet and readColumn each fill one model object from one
 * element, nesting as the XML nests. saveProviderOptions reloads the file, changes only one
 * <provider-options> element and rewrites the whole document as UTF-8. Both entry points go
 * through read, so a missing file, malformed XML or a wrong root element becomes an IOException.
 */
package com.evdalor.firestorm.project.parser.xml4j;

import com.evdalor.firestorm.api.database.DbImportConfig;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.CustomDaoResultSet;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.ForeignKeyColumn;
import com.evdalor.firestorm.project.dom.PrimaryKey;
import com.evdalor.firestorm.project.dom.ProcedureDao;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Types;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a project file (a &lt;project&gt; document mirroring the project model) into a {@link Project},
 * and saves a provider's options back into it.
 */
public class ProjectParser {

    /**
     * Loads a project file.
     * @param file the project file
     * @return the project
     * @throws IOException when the file is missing, is not well-formed or is not a valid project
     */
    public static Project loadProject(File file) throws IOException {
        // By this point read has already checked that the file exists, parses and has a <project>
        // root; only the database element is checked here.
        Element root = read(file).getRootElement();
        Element dbEl = root.getChild("database");
        if (dbEl == null) {
            throw new IOException(file + ": no <database> element");
        }
        Project project = new Project();
        project.setName(XmlUtil.getRequired(root, "name"));
        Element importEl = root.getChild("db-import-config");
        if (importEl != null) {
            // The import config is optional; without it getDbImportConfig stays null. Only the
            // datasource name is read from it.
            project.setDbImportConfig(new DbImportConfig(XmlUtil.getRequired(importEl, "jdbc-datasource-name")));
        }
        Database db = new Database();
        db.setTargetDbVendor(XmlUtil.getRequired(dbEl, "target-db-vendor"));
        // schema-name is optional and stays null when absent.
        db.setSchemaName(dbEl.getAttributeValue("schema-name"));
        // Each kind of element is added in document order. Tables and views share readTable, which
        // skips keys and foreign keys when it is given a ViewDao.
        for (Element el : children(dbEl, "table")) {
            TableDao table = new TableDao();
            readTable(el, table);
            db.addTable(table);
        }
        for (Element el : children(dbEl, "view")) {
            ViewDao view = new ViewDao();
            readTable(el, view);
            db.addView(view);
        }
        for (Element el : children(dbEl, "custom")) {
            CustomDao custom = new CustomDao();
            readCustom(el, custom);
            db.addCustom(custom);
        }
        for (Element el : children(dbEl, "procedure")) {
            ProcedureDao proc = new ProcedureDao();
            // A procedure reuses readCustom for its names, type, parameters and result set, then
            // adds the attributes only procedures have.
            readCustom(el, proc);
            proc.setSqlPackageName(el.getAttributeValue("sql-package-name"));
            // return-type defaults to 1, so a procedure returns no result set unless the file says
            // 2.
            proc.setReturnType(XmlUtil.getInt(el, "return-type", 1));
            String text = el.getChildText("implementation-text");
            // Trimmed to drop the line breaks and indentation around the text. A missing element
            // leaves the text null.
            proc.setImplementationText(text == null ? null : text.trim());
            db.addProcedure(proc);
        }
        project.setDatabase(db);
        for (Element el : children(root, "provider-options")) {
            // A LinkedHashMap keeps the options in file order; a repeated option name keeps its
            // last value.
            Map<String, String> options = new LinkedHashMap<String, String>();
            for (Element opt : children(el, "option")) {
                // an option may be saved empty, e.g. a blank password
                String value = opt.getAttributeValue("value");
                // When the value attribute is missing, the lookup falls to getRequired, so it is
                // treated like any other required attribute. An empty value="" passes through as
                // an empty string.
                options.put(XmlUtil.getRequired(opt, "name"), value != null ? value : XmlUtil.getRequired(opt, "value"));
            }
            // If two blocks name the same provider, the later one replaces the earlier in the
            // project's map.
            project.setProviderOptions(XmlUtil.getRequired(el, "provider"), options);
        }
        return project;
    }

    /**
     * Replaces the options saved for one provider in a project file, keeping the rest of the file.
     * Options without a value are left out.
     * @param file       the project file
     * @param providerId the provider id
     * @param options    the options to save
     * @throws IOException when the file cannot be read or written
     */
    public static void saveProviderOptions(File file, String providerId, Map<String, String> options) throws IOException {
        Document doc = read(file);
        Element root = doc.getRootElement();
        Element el = null;
        for (Element e : children(root, "provider-options")) {
            if (providerId.equals(e.getAttributeValue("provider"))) {
                // There is no break, so with duplicate blocks the last one is edited, which is the
                // same block loadProject keeps.
                el = e;
            }
        }
        if (el == null) {
            el = new Element("provider-options");
            el.setAttribute("provider", providerId);
            // insert before the whitespace that precedes </project>
            int index = root.getContentSize();
            // Example: root content [Text, database, Text("\n")] has size 3, so index becomes 2
            // and the new block lands before the final newline.
            if (index > 0 && root.getContent(index - 1) instanceof Text) {
                index--;
            }
            root.addContent(index, el);
            // Inserting at the same index pushes el one place right. The content becomes [Text,
            // database, "\n  ", el, Text("\n")], so the block starts on its own indented line.
            root.addContent(index, new Text("\n  "));
        } else {
            // Clears the old options and their whitespace, but keeps the provider attribute, so
            // the loop below rebuilds the block from scratch.
            el.removeContent();
        }
        // Copying into a TreeMap writes the options sorted by name, whatever map the caller
        // passed. A null key makes the TreeMap throw NullPointerException.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(options).entrySet()) {
            if (entry.getValue() != null) {
                // Each option goes on a new line, indented four spaces inside the block.
                el.addContent(new Text("\n    "));
                el.addContent(new Element("option")
                    .setAttribute("name", entry.getKey())
                    .setAttribute("value", entry.getValue()));
            }
        }
        // This puts the closing tag back at the two-space indent of its sibling elements.
        el.addContent(new Text("\n  "));

        // the document's top-level nodes (comments, root) each on a line of its own
        Format format = Format.getRawFormat();
        // The raw format writes text nodes as they are, so the whitespace Text nodes added above
        // set the layout.
        format.setLineSeparator("\n");
        XMLOutputter outputter = new XMLOutputter(format);
        // Opening the stream truncates the file. The writer encodes as UTF-8, matching the
        // declaration written first.
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            // The declaration is written by hand because each top-level node is output on its own
            // as a one-element list, which writes no declaration.
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            for (Object node : doc.getContent()) {
                outputter.output(Collections.singletonList(node), out);
                out.write("\n");
            }
        } finally {
            // Closing in finally releases the file even when output throws.
            out.close();
        }
    }

    private static Document read(File file) throws IOException {
        // isFile also rejects a directory. FileNotFoundException is an IOException, so callers see
        // one exception type.
        if (!file.isFile()) {
            throw new FileNotFoundException("Project file not found: " + file);
        }
        Document doc;
        try {
            doc = new SAXBuilder().build(file);
        } catch (JDOMException e) {
            // JDOMException is wrapped so that callers handle only IOException; the parser's
            // message and the cause are kept.
            throw new IOException("Project file " + file + " is not well-formed XML: " + e.getMessage(), e);
        }
        if (!doc.getRootElement().getName().equals("project")) {
            throw new IOException("Project file " + file + " has <" + doc.getRootElement().getName()
                + "> as its root, not <project>");
        }
        return doc;
    }

    @SuppressWarnings("unchecked")
    private static List<Element> children(Element el, String name) {
        // JDOM returns a raw, live List of the child elements. The cast only gives it a type for
        // the for-each loops.
        return el.getChildren(name);
    }

    private static void readTable(Element el, TableDao table) throws IOException {
        table.setSqlName(XmlUtil.getRequired(el, "sql-name"));
        table.setJavaName(XmlUtil.getRequired(el, "java-name"));
        for (Element colEl : children(el, "column")) {
            TableDaoColumn col = new TableDaoColumn();
            readColumn(colEl, col);
            col.setSqlType(colEl.getAttributeValue("sql-type"));
            // A column without the attribute is not auto-increment; default-java-value,
            // sequence-name and sql-type stay null when absent.
            col.setAutoIncrement(XmlUtil.getBoolean(colEl, "auto-increment", false));
            col.setDefaultJavaValue(colEl.getAttributeValue("default-java-value"));
            col.setSequenceName(colEl.getAttributeValue("sequence-name"));
            table.addColumn(col);
        }
        // a view has no keys
        if (!(table instanceof ViewDao)) {
            Element pkEl = el.getChild("primary-key");
            if (pkEl != null) {
                List<Element> pkCol = children(pkEl, "column");
                // Key column names follow the order of the <column> elements inside <primary-key>.
                String[] name = new String[pkCol.size()];
                for (int i = 0; i < name.length; i++) {
                    name[i] = XmlUtil.getRequired(pkCol.get(i), "sql-name");
                }
                table.setPrimaryKey(new PrimaryKey(name));
            }
            for (Element fkEl : children(el, "foreign-key")) {
                ForeignKey fk = new ForeignKey();
                fk.setReferencedTable(XmlUtil.getRequired(fkEl, "referenced-table"));
                // A foreign key without cardinality is one-to-many (2). Navigation in both
                // directions is off unless the file enables it.
                fk.setCardinality(XmlUtil.getInt(fkEl, "cardinality", 2));
                fk.setNavChildToParent(XmlUtil.getBoolean(fkEl, "nav-child-to-parent", false));
                fk.setNavToParentTerm(fkEl.getAttributeValue("nav-to-parent-term"));
                fk.setNavParentToChild(XmlUtil.getBoolean(fkEl, "nav-parent-to-child", false));
                fk.setNavToChildTerm(fkEl.getAttributeValue("nav-to-child-term"));
                for (Element fkColEl : children(fkEl, "column")) {
                    fk.addColumn(new ForeignKeyColumn(XmlUtil.getRequired(fkColEl, "sql-name"),
                        XmlUtil.getRequired(fkColEl, "referenced-column")));
                }
                table.addForeignKey(fk);
            }
        }
        for (Element finderEl : children(el, "finder")) {
            TableDaoFinder finder = new TableDaoFinder(XmlUtil.getRequired(finderEl, "name"));
            // getChildTextNormalize collapses runs of whitespace to single spaces, so multi-line
            // SQL becomes one line. A missing <sql> gives null.
            finder.setSql(finderEl.getChildTextNormalize("sql"));
            finder.setOrderBy(finderEl.getAttributeValue("order-by"));
            // Without query-type the SQL is taken as a WHERE clause (1). Without multi-finder the
            // finder returns a single row.
            finder.setQueryType(XmlUtil.getInt(finderEl, "query-type", 1));
            finder.setMultiFinder(XmlUtil.getBoolean(finderEl, "multi-finder", false));
            for (Element paramEl : children(finderEl, "parameter")) {
                finder.addParameter(readParameter(paramEl));
            }
            table.addFinder(finder);
        }
    }

    private static void readCustom(Element el, CustomDao dao) throws IOException {
        // Unlike tables, sql-name is optional here and may stay null.
        dao.setSqlName(el.getAttributeValue("sql-name"));
        dao.setJavaName(XmlUtil.getRequired(el, "java-name"));
        dao.setType(XmlUtil.getInt(el, "type", 1));
        dao.setMultiRow(XmlUtil.getBoolean(el, "multi-row", false));
        dao.setSql(el.getChildTextNormalize("sql"));
        for (Element paramEl : children(el, "parameter")) {
            dao.addParameter(readParameter(paramEl));
        }
        Element rsEl = el.getChild("result-set");
        if (rsEl != null) {
            // Without <result-set>, the empty result set the DAO already holds is kept, so
            // getResultSet is never null.
            dao.setResultSet(readResultSet(rsEl));
        }
    }

    private static SqlParameter readParameter(Element el) throws IOException {
        SqlParameter param = new SqlParameter();
        readColumn(el, param);
        // Direction defaults to 1 (IN).
        param.setDirection(XmlUtil.getInt(el, "direction", 1));
        Element cursorEl = el.getChild("refcursor");
        if (cursorEl != null) {
            // A <refcursor> child gives the parameter a row shape, which makes isRefcursor true.
            param.setRefcursor(readResultSet(cursorEl));
        }
        return param;
    }

    private static CustomDaoResultSet readResultSet(Element el) throws IOException {
        CustomDaoResultSet rs = new CustomDaoResultSet();
        for (Element colEl : children(el, "column")) {
            SqlColumn col = new SqlColumn();
            readColumn(colEl, col);
            rs.addColumn(col);
        }
        return rs;
    }

    /** Reads the attributes shared by columns and parameters; only a parameter may lack sql-name. */
    private static void readColumn(Element el, SqlColumn col) throws IOException {
        col.setSqlName(col instanceof SqlParameter ? el.getAttributeValue("sql-name") : XmlUtil.getRequired(el, "sql-name"));
        col.setJavaName(XmlUtil.getRequired(el, "java-name"));
        col.setJavaType(XmlUtil.getRequired(el, "java-type"));
        col.setJdbcType(getJdbcType(el));
        // Precision and scale default to 0; nullable defaults to true, matching SqlColumn's own
        // initial value.
        col.setPrecision(XmlUtil.getInt(el, "precision", 0));
        col.setScale(XmlUtil.getInt(el, "scale", 0));
        col.setNullable(XmlUtil.getBoolean(el, "nullable", true));
    }

    /** @return the jdbc-type attribute, a java.sql.Types name or number, as its code */
    private static int getJdbcType(Element el) throws IOException {
        String value = XmlUtil.getRequired(el, "jdbc-type").trim();
        try {
            // A numeric value such as "12" is used directly as the Types code.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // not a number: a name
        }
        try {
            // A name is looked up in java.sql.Types by reflection after upper-casing. For example,
            // "varchar" reads the static field Types.VARCHAR.
            return Types.class.getField(value.toUpperCase()).getInt(null);
        } catch (Exception e) {
            // Any failure of the lookup, such as no field of that name, is reported as an unknown
            // jdbc-type. The message gives the element's path, and the reflection exception is not
            // attached.
            throw new IOException(XmlUtil.getPath(el) + ": unknown jdbc-type " + value);
        }
    }
}
