/*
 * Covers both entry points of FireStormCmdLine: parse turns an argument array into getters or
 * throws FireStormCmdLineError with an exact message, and generate also loads the project and
 * writes code. The generation test saves provider options into a copied project and then generates
 * with and without flags, which shows the order: defaults, then saved options, then flags. Each
 * test takes fresh files from the TemporaryFolder rule, so saved options stay within that test.
 */
package com.evdalor.firestorm.api.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FireStormCmdLineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedOptionsApplyAfterTheDefaultsAndBeforeTheFlags() throws Exception {
        File project = tmp.newFile("shop.xml");
        // REPLACE_EXISTING is needed because newFile has already created the empty target. The
        // copy keeps the shared example free of saved options.
        Files.copy(new File("examples/shop.xml").toPath(), project.toPath(), StandardCopyOption.REPLACE_EXISTING);
        File savedOut = tmp.newFolder("saved");
        ProjectParser.saveProviderOptions(project, "j2se", Map.of(
            "package-name", "com.saved", "output-dir", savedOut.getPath()));

        // No -package or -out flag is given, so the Customer DTO under savedOut in com.saved shows
        // the saved options replaced the defaults.
        FireStormCmdLine.generate(new String[] {"-project", project.getPath(), "-provider", "j2se"});
        assertTrue(new File(savedOut, "src/com/saved/dto/Customer.java").isFile());

        File flagOut = tmp.newFolder("flag");
        // The saved options are still in the file, so finding the DTO under flagOut in com.flag
        // shows that the flags win over them.
        FireStormCmdLine.generate(new String[] {
            "-project", project.getPath(), "-provider", "j2se", "-package", "com.flag", "-out", flagOut.getPath()});
        assertTrue(new File(flagOut, "src/com/flag/dto/Customer.java").isFile());
    }

    @Test
    public void stopsOnAMissingProjectOrAnUnknownProvider() throws Exception {
        assertStartError("Project file not found: nothing.xml", "-project", "nothing.xml", "-provider", "j2se");
        assertStartError("Unknown provider: cobol", "-project", "examples/shop.xml", "-provider", "cobol");
    }

    /**
     * Only the start of the message is compared, unlike assertError, so generate may append detail
     * after it.
     */
    private static void assertStartError(String message, String... args) throws Exception {
        try {
            FireStormCmdLine.generate(args);
            fail("accepted " + String.join(" ", args));
        } catch (FireStormCmdLineError e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void parsesFlagsAndDefaultsTheOutputToTheWorkingFolder() throws Exception {
        FireStormCmdLine cmd = FireStormCmdLine.parse(new String[] {
            "-provider", "j2se", "-project", "shop.xml", "-package", "com.shop", "-logging", "LOG4J"});
        assertEquals("com.shop", cmd.getPackageName());
        assertEquals("LOG4J", cmd.getLoggingPreference());
        // Without -out the output defaults to the working folder "."; without -config the config
        // file stays null.
        assertEquals(".", cmd.getOutputDir());
        assertNull(cmd.getConfigFile());
        assertEquals("out", FireStormCmdLine.parse(new String[] {
            "-project", "p.xml", "-provider", "sql", "-out", "out"}).getOutputDir());
    }

    @Test
    public void rejectsBadCommandLines() {
        assertError("Missing required flag -project", "-provider", "sql");
        assertError("Missing required flag -provider", "-project", "p.xml");
        assertError("Unknown flag: -verbose", "-project", "p.xml", "-provider", "sql", "-verbose", "x");
        assertError("Unknown flag: p.xml", "p.xml");
        assertError("Flag -out needs a value", "-project", "p.xml", "-provider", "sql", "-out");
        // A following flag is not taken as a value, so -project directly before -provider counts
        // as missing its value.
        assertError("Flag -project needs a value", "-project", "-provider", "sql");
        assertError("Bad -logging value: file (stdout, log4j or none)",
            "-project", "p.xml", "-provider", "sql", "-logging", "file");
    }

    private static void assertError(String message, String... args) {
        try {
            FireStormCmdLine.parse(args);
            fail("accepted " + String.join(" ", args));
        } catch (FireStormCmdLineError e) {
            assertEquals(message, e.getMessage());
        }
    }
}
