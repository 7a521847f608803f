package com.evdalor.firestorm.api.codegen;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.config.parser.ConfigParser;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;

import java.io.File;
import java.util.Arrays;

/**
 * The command-line start, and the parsed command line that providers read their flags from.
 * <p>
 * Flags, each followed by its value: <code>-project FILE</code> and <code>-provider ID</code> (required),
 * <code>-out DIR</code>, <code>-package NAME</code>, <code>-config FILE</code> and
 * <code>-logging stdout|log4j|none</code> (the logging of the generated code).
 */
public class FireStormCmdLine {

    private static final String USAGE = "Usage: java " + FireStormCmdLine.class.getName()
        + " -project FILE -provider ID [-out DIR] [-package NAME] [-config FILE] [-logging stdout|log4j|none]";

    private String projectFile;
    private String providerId;
    private String outputDir;
    private String packageName;
    private String configFile;
    private String loggingPreference;

    /**
     * Generates code from a project file with one provider; see the class comment for the flags.
     * Exits with 1 on a bad command line, with 2 when generation fails.
     */
    public static void main(String[] args) {
        try {
            generate(args);
        } catch (FireStormCmdLineError e) {
            System.err.println(e.getMessage());
            System.err.println(USAGE);
            System.exit(1);
        } catch (Exception e) {
            System.err.println("Code generation failed: " + e);
            if (e instanceof RuntimeException) {
                e.printStackTrace();
            }
            System.err.println(USAGE);
            System.exit(2);
        }
    }

    /**
     * Loads the configuration and the project, sets up the provider's options (defaults, then the
     * options saved in the project, then the flags) and generates.
     */
    public static void generate(String[] args) throws Exception {
        FireStormCmdLine cmd = parse(args);
        CodeGenInit.init();

        FireStormConfig config = new FireStormConfig();
        if (cmd.configFile != null) {
            File file = new File(cmd.configFile);
            if (!file.isFile()) {
                throw new FireStormCmdLineError("Config file not found: " + file);
            }
            config = ConfigParser.loadFireStormConfig(file);
        }
        FireStormConfigHelper.setFireStormConfig(config);

        File file = new File(cmd.projectFile);
        if (!file.isFile()) {
            throw new FireStormCmdLineError("Project file not found: " + file);
        }
        Provider provider = FireStormConfigHelper.getProvider(cmd.providerId);
        if (provider == null) {
            throw new FireStormCmdLineError("Unknown provider: " + cmd.providerId
                + " (one of " + String.join(", ", FireStormConfigHelper.getProviderIds()) + ")");
        }
        Project project = ProjectParser.loadProject(file);

        ProviderOptions options = provider.getDefaultOptions(project);
        provider.readOptions(project.getProviderOptions(cmd.providerId), options);
        File out = cmd.outputDir != null ? new File(cmd.outputDir) : options.getOutputFile();
        provider.readCmdLineOptions(args, options);
        if (out != null) {
            // -out, else the saved or default output: the providers that read flags take the working
            // folder without -out, the others read none; the SQL provider writes into a folder that exists
            if (cmd.outputDir != null) {
                out.mkdirs();
            }
            options.setOutputFile(out);
        }

        StdoutListener listener = new StdoutListener();
        provider.generateCode(project, options, listener);
        if (listener.failed) {
            throw new CodeGenException(String.valueOf(listener.failure));
        }
    }

    /**
     * @param arg the command line
     * @return the flags it holds
     * @throws FireStormCmdLineError for an unknown flag, a flag without a value, a bad
     *                               <code>-logging</code> value or a missing required flag
     */
    public static FireStormCmdLine parse(String[] arg) throws FireStormCmdLineError {
        FireStormCmdLine cmd = new FireStormCmdLine();
        for (int i = 0; i < arg.length; i += 2) {
            String flag = arg[i];
            String value = i + 1 < arg.length && !arg[i + 1].startsWith("-") ? arg[i + 1] : null;
            switch (flag) {
                case "-project":
                    cmd.projectFile = value(flag, value);
                    break;
                case "-provider":
                    cmd.providerId = value(flag, value);
                    break;
                case "-out":
                    cmd.outputDir = value(flag, value);
                    break;
                case "-package":
                    cmd.packageName = value(flag, value);
                    break;
                case "-config":
                    cmd.configFile = value(flag, value);
                    break;
                case "-logging":
                    cmd.loggingPreference = value(flag, value);
                    if (!Arrays.asList("stdout", "log4j", "none").contains(value.toLowerCase())) {
                        throw new FireStormCmdLineError("Bad -logging value: " + value + " (stdout, log4j or none)");
                    }
                    break;
                default:
                    throw new FireStormCmdLineError("Unknown flag: " + flag);
            }
        }
        if (cmd.projectFile == null) {
            throw new FireStormCmdLineError("Missing required flag -project");
        }
        if (cmd.providerId == null) {
            throw new FireStormCmdLineError("Missing required flag -provider");
        }
        return cmd;
    }

    private static String value(String flag, String value) throws FireStormCmdLineError {
        if (value == null) {
            throw new FireStormCmdLineError("Flag " + flag + " needs a value");
        }
        return value;
    }

    /**
     * @return the <code>-out</code> folder, or "." (the working folder) when there is none
     */
    public String getOutputDir() {
        return outputDir != null ? outputDir : ".";
    }

    /**
     * @return the root package of the generated code, or null
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the configuration file's path, or null
     */
    public String getConfigFile() {
        return configFile;
    }

    /**
     * @return stdout, log4j or none (in any case), or null
     */
    public String getLoggingPreference() {
        return loggingPreference;
    }

    /**
     * Prints the messages of code generation to the standard output and remembers a failure.
     */
    private static class StdoutListener implements ProgressListener {

        boolean failed;
        String failure;

        public void message(String message) {
            System.out.println(message);
        }

        public void progress(int i, int total) {
        }

        public void reset() {
        }

        public void complete() {
        }

        public void failed(String message) {
            failed = true;
            failure = message;
        }
    }
}
