/*
 * Builds project model objects in memory, with no XML, and checks what tables, views, the database
 * and procedures derive from them. The checks cover column lists ordered by key and by column
 * flags, lookups by name that ignore case, and a primary-key finder built on demand. They also
 * cover views having no key, child tables found through foreign keys, and ref-cursor parameters.
 * The helpers make columns whose SQL and Java names are equal, and a fixture table whose key order
 * differs from its column order.
 */
package com.evdalor.firestorm.project.dom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.sql.Types;

public class ProjectModelTest {

    /**
     * The Java name is set equal to the SQL name, so lookups in the tests below work with either.
     */
    private static TableDaoColumn col(String name, String javaType, int jdbcType) {
        TableDaoColumn col = new TableDaoColumn();
        col.setSqlName(name);
        col.setJavaName(name);
        col.setJavaType(javaType);
        col.setJdbcType(jdbcType);
        return col;
    }

    /**
     * Turns columns into their SQL names so whole arrays can be compared in order.
     */
    private static String[] names(SqlColumn[] col) {
        String[] name = new String[col.length];
        for (int i = 0; i < col.length; i++) {
            name[i] = col[i].getSqlName();
        }
        return name;
    }

    /** A table whose key columns are in another order than the table's. */
    private static TableDao orderLine() {
        TableDao t = new TableDao();
        t.setSqlName("order_line");
        TableDaoColumn id = col("id", "long", Types.BIGINT);
        id.setAutoIncrement(true);
        t.addColumn(id);
        t.addColumn(col("line_no", "int", Types.INTEGER));
        t.addColumn(col("order_no", "java.lang.Long", Types.BIGINT));
        t.addColumn(col("photo", "byte[]", Types.BLOB));
        // The key lists order_no first and in upper case, so one fixture tests both key order and
        // lookups that ignore case.
        t.setPrimaryKey(new PrimaryKey(new String[] {"ORDER_NO", "line_no"}));
        return t;
    }

    @Test
    public void columnListsFollowTheKeyAndTheColumnFlags() {
        TableDao t = orderLine();
        // Key columns come in key order, order_no before line_no, even though line_no was added
        // first. The other columns keep the table's order.
        assertArrayEquals(new String[] {"order_no", "line_no"}, names(t.getPrimaryKeyColumnList()));
        assertArrayEquals(new String[] {"id", "photo"}, names(t.getNonPrimaryKeyColumnList()));
        assertArrayEquals(new String[] {"id"}, names(t.getAutoIncrementColumnList()));
        assertTrue(t.hasAutoIncrementColumn());
        // The fixture's only large-object column is photo, a BLOB, and hasClobColumn reports true
        // for it.
        assertTrue(t.hasClobColumn());
        assertFalse(t.hasSequenceColumn());
        // Column index 2 is order_no, and the lookup finds it by a name written in mixed case.
        assertSame(t.getColumnList()[2], t.getColumn("Order_No"));
        assertNull(t.getColumn("missing"));
        // int counts as a primitive type; java.lang.Long does not.
        assertTrue(t.getColumn("line_no").isPrimitiveType());
        assertFalse(t.getColumn("order_no").isPrimitiveType());

        TableDaoColumn seq = col("seq_id", "long", Types.BIGINT);
        seq.setSequenceName("order_seq");
        t.addColumn(seq);
        // A column that has a sequence name becomes the table's sequence column.
        assertSame(seq, t.getSequenceColumn());

        TableDao plain = new TableDao();
        plain.addColumn(col("a", "int", Types.INTEGER));
        // With no key set, the key column list is empty rather than null, and there is no key
        // finder to build.
        assertEquals(0, plain.getPrimaryKeyColumnList().length);
        assertNull(plain.getPrimaryKeyFinder());
        assertFalse(plain.hasClobColumn());
    }

    @Test
    public void primaryKeyFinderIsBuiltUntilOneIsAdded() {
        TableDao t = orderLine();
        // No finder has been added yet, so this finder is built from the key columns.
        TableDaoFinder built = t.getPrimaryKeyFinder();
        assertTrue(built.isPrimaryKeyFinder());
        assertEquals(1, built.getQueryType());
        assertFalse(built.isMultiFinder());
        // Each key column becomes name = :name, and these are joined with AND in key order.
        assertEquals("order_no = :order_no AND line_no = :line_no", built.getSql());
        SqlParameter p = built.getParameter("order_no");
        // The parameter takes the column's Java and JDBC types, and its direction is 1.
        assertEquals("java.lang.Long", p.getJavaType());
        assertEquals(Types.BIGINT, p.getJdbcType());
        assertEquals(1, p.getDirection());
        // The built finder is not stored in the finder list.
        assertEquals(0, t.getFinderList().length);

        TableDaoFinder added = new TableDaoFinder("findByPrimaryKey");
        t.addFinder(added);
        assertSame(added, t.getFinder("findByPrimaryKey"));
        // Once a finder named findByPrimaryKey is added, it is returned instead of a built one.
        assertSame(added, t.getPrimaryKeyFinder());
        assertEquals(1, t.getFinderList().length);
    }

    @Test
    public void viewHasNoPrimaryKey() {
        ViewDao v = new ViewDao();
        v.addColumn(col("id", "int", Types.INTEGER));
        // The key is set, yet a view answers no to every key query.
        v.setPrimaryKey(new PrimaryKey(new String[] {"id"}));
        assertFalse(v.hasPrimaryKey());
        assertFalse(v.isPrimaryKeyColumn("id"));
        assertEquals(0, v.getPrimaryKeyColumnList().length);
    }

    @Test
    public void relatedChildrenAreTheTablesReferencingTheParentOnce() {
        Database db = new Database();
        TableDao customer = new TableDao();
        customer.setSqlName("customer");
        TableDao order = orderLine();
        // Two foreign keys both reference customer, yet order_line must appear only once among
        // customer's children.
        for (String c : new String[] {"bill_to", "ship_to"}) {
            ForeignKey fk = new ForeignKey();
            fk.setReferencedTable("customer");
            fk.addColumn(new ForeignKeyColumn(c, "id"));
            order.addForeignKey(fk);
        }
        db.addTable(customer);
        db.addTable(order);

        assertArrayEquals(new TableDao[] {order}, db.getRelatedChildren(customer));
        // No table references order_line, so it has no children.
        assertEquals(0, db.getRelatedChildren(order).length);
        assertSame(customer, db.getTable("customer"));
        // The foreign key column lookup also ignores case.
        assertTrue(order.isForeignKeyColumn("SHIP_TO"));
        assertFalse(order.isForeignKeyColumn("line_no"));
    }

    @Test
    public void customAndProcedureParameters() {
        ProcedureDao proc = new ProcedureDao();
        SqlParameter in = new SqlParameter();
        in.setJavaName("customerId");
        proc.addParameter(in);
        assertFalse(proc.hasRefCursorParameters());
        // A procedure with no declared result set still returns an empty one, not null.
        assertEquals(0, proc.getResultSet().getColumnList().length);

        SqlParameter cur = new SqlParameter();
        cur.setJavaName("orders");
        // Direction 2 together with a result set as the ref cursor makes this a ref-cursor
        // parameter, and the procedure then reports it.
        cur.setDirection(2);
        cur.setRefcursor(new CustomDaoResultSet());
        proc.addParameter(cur);
        assertTrue(cur.isRefcursor());
        assertTrue(proc.hasRefCursorParameters());
        assertSame(cur, proc.getParameter("orders"));
        assertNull(proc.getParameter("missing"));
    }
}
