/*
 * Checks the Java source that JdbcTypeHandler writes into a CodeWriter to bind a value to a
 * statement and fetch it from a result set, comparing the writer's whole text with the expected
 * lines. It covers a primitive int, the object types String, Integer and Date, a ref cursor
 * parameter, and a Java type that the handler's constructor rejects.
 */
package com.evdalor.firestorm.api;

import static org.junit.Assert.assertEquals;

import com.evdalor.firestorm.api.database.DbTypeNotSupportedException;
import com.evdalor.firestorm.project.dom.SqlColumn;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.jingo.source.helper.CodeWriter;

import org.junit.Test;

import java.sql.Types;

/**
 * The bind and fetch code the type handler writes.
 */
public class JdbcTypeHandlerTest {

    /**
     * The column's own Java name is set but unused in the output; the generated code uses the
     * names passed to each gen call, such as "score".
     */
    private static JdbcTypeHandler handler(SqlColumn col, String javaType, int jdbcType) throws Exception {
        col.setJavaName("x");
        col.setJavaType(javaType);
        col.setJdbcType(jdbcType);
        return new JdbcTypeHandler(col);
    }

    @Test
    public void nullablePrimitiveUsesTheDtoNullFlagAndWasNull() throws Exception {
        JdbcTypeHandler h = handler(new SqlColumn(), "int", Types.INTEGER);
        CodeWriter w = new CodeWriter();
        // With these flags set to true and false, the bind tests the DTO's isScoreNull() flag; the
        // call below, with false and true, instead binds NULL when the value is 0.
        h.genBindStatement(w, "stmt", "index++", "dto", "score", 10, 0, true, false);
        // The fetch also stores rs.wasNull() in the DTO's null flag, because getInt returns 0 for
        // SQL NULL and 0 alone can't tell the two apart.
        h.genFetchStatement(w, "dto", "score", "rs", "COLUMN_SCORE", 10, 0, true);
        assertEquals("if (dto.isScoreNull()) {\n"
                     + "    stmt.setNull( index++, java.sql.Types.INTEGER );\n"
                     + "} else {\n"
                     + "    stmt.setInt( index++, dto.getScore() );\n"
                     + "}\n"
                     + "dto.setScore( rs.getInt( COLUMN_SCORE ) );\n"
                     + "dto.setScoreNull( rs.wasNull() );\n", w.toString());
        assertEquals("Integer.valueOf( score )", h.getBindObjectExpression(null, "score"));

        w = new CodeWriter();
        h.genBindStatement(w, "stmt", "1", "dto", "id", 10, 0, false, true);
        assertEquals("if (dto.getId() == 0) {\n"
                     + "    stmt.setNull( 1, java.sql.Types.INTEGER );\n"
                     + "} else {\n"
                     + "    stmt.setInt( 1, dto.getId() );\n"
                     + "}\n", w.toString());
    }

    @Test
    public void objectTypesBindAndFetchTheirValue() throws Exception {
        CodeWriter w = new CodeWriter();
        JdbcTypeHandler s = handler(new SqlColumn(), "java.lang.String", Types.VARCHAR);
        s.genBindStatement(w, "stmt", "2", "dto", "name", 80, 0, true, false);
        // A null DTO variable makes the bind use the bare name, giving stmt.setString( 1, name ).
        s.genBindStatement(w, "stmt", "1", null, "name", 80, 0, false, false);
        s.genFetchStatement(w, "dto", "name", "rs", "2", 80, 0, true);
        JdbcTypeHandler i = handler(new SqlColumn(), "java.lang.Integer", Types.INTEGER);
        // Integer binds NULL when the getter returns null, and its fetch boxes getInt and then
        // resets the value to null if wasNull() is true, since getInt yields 0 for NULL.
        i.genBindStatement(w, "stmt", "3", "dto", "qty", 10, 0, true, false);
        i.genFetchStatement(w, "dto", "qty", "rs", "3", 10, 0, true);
        JdbcTypeHandler d = handler(new SqlColumn(), "java.util.Date", Types.DATE);
        // The bind turns the java.util.Date into a java.sql.Date through getTime(), keeping null
        // as null; the fetch assigns getDate's result directly, because java.sql.Date extends
        // java.util.Date.
        d.genBindStatement(w, "stmt", "4", "dto", "born", 0, 0, true, false);
        d.genFetchStatement(w, "dto", "born", "rs", "4", 0, 0, true);
        assertEquals("stmt.setString( 2, dto.getName() );\n"
                     + "stmt.setString( 1, name );\n"
                     + "dto.setName( rs.getString( 2 ) );\n"
                     + "if (dto.getQty() == null) {\n"
                     + "    stmt.setNull( 3, java.sql.Types.INTEGER );\n"
                     + "} else {\n"
                     + "    stmt.setInt( 3, dto.getQty() );\n"
                     + "}\n"
                     + "dto.setQty( Integer.valueOf( rs.getInt( 3 ) ) );\n"
                     + "if (rs.wasNull()) {\n"
                     + "    dto.setQty( null );\n"
                     + "}\n"
                     + "stmt.setDate( 4, dto.getBorn() == null ? null : new java.sql.Date( dto.getBorn().getTime() ) );\n"
                     + "dto.setBorn( rs.getDate( 4 ) );\n", w.toString());
        // The standalone expression comes in parentheses, so it stays one operand when placed
        // inside a larger expression.
        assertEquals("(born == null ? null : new java.sql.Date( born.getTime() ))", d.getBindObjectExpression(null, "born"));
    }

    @Test
    public void refCursorIsRegisteredAsAnOracleCursorAndNeverFetched() throws Exception {
        SqlParameter p = new SqlParameter();
        // A ref cursor on the parameter makes the bind register an out parameter of type
        // OracleTypes.CURSOR instead of setting a value.
        p.setRefcursor(new com.evdalor.firestorm.project.dom.CustomDaoResultSet());
        JdbcTypeHandler h = handler(p, "java.lang.Object", Types.OTHER);
        CodeWriter w = new CodeWriter();
        h.genBindStatement(w, "_stmt", "3", "param", "cur", 0, 0, false, false);
        assertEquals("_stmt.registerOutParameter( 3, OracleTypes.CURSOR );\n", w.toString());
        try {
            // Reaching the next line means no exception was thrown, and the catch accepts only
            // InvalidMappingException, so any other exception also fails the test.
            h.genFetchStatement(w, "param", "cur", "_stmt", "3", 0, 0, false);
            throw new AssertionError("fetched a ref cursor");
        } catch (InvalidMappingException expected) {
        }
    }

    @Test(expected = DbTypeNotSupportedException.class)
    public void javaTypeWithoutJdbcAccessorIsNotSupported() throws Exception {
        // The constructor alone throws here, before any gen call is made.
        handler(new SqlColumn(), "char", Types.CHAR);
    }
}
