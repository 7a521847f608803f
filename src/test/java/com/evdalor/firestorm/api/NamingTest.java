/*
 * Checks camel-case to constant-name conversion and the quoting of table names for a Java literal.
 */
package com.evdalor.firestorm.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NamingTest {

    @Test
    public void constantNamesSplitCamelCaseWords() {
        assertEquals("FIRST_NAME", JavaNaming.createConstantName("firstName"));
        // A run of capitals stays one word, and a digit stays with the word before it.
        assertEquals("HOME_URL", JavaNaming.createConstantName("homeURL"));
        assertEquals("URL_PATH2_NAME", JavaNaming.createConstantName("urlPath2Name"));
    }

    @Test
    public void onlyNamesThatAreNoPlainIdentifiersAreQuotedForAJavaLiteral() {
        assertEquals("shop.customer", JdbcNaming.enquoteName("shop.customer"));
        // Only the part with a space is quoted, with its quotes backslash-escaped for Java source.
        assertEquals("shop.\\\"order items\\\"", JdbcNaming.enquoteName("shop.order items"));
    }
}
