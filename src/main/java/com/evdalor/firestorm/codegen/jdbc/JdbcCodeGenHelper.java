package com.evdalor.firestorm.codegen.jdbc;

import com.evdalor.firestorm.api.JdbcNaming;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.Map;

/**
 * Provides helper methods for generating JDBC code
 */
public class JdbcCodeGenHelper {

    /**
     * Create the 'getTableName' method that is declared by the DAO interface.
     * This method returns the table name to SELECT or UPDATE.
     *
     * @param c               JClass instance
     * @param plugin          DbVendorPlugin instance
     * @param db              Database instance
     * @param dao             TableDao instance
     * @param useSchemaPrefix whether to use schema name
     */
    public static JMethod createGetTableNameMethod(JClass c,
                                                   DbVendorPlugin plugin,
                                                   Database db, TableDao dao,
                                                   boolean useSchemaPrefix) {

        // The generated method body returns the quoted table name as a Java string literal.
        JMethod method = c.createMethod("String", "getTableName");

        // With the schema prefix, the vendor plugin builds the qualified name first and the whole
        // result is then quoted.
        if (useSchemaPrefix)
            method.setImplementation("return \"" + JdbcNaming.enquoteName(getFullTableName(plugin, db, dao.getSqlName())) + "\";");
        else
            method.setImplementation("return \"" + JdbcNaming.enquoteName(dao.getSqlName()) + "\";");

        return method;
    }


    /**
     * Create the sql statement that is used as a constant for the JDBC PreparedStatement value.
     * This converts the fire-storm OR mapping parameter names (':' followed by Java field name) to just '?'
     * as per standard JDBC
     *
     * @param sql             - original OR Mapping sql
     * @param paramIds        - empty list which is populated with the parameter names that matches the
     *                        order they are defined in the sql statement
     * @param dbNamesOverride - optional map of parameter names to text used instead of '?'
     */
    public static String parseSqlQueryParams(String sql, List paramIds, Map dbNamesOverride) {
        // Example: "SELECT * FROM t WHERE id = :id AND name = :name" becomes "SELECT * FROM t
        // WHERE id = ? AND name = ?", and ["id", "name"] is appended to paramIds. Non-null input
        // is required.
        if (sql == null) throw new IllegalArgumentException("sql must not be null");
        int pos = 0;
        int l = sql.length();
        StringBuffer ret = new StringBuffer();
        while (true) {
            // sql is cut down to the unprocessed remainder on each pass, so the search always
            // starts at its beginning.
            pos = sql.indexOf(':');
            if (pos < 0) {
                ret.append(sql);
                break;
            }
            // A backslash before ':' marks a literal colon. The backslash is dropped and no
            // parameter is recorded, e.g. "a\:b" gives "a:b".
            if (pos > 0 && sql.charAt(pos - 1) == '\\') {
                ret.append(sql.substring(0, pos - 1));
                ret.append(':');
                sql = sql.substring(pos + 1);
                continue;
            }

            // Throws IllegalArgumentException when the character after ':' cannot start a Java
            // identifier. A ':' as the last character throws StringIndexOutOfBoundsException.
            String fieldName = parseFieldName(sql, pos + 1);
            // One entry is added per occurrence, so ":id ... :id" records "id" twice, in order.
            paramIds.add(fieldName);
            ret.append(sql.substring(0, pos));
            if (dbNamesOverride != null &&
                    dbNamesOverride.containsKey(fieldName)) {
                // An override replaces the whole ":name" token with the mapped text instead of
                // '?'.
                ret.append((String) dbNamesOverride.get(fieldName));
            }
            else {
                ret.append('?');
            }

            if (pos + fieldName.length() + 1 >= l) break;
            sql = sql.substring(pos + fieldName.length() + 1);
        }
        String jdbcSql = ret.toString();

        String escaped = "\\:";
        pos = sql.indexOf(escaped);
        while (pos > 0) {
            jdbcSql = sql.substring(0, pos) + sql.substring(pos + 1);
            pos = jdbcSql.indexOf(escaped);
        }

        // Escaping runs on the finished SQL, then line breaks become spaces, so the result fits in
        // a single Java string literal.
        jdbcSql = escapeQuotes(jdbcSql);
        return jdbcSql.replaceAll("\n", " ").replaceAll("\r", " ");
    }


