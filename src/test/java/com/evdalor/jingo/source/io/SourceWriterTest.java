/*
 * Builds four JClass models in com.acme.dao through SourceFactory, JMethod and CodeWriter calls,
 * and writes each with the writer from SourceWriterFactory under a temporary source root. It then
 * checks exact fragments of the text: header comment, import order, four-space indentation,
 * chained else-if and blank lines. Next it compiles all four files with the system Java compiler
 * and loads ShopDaoImpl through a URLClassLoader to call its generated constructor, equals,
 * hashCode and static countAll. The whole model, including the late rename and new parameters of
 * count, must be finished before writeSource runs, because the writer renders each model's state
 * at that moment.
 */
package com.evdalor.jingo.source.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

/**
 * Builds an interface, a class and an exception the way the generators do, writes them with
 * SourceWriter, compiles the output and runs it.
 */
public class SourceWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesCompilableSource() throws Exception {
        File root = tmp.newFolder("src");

        JClass api = SourceFactory.createClass("com.acme.dao", "ShopDao");
        api.setInterface(true);
        api.addImplements("java.io.Serializable");
        // The attribute belongs to a throwaway class; only the accessor methods land on the
        // interface, where setMaxRows is expected as a bodiless public declaration.
        api.createAccessorMutatorMethods(SourceFactory.createClass("not.used").createAttribute("int", "maxRows"));
        // The expected interface text ends this declaration with a semicolon after the throws
        // clause, so the implementation set here is not written for an interface.
        api.createMethod("String", "find", null, new String[] { "java.io.IOException" }).setImplementation("return null;");

        JClass ex = SourceFactory.createClass("com.acme.dao", "ShopException");
        ex.setSuperClass("Exception");
        // super(message) gives ShopException a String constructor, which the catch block in
        // countSome relies on to compile.
        ex.createConstructor(new JParameter[] { new JParameter("String", "message") }).setImplementation("super(message);");

        JClass base = SourceFactory.createClass("com.acme.dao", "AbstractShop");
        base.setAbstract(true);
        // Expected output is a bodiless abstract declaration inside an abstract class.
        base.createMethod("int", "size").setAbstract(true);

        // The one-argument form takes a qualified name; the file still lands in com/acme/dao.
        JClass c = SourceFactory.createClass("com.acme.dao.ShopDaoImpl");
        c.setJavaDoc("The shop DAO.\nSecond line.");
        c.setAnnotations(new String[] { "@SuppressWarnings(\"unused\")" });
        // The duplicate import must be written once; the expected header lists java.util.List,
        // then java.util.Date hoisted from the inner class Row.
        c.addImport("java.util.List");
        c.addImport("java.util.List");
        c.addImplements("ShopDao");
        c.createAccessorMutatorMethods(c.createAttribute("String", "name"));
        // No visibility is set, and the expected line is protected int id = 7, so attributes
        // default to protected.
        c.createAttribute("int", "id").setInitialValue("7");
        JAttribute active = c.createAttribute("boolean", "active");
        active.setPublic();
        c.createAccessorMutatorMethods(active);
        // The second constructor takes every attribute created so far, in order: name, id, active.
        // SQL_SELECT is created afterwards and is left out, which is why reflection asks for
        // (String, int, boolean).
        c.createConstructor();
        c.createConstructor(c.getAttributeList());
        // After setStatic(false) and setProtected the final modifier stays, giving protected final
        // String SQL_SELECT.
        JAttribute sql = c.createEnumAttribute("String", "SQL_SELECT", "\"SELECT 1\"");
        sql.setStatic(false);
        sql.setProtected();
        // d differs from a only in a null name, so the generated equals and hashCode are run
        // against a null field in both directions.
        c.createEqualsMethod();
        c.createHashCodeMethod();
        // These give ShopDaoImpl the methods ShopDao declares so it compiles as its
        // implementation. setMaxRows gets no body text, which still compiles because it returns
        // void.
        c.createMethod("int", "getMaxRows").setImplementation("return id;");
        c.createMethod("void", "setMaxRows", new JParameter[] { new JParameter("int", "maxRows") });
        c.createMethod("String", "find").setImplementation("return name;");

        // Row is expected as public static class Row, and its own import ends up in the outer
        // file's header.
        JClass row = c.createInnerClass("Row");
        row.addImport("java.util.Date");
        row.createAccessorMutatorMethods(row.createAttribute("Date", "when"));
        c.createMethod("ShopDaoImpl.Row", "createRow").setImplementation("return new ShopDaoImpl.Row();");

        JMethod count = c.createMethod("int", "count", new JParameter[] { new JParameter("List<String>", "items") });
        count.addParameter(new JParameter("int", "limit"));
        count.addException("ShopException");
        count.setProtected();
        CodeWriter w = count.getCodeWriter();
        w.writeInlineComment("count the items");
        w.writeStatement("int n = 0");
        // Each writeTry, writeFor, writeIf, writeForEach and writeWhile opens a block, and
        // closeBlock ends one. writeElseIf, writeElse, writeCatch and writeFinally close the
        // current block and open the next, so the closeBlock calls below must pair up exactly.
        w.writeTry();
        w.writeFor("int i = 0", "i < limit", "i++");
        w.writeIf("i % 2 == 0");
        // This statement already ends in a semicolon and the others do not; the later check for
        // ";;" shows the writer adds one only when it is missing.
        w.writeStatement("n++;");
        w.writeElseIf("i % 3 == 0");
        w.writeStatement("n += 10");
        w.writeElse();
        w.writeStatement("n += 100");
        w.closeBlock();
        w.closeBlock();
        w.writeForEach("String", "s", "items");
        w.writeWhile("s.length() > n");
        w.writeStatement("n++");
        w.closeBlock();
        w.closeBlock();
        w.writeCatch("RuntimeException", "e");
        w.writeStatement("throw new ShopException(e.getMessage())");
        w.writeFinally();
        w.writeIf("n < 0");
        w.writeStatement("n = 0");
        w.closeBlock();
        w.closeBlock();
        // Produces the blank line the expected text has before return n.
        w.writeNewline();
        w.writeStatement("return n;");
        w.close();

