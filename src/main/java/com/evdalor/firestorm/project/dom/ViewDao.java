package com.evdalor.firestorm.project.dom;

/**
 * A view: read like a table, but it never has a primary key, so no update or delete is generated.
 */
public class ViewDao extends TableDao {

    /**
     * @return false: a view has no primary key
     */
    @Override
    public boolean hasPrimaryKey() {
        return false;
    }
}