    /**
     * Escapes backslashes and quotation marks in the given String, since the generated sql is
     * wrapped in Java string literals.
     */
    public static String escapeQuotes(String sql) {
        // Backslashes are doubled before quotes are escaped, so the backslashes inserted below are
        // not doubled again. Example: a"b\c becomes a\"b\\c.
        sql = sql.replace("\\", "\\\\");
        int pos = sql.indexOf('"');
        while (pos >= 0) {
            sql = sql.substring(0, pos) + '\\' + sql.substring(pos);
            // Skips past the inserted backslash and the quote itself, so the same quote is not
            // escaped twice.
            pos = sql.indexOf('"', pos + 2);
        }
        return sql;
    }

    /**
     * Create the sql statement that is used as a constant for the JDBC PreparedStatement value.
     * This converts the fire-storm OR mapping parameter names (':' followed by Java field name) to just '?'
     * as per standard JDBC
     *
     * @param sql      - original OR Mapping sql
     * @param paramIds - empty list which is populated with the parameter names that matches the
     *                 order they are defined in the sql statement
     */
    public static String parseSqlQueryParams(String sql, List paramIds) {
        return parseSqlQueryParams(sql, paramIds, null);
    }


    /**
     * Parse the java field name in the finder method from the character after the ':'
     *
     * @param sql - sql statement
     * @param pos - position of the first character of the field name
     * @return java field name
     */
    public static String parseFieldName(String sql, int pos) {
        int l = sql.length();
        // pos must point inside sql. The name is the longest run of identifier characters, e.g.
        // ":id)" yields "id".
        if (!Character.isJavaIdentifierStart(sql.charAt(pos))) {
            throw new IllegalArgumentException("Invalid Java field name in SQL statement - illegal first character '" +
                    sql.charAt(pos) + "'");
        }
        StringBuffer fieldName = new StringBuffer();
        while (pos < l) {
            char ch = sql.charAt(pos);
            if (!Character.isJavaIdentifierPart(ch)) break;
            fieldName.append(ch);
            pos++;
        }
        return fieldName.toString();
    }


    /**
     * Return the full table name of the table or view, including the schema name if appropriate for this vendor.
     *
     * @param vendor    DbVendorPlugin instance
     * @param db        Database instance
     * @param tableName name of the table, excluding the schema name (if any)
     */
    protected static String getFullTableName(DbVendorPlugin vendor,
                                             Database db, String tableName) {
        return vendor.getObjectName(db, tableName);
    }


    /**
     * Write a sql statement to the buffer as a Java string containing single-space delimited tokens.
     *
     * @param buf
     * @param jdbcSql
     * @throws IOException
     */
    public static void writeMultilineSql(StringBuffer buf, String jdbcSql) throws IOException {
        // Emits one literal per non-blank trimmed line, joined with "+". The trailing space keeps
        // tokens from adjacent lines apart. Example: "SELECT a\n  FROM t" gives "SELECT a " +
        // "FROM t ". Blank input appends nothing.
        BufferedReader r = new BufferedReader(new StringReader(jdbcSql));
        String line = r.readLine();
        boolean first = true;
        while (line != null) {
            line = line.trim();
            if (line.length() > 0) {
                buf.append("\n\t\t");
                if (!first) {
                    buf.append("+ ");
                }
                buf.append("\"");
                // Lines are appended unchanged, so quotes and backslashes must already be escaped
                // for the generated source to compile.
                buf.append(line);
                buf.append(" \"");
                first = false;
            }
            line = r.readLine();
        }
    }
}
