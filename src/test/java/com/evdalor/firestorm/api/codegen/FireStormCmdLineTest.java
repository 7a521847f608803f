package com.evdalor.firestorm.api.codegen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FireStormCmdLineTest {

    @Test
    public void parsesFlagsAndDefaultsTheOutputToTheWorkingFolder() throws Exception {
        FireStormCmdLine cmd = FireStormCmdLine.parse(new String[] {
            "-provider", "j2se", "-project", "shop.xml", "-package", "com.shop", "-logging", "LOG4J"});
        assertEquals("shop.xml", cmd.getProjectFile());
        assertEquals("j2se", cmd.getProviderId());
        assertEquals("com.shop", cmd.getPackageName());
        assertEquals("LOG4J", cmd.getLoggingPreference());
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
