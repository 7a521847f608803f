package com.evdalor.firestorm.api.codegen;

/**
 * A command line that cannot be used: a bad or missing flag, or a file or provider that is not there.
 */
public class FireStormCmdLineError extends Exception {

    public FireStormCmdLineError(String message) {
        super(message);
    }
}
