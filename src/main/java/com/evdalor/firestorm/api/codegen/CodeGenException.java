package com.evdalor.firestorm.api.codegen;

/**
 * Code generation cannot go on because the project or the options are not fit for it.
 */
public class CodeGenException extends Exception {

    public CodeGenException(String message) {
        super(message);
    }
}
