package com.evdalor.firestorm.project.dom;

/**
 * A DAO that calls a stored procedure. Return type 2 means the procedure returns a result set.
 */
public class ProcedureDao extends CustomDao {

    private String sqlPackageName;
    private int returnType;
    private String implementationText;

    /**
     * @return the Oracle package holding the procedure; null or empty for none
     */
    public String getSqlPackageName() {
        return sqlPackageName;
    }

    public void setSqlPackageName(String sqlPackageName) {
        this.sqlPackageName = sqlPackageName;
    }

    /**
     * @return 2 when a result set is returned, otherwise nothing is
     */
    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    /**
     * @return the procedure's DDL, written into the SQL script
     */
    public String getImplementationText() {
        return implementationText;
    }

    public void setImplementationText(String implementationText) {
        this.implementationText = implementationText;
    }
}
