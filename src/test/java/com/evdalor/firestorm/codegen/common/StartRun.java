package com.evdalor.firestorm.codegen.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the command-line start (FireStormCmdLine) in its own JVM on the example project, working
 * in a given folder, as the README does; used by the job tests of the codegen packages.
 */
public class StartRun {

    /**
     * Generates with the provider into dir (also the working folder); extra flags follow the
     * project and provider. Fails the test unless the start exits with 0.
     */
    public static void run(File dir, String provider, String... flags) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dfirestorm.home=" + new File("home").getAbsolutePath(),
            "-cp", System.getProperty("java.class.path"),
            "com.evdalor.firestorm.api.codegen.FireStormCmdLine",
            "-project", new File("examples/shop.xml").getAbsolutePath(), "-provider", provider));
        cmd.addAll(Arrays.asList(flags));
        File log = new File(dir.getParentFile(), dir.getName() + ".log");
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
        int exit = p.waitFor();
        assertEquals(read(dir.getParentFile(), log.getName()), 0, exit);
    }

    /** The text of the file at path under dir. */
    public static String read(File dir, String path) throws Exception {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), "UTF-8");
    }
}
