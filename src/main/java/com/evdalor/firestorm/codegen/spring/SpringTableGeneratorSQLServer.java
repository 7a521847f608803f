/*
 * Generates table DAOs as in the base generator, but builds insert and update bodies on Spring
 * SqlUpdate objects created from the dataSource field. Each bound column first gets a declared
 * java.sql.Types parameter; the statement is then compiled and run with an Object array of values.
 * The insert reads a generated identity through a KeyHolder instead of a follow-up query. Finders,
 * delete and mapRow are inherited unchanged, and these two overrides add no @Transactional
 * annotation.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.config.jdbc.JdbcTypeHelper;
import com.evdalor.firestorm.dbvendor.types.AbstractJdbcHelper;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

public class SpringTableGeneratorSQLServer extends SpringTableGenerator
{
	public JClass generate(
        final DbVendorPlugin dbProvider,
        final Database db,
        final TableDao dao,
        boolean impl,
        final SpringProviderOptions options)
	{
		// The base generate already dispatches to the overridden insert and update writers; the
		// SqlUpdate imports are added afterwards, in both modes.
		JClass c = super.generate(dbProvider, db, dao, impl, options);
		
		// the generated insert and update use SqlUpdate with declared parameters
		
        c.addImport("org.springframework.jdbc.core.SqlParameter");
		c.addImport("org.springframework.jdbc.object.SqlUpdate");
		
		return c;
	}

    /**
     * Generates an insert that uses SqlUpdate with the parameter types
     * declared for each bound column.
     */
    protected void writeInsertMethod(
        JClass c,
        DbVendorPlugin dbProvider,
        final Database db,
        final TableDao dao,
        boolean impl)
    {
        String pkName = DaoNaming.getDaoPkName(dao);
        String returnType = dao.hasPrimaryKey() ? pkName : "void";
        JMethod insert =
            c.createMethod(returnType, "insert",
                new JParameter[] { new JParameter(DaoNaming.getDtoName(dao),
                    "dto") });

        StringBuffer buf = new StringBuffer();

        if (impl)
        {
            CodeWriter w = insert.getCodeWriter();

            String sql = dbProvider.constructSqlInsertForSpring(db, dao);

            buf.setLength(0);
            // A new SqlUpdate is built on each generated call from the dataSource field assigned
            // by setDataSource.
            buf.append("SqlUpdate su = new SqlUpdate( dataSource, \"")
            	.append(sql).append("\")");
            w.writeStatement(buf.toString());

            // declare the parameters
            TableDaoColumn[] col = dao.getColumnList();
            // Declarations and the value array below both skip auto-increment columns in
            // getColumnList order, so the nth declared type matches the nth value.
            for (int i = 0; i < col.length; i++)
                if (!col[i].isAutoIncrement())
                	declareParameter(w, col[i]);
            // the new identity comes back with the insert statement itself
            if (dao.hasAutoIncrementColumn())
            {
                c.addImport("org.springframework.jdbc.support.GeneratedKeyHolder");
                c.addImport("org.springframework.jdbc.support.KeyHolder");
                // Key return is enabled before compile, and the KeyHolder is later passed as the
                // second argument to update.
                w.writeStatement("su.setReturnGeneratedKeys(true)");
                w.writeStatement("KeyHolder keyHolder = new GeneratedKeyHolder()");
            }
            // Compile runs after every declaration and setting, since SqlUpdate does not accept
            // parameter declarations once compiled.
            w.writeStatement("su.compile()");
        	
            buf.setLength(0);
            buf.append("su.update( new Object[] { ");
            
            // first suppresses the leading comma; columns id (auto-increment), name, age give
            // "su.update( new Object[] { <name>,<age>} )".
            boolean first = true;
            for (int i = 0; i < col.length; i++)
            {
                if (!col[i].isAutoIncrement())
                {
                    if (!first)
                        buf.append(",");

                    first = false;
                    buf.append(AbstractJdbcHelper.getFieldValueExpression("dto",
                        col[i]));
                }
            }
            buf.append(dao.hasAutoIncrementColumn() ? "}, keyHolder )" : "} )");

            w.writeStatement(buf.toString());

            if (dao.hasPrimaryKey())
            {
                if (dao.hasAutoIncrementColumn())
                {
                    w.writeStatement(pkName + " pk = new " + pkName + "()");
                    TableDaoColumn[] pkCol = dao.getPrimaryKeyColumnList();
                    buf.setLength(0);
                    buf.append("pk.set");
                    buf.append(SourceHelper.capitalize(pkCol[0].getJavaName()));
                    buf.append("( ");
                    // The generated key's int value goes into the first primary key column only.
                    buf.append("keyHolder.getKey().intValue()");
                    buf.append(" )");
                    w.writeStatement(buf.toString());
                    w.writeStatement("return pk");
                } else
                {
                    w.writeStatement("return dto.createPk()");
                }
            }
            w.close();
        }
    }
    
    /**
     * Turns the column's JDBC type code into a java.sql.Types constant name through JdbcTypeHelper
     * and emits one declareParameter statement for it.
     */
    private void declareParameter(final CodeWriter w, final TableDaoColumn column)
    {
        w.writeStatement("su.declareParameter( new SqlParameter( java.sql.Types." +
        	JdbcTypeHelper.getTypeName(column.getJdbcType()) + ") )");
    }
    
    /**
     * Auto-increment columns are declared and bound only when the plugin reports them updateable.
     * Primary key parameters follow the set values. Both loops apply the same test, keeping
     * declaration count and value count equal.
     */
    protected void writeUpdateMethod(
        JClass c,
        DbVendorPlugin dbProvider,
        final Database db,
        final TableDao dao,
        boolean impl)
    {
        JMethod m =
            DaoCodeGenHelper.createDaoUpdateMethod(c, dao,
                new String[] { DaoNaming.getDaoExceptionName(dao) });

        if (impl)
        {
            CodeWriter w = m.getCodeWriter();
            String sql = dbProvider.constructSqlUpdate(db, dao);

            StringBuffer buf = new StringBuffer();
            buf.setLength(0);
            buf.append("SqlUpdate su = new SqlUpdate( dataSource, \"")
            	.append(sql).append("\")");
            w.writeStatement(buf.toString());

            // declare the parameters
            TableDaoColumn[] allColumns = dao.getColumnList();
            TableDaoColumn[] pkColumns  = dao.getPrimaryKeyColumnList();
            
            for (int i = 0; i < allColumns.length; i++)
                if (!allColumns[i].isAutoIncrement() || dbProvider.autoIncrementUpdateable())
                    declareParameter(w, allColumns[i]);
            for(int i = 0; i < pkColumns.length; i++)
            	declareParameter(w, pkColumns[i]);
            
            w.writeStatement("su.compile()");
            
            buf.setLength(0);
            buf.append("su.update( new Object[] { ");

            boolean first = true;
            for (int i = 0; i < allColumns.length; i++)
            {
                if (!allColumns[i].isAutoIncrement() || dbProvider.autoIncrementUpdateable())
                {
                    if (!first)
                        buf.append(",");

                    first = false;
                    buf.append(AbstractJdbcHelper.getFieldValueExpression("dto",
                        allColumns[i]));
                }
            }
            
            // first carries over from the column loop, so key values get a separating comma unless
            // no column was bound before them.
            for (int i = 0; i < pkColumns.length; i++)
            {
                if (!first)
                    buf.append(",");
                first = false;
                buf.append(AbstractJdbcHelper.getFieldValueExpression("pk",
                    pkColumns[i]));
            }

            buf.append(" } );");
            w.writeStatement(buf.toString());

            w.close();
        }
    }
}
