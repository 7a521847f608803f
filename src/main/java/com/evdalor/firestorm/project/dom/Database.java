package com.evdalor.firestorm.project.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema of a project: its tables, views, custom SQL DAOs and stored procedures.
 */
public class Database {

    private String targetDbVendor;
    private String schemaName;
    private final List<TableDao> tables = new ArrayList<TableDao>();
    private final List<ViewDao> views = new ArrayList<ViewDao>();
    private final List<CustomDao> customs = new ArrayList<CustomDao>();
    private final List<ProcedureDao> procedures = new ArrayList<ProcedureDao>();

    /**
     * @return the vendor/platform name that selects the database plugin, e.g. MySQL
     */
    public String getTargetDbVendor() {
        return targetDbVendor;
    }

    public void setTargetDbVendor(String targetDbVendor) {
        this.targetDbVendor = targetDbVendor;
    }

    /**
     * @return the schema name, or null
     */
    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    /**
     * @return the tables (without the views)
     */
    public TableDao[] getTableList() {
        return tables.toArray(new TableDao[tables.size()]);
    }

    public void addTable(TableDao table) {
        tables.add(table);
    }

    /**
     * @return the tables, then the views
     */
    public TableDao[] getTableAndViewList() {
        List<TableDao> list = new ArrayList<TableDao>(tables);
        list.addAll(views);
        return list.toArray(new TableDao[list.size()]);
    }

    public ViewDao[] getViewList() {
        return views.toArray(new ViewDao[views.size()]);
    }

    public void addView(ViewDao view) {
        views.add(view);
    }

    public CustomDao[] getCustomList() {
        return customs.toArray(new CustomDao[customs.size()]);
    }

    public void addCustom(CustomDao custom) {
        customs.add(custom);
    }

    public ProcedureDao[] getProcedureList() {
        return procedures.toArray(new ProcedureDao[procedures.size()]);
    }

    public void addProcedure(ProcedureDao procedure) {
        procedures.add(procedure);
    }

    /**
     * @param sqlName the table's SQL name, as held by ForeignKey.getReferencedTable()
     * @return the table, or null if there is none of that name
     */
    public TableDao getTable(String sqlName) {
        for (TableDao table : tables) {
            if (table.getSqlName().equals(sqlName)) {
                return table;
            }
        }
        return null;
    }

    /**
     * @param parent a table
     * @return the tables having a foreign key that references the parent, each once
     */
    public TableDao[] getRelatedChildren(TableDao parent) {
        List<TableDao> list = new ArrayList<TableDao>();
        for (TableDao table : tables) {
            ForeignKey[] fk = table.getForeignKeyList();
            for (int i = 0; i < fk.length; i++) {
                if (fk[i].getReferencedTable().equals(parent.getSqlName())) {
                    list.add(table);
                    break;
                }
            }
        }
        return list.toArray(new TableDao[list.size()]);
    }
}
