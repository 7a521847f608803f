package com.evdalor.firestorm.api.database;

/**
 * A column or parameter has a type that the database vendor plugin cannot map to JDBC calls.
 */
public class DbTypeNotSupportedException extends Exception {

    public DbTypeNotSupportedException(String message) {
        super(message);
    }
}
