package com.evdalor.firestorm.api;

/**
 * A type handler was asked to write JDBC code that its column or parameter cannot take part in.
 */
public class InvalidMappingException extends Exception {

    public InvalidMappingException(String message) {
        super(message);
    }
}
