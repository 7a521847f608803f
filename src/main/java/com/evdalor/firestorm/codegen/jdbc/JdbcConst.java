/*
 * Declares no members, so it holds no constants or behavior.
 */
package com.evdalor.firestorm.codegen.jdbc;

public class JdbcConst {

}
