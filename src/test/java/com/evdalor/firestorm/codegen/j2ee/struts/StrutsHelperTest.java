/*
 * Checks StrutsHelper.getConvertFromStringExpr, which returns a Java expression that converts a
 * form string to a given type, by compiling and running the expressions. One static method per
 * CASES row is written into Conv.java and compiled with the system Java compiler. The class is
 * then loaded from the temporary folder and each method is invoked on the sample string and on an
 * empty string. Results are compared as text, and a type with no conversion must make the helper
 * throw IllegalArgumentException.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The conversions of form strings to each Java type that the generated Struts forms and actions rest on.
 */
public class StrutsHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // java type, jdbc type, form string, value read, value read from a blank string
    private static final Object[][] CASES = {
        {"java.lang.String", Types.VARCHAR, "x y", "x y", ""},
        {"java.lang.Object", Types.OTHER, "x", "x", ""},
        {"boolean", Types.BIT, "TRUE", "true", "false"},
        {"char", Types.CHAR, "c", "c", "\0"},
        {"byte", Types.TINYINT, " 7 ", "7", "0"},
        {"short", Types.SMALLINT, "-3", "-3", "0"},
        {"int", Types.INTEGER, "42", "42", "0"},
        {"long", Types.BIGINT, "9000000000", "9000000000", "0"},
        {"float", Types.REAL, "1.5", "1.5", "0.0"},
        {"double", Types.DOUBLE, "2.25", "2.25", "0.0"},
        {"java.lang.Boolean", Types.BIT, "true", "true", "null"},
        {"java.lang.Character", Types.CHAR, "c", "c", "null"},
        {"java.lang.Byte", Types.TINYINT, "7", "7", "null"},
        {"java.lang.Short", Types.SMALLINT, "-3", "-3", "null"},
        {"java.lang.Integer", Types.INTEGER, "42", "42", "null"},
        {"java.lang.Long", Types.BIGINT, "42", "42", "null"},
        {"java.lang.Float", Types.REAL, "1.5", "1.5", "null"},
        {"java.lang.Double", Types.DOUBLE, "2.25", "2.25", "null"},
        {"java.math.BigDecimal", Types.DECIMAL, "12.50", "12.50", "null"},
        {"java.util.Date", Types.DATE, "2024-02-29", "2024-02-29 00:00:00", "null"},
        {"java.util.Date", Types.TIME, "13:45:10", "1970-01-01 13:45:10", "null"},
        {"java.util.Date", Types.TIMESTAMP, "2024-02-29 13:45:10", "2024-02-29 13:45:10", "null"},
        {"byte[]", Types.BLOB, "ab", "ab", "null"},
    };

    /** Each conversion compiles as a value of its type (as the callers declare it) and reads the form string. */
    @Test
    public void convertsFormStringsToEachJavaType() throws Exception {
        StringBuilder src = new StringBuilder("import java.math.*; import java.text.*;\npublic class Conv {\n");
        for (int i = 0; i < CASES.length; i++) {
            // Assigning the expression to a variable of the declared type makes a result of the
            // wrong type a compile error. Methods are named c0, c1 and so on by row, which is how
            // they are looked up later.
            src.append("public static Object c" + i + "(String s) throws Exception { " + CASES[i][0] + " v = "
                + StrutsHelper.getConvertFromStringExpr((String) CASES[i][0], "s", (Integer) CASES[i][1])
                + "; return v; }\n");
        }
        File dir = tmp.newFolder();
        File file = new File(dir, "Conv.java");
        Files.write(file.toPath(), src.append("}").toString().getBytes("UTF-8"));
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // run returns 0 on success; compiler messages collect in errors and become the failure
        // text.
        assertEquals(errors.toString(), 0, ToolProvider.getSystemJavaCompiler().run(null, null, errors, file.getPath()));

        Class<?> conv = new URLClassLoader(new URL[] {dir.toURI().toURL()}).loadClass("Conv");
        for (int i = 0; i < CASES.length; i++) {
            Method m = conv.getMethod("c" + i, String.class);
            assertEquals(CASES[i][0] + " " + CASES[i][2], CASES[i][3], text(m.invoke(null, CASES[i][2])));
            // A blank string gives the type's default: false or zero for primitives, "\0" for
            // char, empty for String and Object, and null for wrapper and object types.
            assertEquals(CASES[i][0] + " blank", CASES[i][4], text(m.invoke(null, "")));
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTypeHasNoConversion() {
        StrutsHelper.getConvertFromStringExpr("java.util.UUID", "s", Types.OTHER);
    }

    private static String text(Object value) {
        if (value instanceof Date) {
            // Dates are formatted to the second in the local zone, so a TIME value shows the
            // 1970-01-01 date.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        // Byte arrays are decoded with the default charset so "ab" reads back; anything else, null
        // included, goes through String.valueOf.
        return value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value);
    }
}