        // Created as long, then changed to int. The run check compares with Integer 112, so a Long
        // result would fail even with the right value.
        JMethod all = c.createMethod("long", "countAll");
        all.setStatic(true);
        all.setType("int");
        all.setParameterList(new JParameter[] { new JParameter("ShopDaoImpl", "dao"), new JParameter("List<String>", "items"), new JParameter("int", "limit") });
        all.setExceptionList(new String[] { "ShopException" });
        // Renaming happens before the delegate call is built, so the call and the written
        // signature both use countSome.
        count.setName("countSome");
        // copyOfRange(1, 3) takes indexes 1 and 2, items and limit, leaving out dao.
        count.setParameterList(Arrays.copyOfRange(all.getParameterList(), 1, 3));
        // The call text comes from count's current name and parameter names, dao.countSome(items,
        // limit); the return prefix is added here.
        all.getCodeWriter().writeStatement("return " + SourceHelper.constructDelegateCall("dao", count));

        SourceWriter sw = SourceWriterFactory.getSourceWriter();
        // Each header string becomes one line of a leading block comment, and the empty string
        // becomes a bare star line. ex and base get no header, and c gets an empty one, so their
        // files begin with the package line.
        sw.writeSource(root, api, new String[] { "Generated", "", "by a test" });
        sw.writeSource(root, ex);
        sw.writeSource(root, base);
        sw.writeSource(root, c, new String[0]);

        File dir = new File(root, "com/acme/dao");
        String apiText = read(new File(dir, "ShopDao.java"));
        String text = read(new File(dir, "ShopDaoImpl.java"));
        assertTrue(apiText.startsWith("/*\n * Generated\n *\n * by a test\n */\n\npackage com.acme.dao;\n"));
        assertTrue(apiText.contains("\npublic interface ShopDao extends java.io.Serializable {\n"));
        assertTrue(apiText.contains("    public void setMaxRows(int maxRows);\n"));
        assertTrue(apiText.contains("    public String find() throws java.io.IOException;\n"));
        assertTrue(read(new File(dir, "ShopException.java")).startsWith("package com.acme.dao;"));
        String baseText = read(new File(dir, "AbstractShop.java"));
        assertTrue(baseText.contains("public abstract class AbstractShop {\n\n    public abstract int size();\n}"));
        assertTrue(text.startsWith("package com.acme.dao;\n\nimport java.util.List;\nimport java.util.Date;\n\n/**\n"
                + " * The shop DAO.\n * Second line.\n */\n@SuppressWarnings(\"unused\")\npublic class ShopDaoImpl implements ShopDao {\n"));
        assertTrue(text.contains("    protected int id = 7;\n"));
        assertTrue(text.contains("    protected final String SQL_SELECT = \"SELECT 1\";\n"));
        assertTrue(text.contains("    public ShopDaoImpl(String name, int id, boolean active) {\n        this.name = name;\n"));
        assertTrue(text.contains("    public boolean isActive() {\n"));
        assertTrue(text.contains("    public static class Row {\n"));
        assertTrue(text.contains("    protected int countSome(List<String> items, int limit) throws ShopException {\n"));
        assertTrue(text.contains("                } else if (i % 3 == 0) {\n                    n += 10;\n                } else {\n"));
        assertTrue(text.contains("        } finally {\n            if (n < 0) {\n"));
        assertTrue(text.contains("            n = 0;\n            }\n        }\n\n        return n;\n    }\n"));
        assertTrue(text.contains("return dao.countSome(items, limit);\n"));
        assertFalse(text.contains(";;"));

        File classes = tmp.newFolder("classes");
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // The four files are compiled in one run because ShopDaoImpl refers to ShopDao and
        // ShopException.
        String[] args = { "-d", classes.getPath(), new File(dir, "ShopDao.java").getPath(),
                new File(dir, "ShopException.java").getPath(), new File(dir, "ShopDaoImpl.java").getPath(),
                new File(dir, "AbstractShop.java").getPath() };
        // Diagnostics go to errors, which becomes the assertion message when the return code is
        // not 0.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, errors, args);
        assertEquals(errors.toString(), 0, rc);

        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() })) {
            Class<?> k = loader.loadClass("com.acme.dao.ShopDaoImpl");
            Object a = k.getConstructor(String.class, int.class, boolean.class).newInstance("x", 1, true);
            Object b = k.getConstructor(String.class, int.class, boolean.class).newInstance("x", 1, true);
            Object d = k.getConstructor(String.class, int.class, boolean.class).newInstance(null, 1, true);
            assertEquals(a, b);
            assertEquals(a.hashCode(), b.hashCode());
            assertFalse(a.equals(d) || d.equals(a));
            // countAll is static, so invoke passes null as the target; its parameter types are
            // ShopDaoImpl, List and int.
            Method m = k.getMethod("countAll", k, java.util.List.class, int.class);
            // i = 0..3: +1, +100, +1, +10 = 112; "ab" is not longer than 112
            assertEquals(112, m.invoke(null, a, Arrays.asList("ab"), 4));
        }
    }

    /**
     * Decodes as UTF-8 so the comparisons do not depend on the platform's default charset.
     */
    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }
}
