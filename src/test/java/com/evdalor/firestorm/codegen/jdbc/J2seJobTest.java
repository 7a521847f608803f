/*
 * Runs the j2se generator on an edited copy of the example project, checks a few lines of the
 * written sources, then compiles every generated .java file with the JDK's own compiler. The steps
 * run in a fixed order: edit the project, generate, then compile. The compiler gets the list of
 * files found under the output folder, so it proves the output builds with no other libraries on
 * the class path.
 */
package com.evdalor.firestorm.codegen.jdbc;

import static com.evdalor.firestorm.codegen.common.StartRun.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdalor.firestorm.api.codegen.FireStormCmdLine;
import com.evdalor.firestorm.codegen.common.StartRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class J2seJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void generatedDaosAndSamplesCompileWithTheJdkAlone() throws Exception {
        File out = tmp.newFolder("out");
        // the example with a boolean column, whose DTO getter is isActive(), a primary key column with a
        // capitalized java-name, a backslash in the custom SQL and quoted order-by names
        File project = StartRun.withBooleanColumn(tmp.getRoot());
        // Each replacement changes one text in the example: a key java-name with a capital first
        // letter, an order-by in double quotes, and a LIKE with an escaped underscore. The Java
        // literal '%\\_%' puts a single backslash into the XML.
        Files.write(project.toPath(), read(tmp.getRoot(), "shop.xml").replace("java-name=\"lineNo\"", "java-name=\"LineNo\"")
            .replace("order-by=\"name\"/>", "order-by=\"&quot;name&quot;\"/>")
            .replace("LIKE :namePattern", "LIKE :namePattern AND c.name NOT LIKE '%\\_%'").getBytes("UTF-8"));
        FireStormCmdLine.generate(new String[] {"-project", project.getPath(), "-provider", "j2se", "-out", out.getPath()});

        assertTrue(read(out, "src/com/mycompany/myapp/jdbc/ResourceManager.java")
            .contains("\"jdbc:mariadb://localhost:3306/shop\""));
        assertTrue(read(out, "src/com/mycompany/myapp/jdbc/OrderLineDaoImpl.java")
            .contains("class OrderLineDaoImpl extends AbstractDAO implements OrderLineDao"));
        // the caller's condition and the custom SQL's own WHERE condition are each kept whole
        assertTrue(read(out, "src/com/mycompany/myapp/jdbc/CustomerLineCountDaoImpl.java")
            .contains("s.insert(sqlindex+7, \"(\"+sql+\") AND (\")"));

        // -nowarn keeps warnings out of the error stream. A separate classes folder receives the
        // class files, so none are written beside the sources.
        List<String> args = new ArrayList<String>(Arrays.asList("-nowarn", "-d", tmp.newFolder("classes").getPath()));
        try (Stream<Path> files = Files.walk(out.toPath())) {
            args.addAll(files.map(Path::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList()));
        }
        // Checks that the walk really found the generated sources; a compile of an empty or
        // partial list would end with exit 0 and prove little.
        assertTrue(args.toString(), args.stream().anyMatch(f -> f.endsWith("example/CustomerDaoSample.java")));
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        // Null in and out streams mean the standard streams. Diagnostics go to errors, whose text
        // becomes the failure message when the exit code is not 0.
        int exit = ToolProvider.getSystemJavaCompiler().run(null, null, errors, args.toArray(new String[0]));
        assertEquals(errors.toString(), 0, exit);
    }
}
