package com.evdalor.firestorm.project.dom;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A table: its columns, primary key, foreign keys (as the child) and finders.
 */
public class TableDao extends Dao {

    private final List<TableDaoColumn> columns = new ArrayList<TableDaoColumn>();
    private PrimaryKey primaryKey;
    private final List<ForeignKey> foreignKeys = new ArrayList<ForeignKey>();
    private final List<TableDaoFinder> finders = new ArrayList<TableDaoFinder>();

    /**
     * @return the columns in table order
     */
    public TableDaoColumn[] getColumnList() {
        // A new array on each call; changing it leaves the table's columns as they are.
        return columns.toArray(new TableDaoColumn[columns.size()]);
    }

    public void addColumn(TableDaoColumn col) {
        columns.add(col);
    }

    /**
     * @param sqlName a column name, matched case-insensitively
     * @return the column, or null if there is none of that name
     */
    public TableDaoColumn getColumn(String sqlName) {
        for (TableDaoColumn col : columns) {
            // A null name never matches, since equalsIgnoreCase(null) is false; of two columns
            // differing only in case, the first wins.
            if (col.getSqlName().equalsIgnoreCase(sqlName)) {
                return col;
            }
        }
        return null;
    }

    public boolean hasPrimaryKey() {
        return primaryKey != null;
    }

    /**
     * @return the primary key, or null when there is none
     */
    public PrimaryKey getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PrimaryKey primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * @return the primary key columns in key order; empty when there is no primary key
     */
    public TableDaoColumn[] getPrimaryKeyColumnList() {
        List<TableDaoColumn> list = new ArrayList<TableDaoColumn>();
        if (hasPrimaryKey()) {
            String[] names = primaryKey.getColumnList();
            for (int i = 0; i < names.length; i++) {
                // Key names with no matching column are skipped, so the result can be shorter than
                // the key, or empty.
                TableDaoColumn col = getColumn(names[i]);
                if (col != null) {
                    list.add(col);
                }
            }
        }
        return list.toArray(new TableDaoColumn[list.size()]);
    }

    /**
     * @return the columns that are not part of the primary key, in table order
     */
    public TableDaoColumn[] getNonPrimaryKeyColumnList() {
        List<TableDaoColumn> list = new ArrayList<TableDaoColumn>();
        for (TableDaoColumn col : columns) {
            if (!isPrimaryKeyColumn(col.getSqlName())) {
                list.add(col);
            }
        }
        return list.toArray(new TableDaoColumn[list.size()]);
    }

    /**
     * @param sqlName a column name, matched case-insensitively
     * @return true when the column is part of the primary key
     */
    public boolean isPrimaryKeyColumn(String sqlName) {
        if (!hasPrimaryKey()) {
            return false;
        }
        String[] names = primaryKey.getColumnList();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(sqlName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param sqlName a column name, matched case-insensitively
     * @return true when the column is part of one of this table's foreign keys
     */
    public boolean isForeignKeyColumn(String sqlName) {
        return isForeignKeyColumn(sqlName, false);
    }

    /**
     * @return true when the column is in a foreign key navigated from child to parent
     */
    public boolean isNavChildToParentColumn(String sqlName) {
        return isForeignKeyColumn(sqlName, true);
    }

    private boolean isForeignKeyColumn(String sqlName, boolean navigatedOnly) {
        for (ForeignKey fk : foreignKeys) {
            ForeignKeyColumn[] fkCol = fk.getColumnList();
            for (int i = 0; i < fkCol.length; i++) {
                // With navigatedOnly false every foreign key is searched; a column in several keys
                // is found through any of them.
                if (fkCol[i].getSqlName().equalsIgnoreCase(sqlName) && (!navigatedOnly || fk.isNavChildToParent())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the identity columns, in table order
     */
    public TableDaoColumn[] getAutoIncrementColumnList() {
        List<TableDaoColumn> list = new ArrayList<TableDaoColumn>();
        for (TableDaoColumn col : columns) {
            if (col.isAutoIncrement()) {
                list.add(col);
            }
        }
        return list.toArray(new TableDaoColumn[list.size()]);
    }

    public boolean hasAutoIncrementColumn() {
        return getAutoIncrementColumnList().length > 0;
    }

    /**
     * @return true when a column is a CLOB or a BLOB
     */
    public boolean hasClobColumn() {
        for (TableDaoColumn col : columns) {
            // Both large-object types count, so a table whose only large column is a BLOB also
            // answers true.
            if (col.getJdbcType() == Types.CLOB || col.getJdbcType() == Types.BLOB) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSequenceColumn() {
        return getSequenceColumn() != null;
    }

    /**
     * @return the first column filled from a sequence, or null
     */
    public TableDaoColumn getSequenceColumn() {
        for (TableDaoColumn col : columns) {
            // An empty sequence name counts as no sequence; only the first such column is returned
            // even when several have one.
            if (col.getSequenceName() != null && col.getSequenceName().length() > 0) {
                return col;
            }
        }
        return null;
    }

    /**
     * @return this table's foreign keys, where this table is the child
     */
    public ForeignKey[] getForeignKeyList() {
        return foreignKeys.toArray(new ForeignKey[foreignKeys.size()]);
    }

    public void addForeignKey(ForeignKey fk) {
        foreignKeys.add(fk);
    }

    /**
     * @return the finders, including any added by {@link #addFinder}
     */
    public TableDaoFinder[] getFinderList() {
        return finders.toArray(new TableDaoFinder[finders.size()]);
    }

    /**
     * @param name the finder's method name
     * @return the finder, or null if there is none of that name
     */
    public TableDaoFinder getFinder(String name) {
        for (TableDaoFinder finder : finders) {
            if (finder.getName().equals(name)) {
                return finder;
            }
        }
        return null;
    }

    public void addFinder(TableDaoFinder finder) {
        finders.add(finder);
    }

    /**
     * Returns the finder by primary key. When the model holds none, a new one is built
     * (not added) that selects by all primary key columns.
     * @return the finder by primary key, or null when there is no primary key
     */
    public TableDaoFinder getPrimaryKeyFinder() {
        // A finder in the model marked as by primary key wins over the built one, whatever its
        // SQL.
        for (TableDaoFinder finder : finders) {
            if (finder.isPrimaryKeyFinder()) {
                return finder;
            }
        }
        if (!hasPrimaryKey()) {
            return null;
        }
        // Built afresh on each call and never added, so getFinderList and getFinder do not see it.
        TableDaoFinder finder = new TableDaoFinder("findByPrimaryKey");
        StringBuffer where = new StringBuffer();
        TableDaoColumn[] col = getPrimaryKeyColumnList();
        // Parameters follow primary-key order and match the named placeholders: keys ID and
        // VERSION with Java names id and version give "ID = :id AND VERSION = :version". If no key
        // name matches a column, the SQL is empty and there are no parameters.
        for (int i = 0; i < col.length; i++) {
            finder.addParameter(new SqlParameter(col[i]));
            if (i > 0) {
                where.append(" AND ");
            }
            where.append(col[i].getSqlName()).append(" = :").append(col[i].getJavaName());
        }
        finder.setSql(where.toString());
        return finder;
    }
}
