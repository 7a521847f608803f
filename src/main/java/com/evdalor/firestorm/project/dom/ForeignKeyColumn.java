package com.evdalor.firestorm.project.dom;

/**
 * A column pair of a foreign key: the child's column and the parent column it references.
 */
public class ForeignKeyColumn {

    private final String sqlName;
    private final String referencedColumn;

    /**
     * @param sqlName          the referencing (child) column
     * @param referencedColumn the referenced (parent) column
     */
    public ForeignKeyColumn(String sqlName, String referencedColumn) {
        this.sqlName = sqlName;
        this.referencedColumn = referencedColumn;
    }

    /**
     * @return the referencing (child) column
     */
    public String getSqlName() {
        return sqlName;
    }

    /**
     * @return the referenced (parent) column
     */
    public String getReferencedColumn() {
        return referencedColumn;
    }
}
