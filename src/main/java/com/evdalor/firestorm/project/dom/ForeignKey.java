package com.evdalor.firestorm.project.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key, owned by the child table. Cardinality 2 is one-to-many, any other value one-to-one.
 */
public class ForeignKey {

    private String referencedTable;
    private int cardinality;
    private boolean navChildToParent;
    private String navToParentTerm;
    private boolean navParentToChild;
    private String navToChildTerm;
    private final List<ForeignKeyColumn> columns = new ArrayList<ForeignKeyColumn>();

    /**
     * @return the parent table's SQL name
     */
    public String getReferencedTable() {
        return referencedTable;
    }

    public void setReferencedTable(String referencedTable) {
        this.referencedTable = referencedTable;
    }

    /**
     * @return 2 for one-to-many, otherwise one-to-one
     */
    public int getCardinality() {
        return cardinality;
    }

    public void setCardinality(int cardinality) {
        this.cardinality = cardinality;
    }

    /**
     * @return true when the child gets a reference to its parent object
     */
    public boolean isNavChildToParent() {
        return navChildToParent;
    }

    public void setNavChildToParent(boolean navChildToParent) {
        this.navChildToParent = navChildToParent;
    }

    /**
     * @return the name of the child's reference to its parent
     */
    public String getNavToParentTerm() {
        return navToParentTerm;
    }

    public void setNavToParentTerm(String navToParentTerm) {
        this.navToParentTerm = navToParentTerm;
    }

    /**
     * @return true when the parent gets a collection of its children
     */
    public boolean isNavParentToChild() {
        return navParentToChild;
    }

    public void setNavParentToChild(boolean navParentToChild) {
        this.navParentToChild = navParentToChild;
    }

    /**
     * @return the lowerCamel name of the parent's collection of children
     */
    public String getNavToChildTerm() {
        return navToChildTerm;
    }

    public void setNavToChildTerm(String navToChildTerm) {
        this.navToChildTerm = navToChildTerm;
    }

    /**
     * @return the column pairs in key order
     */
    public ForeignKeyColumn[] getColumnList() {
        return columns.toArray(new ForeignKeyColumn[columns.size()]);
    }

    public void addColumn(ForeignKeyColumn col) {
        columns.add(col);
    }
}
