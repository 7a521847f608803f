package com.evdalor.firestorm.project.dom;

/**
 * The primary key of a table: its column names in key order.
 */
public class PrimaryKey {

    private final String[] columnList;

    /**
     * @param columnList the SQL names of the key columns
     */
    public PrimaryKey(String[] columnList) {
        this.columnList = columnList;
    }

    /**
     * @return the SQL names of the key columns
     */
    public String[] getColumnList() {
        return columnList;
    }

    /**
     * @return true when the key has more than one column
     */
    public boolean isCompositeKey() {
        return columnList.length > 1;
    }
}
