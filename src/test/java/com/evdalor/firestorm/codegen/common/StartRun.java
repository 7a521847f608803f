package com.evdalor.firestorm.codegen.common;

import static org.junit.Assert.assertEquals;

import com.evdalor.firestorm.api.codegen.FireStormCmdLine;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the command-line start (FireStormCmdLine) on the example project, as the README does;
 * used by the job tests of the codegen packages.
 */
public class StartRun {

    /** Generates with the provider; the flags follow the project and provider flags. */
    public static void run(String provider, String... flags) throws Exception {
        // Runs in this JVM, so any exception reaches the calling test.
        FireStormCmdLine.generate(args(provider, flags).toArray(new String[0]));
    }

    /**
     * Runs the start in its own JVM working in dir, for a provider that writes into the working
     * folder. Fails the test unless it exits with 0.
     */
    public static void runIn(File dir, String provider) throws Exception {
        // The child uses this JVM's java and class path. The home folder is made absolute because
        // the child works in another folder.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dfirestorm.home=" + new File("home").getAbsolutePath(),
            "-cp", System.getProperty("java.class.path"), FireStormCmdLine.class.getName()));
        cmd.addAll(args(provider));
        // The log goes beside dir, not into it, so it does not mix with the generated files.
        // Output and errors share it.
        File log = new File(dir.getParentFile(), dir.getName() + ".log");
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        int exit = p.waitFor();
        // The child's log is the failure message when the exit code is not 0.
        assertEquals(read(dir.getParentFile(), log.getName()), 0, exit);
    }

    private static List<String> args(String provider, String... flags) {
        List<String> args = new ArrayList<String>(Arrays.asList(
            "-project", new File("examples/shop.xml").getAbsolutePath(), "-provider", provider));
        args.addAll(Arrays.asList(flags));
        return args;
    }

    /** Writes into dir a copy of the example project whose customer table has a boolean column, active. */
    public static File withBooleanColumn(File dir) throws Exception {
        File file = new File(dir, "shop.xml");
        // The column goes right before the customer key. If that exact text is missing, replace
        // changes nothing and the copy equals the example.
        Files.write(file.toPath(), read(new File("examples"), "shop.xml").replace("<primary-key><column sql-name=\"id\"/>",
            "<column sql-name=\"active\" java-name=\"active\" java-type=\"boolean\" jdbc-type=\"BIT\" sql-type=\"BIT(1)\"/>"
            + "<primary-key><column sql-name=\"id\"/>").getBytes("UTF-8"));
        return file;
    }

    /** The text of the file at path under dir. */
    public static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }
}
