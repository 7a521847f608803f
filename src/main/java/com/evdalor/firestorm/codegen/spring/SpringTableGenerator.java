/*
 * Builds the Java source model for one table's DAO: a DAO interface when impl is false, or a
 * Spring JDBC implementation class when it is true. generate creates the class and its imports. In
 * impl mode it adds the jdbcTemplate and dataSource fields and a setter, then calls one write
 * method per operation: insert always, update and delete only for tables with a primary key, and
 * mapRow and getTableName only in impl mode. It then writes one method per finder. Each write
 * method declares the method signature in both modes but fills in a body only in impl mode. Those
 * bodies embed SQL strings from the vendor plugin in jdbcTemplate calls that pass the class itself
 * as the row mapper.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.api.JdbcTypeHandler;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.jdbc.JdbcCodeGenHelper;
import com.evdalor.firestorm.dbvendor.MySqlPlugin;
import com.evdalor.firestorm.dbvendor.SqlServerPlugin;
import com.evdalor.firestorm.dbvendor.types.AbstractJdbcHelper;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class SpringTableGenerator
{
    /**
     * Used only to record failures to generate a column fetch in writeMapRowMethod.
     */
    protected final static Logger logger = Logger
        .getLogger(SpringTableGenerator.class);

    /**
     * Returns the built class without writing it anywhere. It also changes dao by adding a
     * findByPrimaryKey finder when one is missing, so the finder list is larger after the first
     * call.
     */
    public JClass generate(
        final DbVendorPlugin dbProvider,
        final Database db,
        final TableDao dao,
        boolean impl,
        final SpringProviderOptions options)
    {
        JClass c = null;

        if (impl)
        {
            // The implementation doubles as the row mapper for its own DTO, which is why every
            // generated query passes "this".
            c =
                SourceFactory.createClass(options.getDaoImplPackageName(),
                    DaoNaming.getDaoImplName(dao));
            c.addImplements("ParameterizedRowMapper<"
                + DaoNaming.getDtoName(dao) + ">");
        } else
        {
            c =
                SourceFactory.createClass(options.getDaoPackageName(),
                    DaoNaming.getDaoName(dao));
            // The class is an interface, and the write methods skip body generation here because
            // each body is guarded by impl.
            c.setInterface(true);
        }

        // Both modes import the DAO interface name; the implementation needs it because it
        // implements that interface further down.
        c.addImport(options.getDaoPackageName() + "."
            + DaoNaming.getDaoName(dao));
        c.addImport(options.getDtoPackageName() + "."
            + DaoNaming.getDtoName(dao));
        // The primary key class is imported only when it exists, matching the methods that use it:
        // the insert return type, update and delete.
        if (dao.hasPrimaryKey())
        {
            c.addImport(options.getDtoPackageName() + "."
                + DaoNaming.getDaoPkName(dao));
        }
        c.addImport(options.getExceptionPackageName() + "."
            + DaoNaming.getDaoExceptionName(dao));
        DaoCodeGenHelper.addRequiredImports(c, dao);
        c.addImport("java.util.List");

        if (impl)
        {
            c.addImport("javax.sql.DataSource");
            c.addImport("java.sql.ResultSet");
            c.addImport("java.sql.SQLException");
            c.addImport("org.springframework.jdbc.core.simple.SimpleJdbcTemplate");
            c.addImport("org.springframework.jdbc.core.simple.ParameterizedRowMapper");
            c.addImport("org.springframework.transaction.annotation.Transactional");

            c.setSuperClass(DaoNaming.getDaoBaseClassName());
            c.addImplements(DaoNaming.getDaoName(dao));

            // jdbcTemplate is built from dataSource in the setter. dataSource is kept as well
            // because the SqlUpdate-based bodies in SpringTableGeneratorSQLServer construct
            // statements from it directly.
            c.createAttribute("SimpleJdbcTemplate", "jdbcTemplate");
            c.createAttribute("DataSource", "dataSource");

            JMethod m =
                c.createMethod("void", "setDataSource",
                    new JParameter[] { new JParameter("DataSource",
                        "dataSource") });
            CodeWriter w = m.getCodeWriter();
            // Both fields stay null until setDataSource runs, so every generated operation depends
            // on this setter having been called first.
            w.writeStatement("this.dataSource = dataSource");
            w.writeStatement("jdbcTemplate = new SimpleJdbcTemplate(dataSource)");
            w.close();
        }
        // Insert is generated for every table; update and delete bind primary key columns, so they
        // exist only when there is a key.
        writeInsertMethod(c, dbProvider, db, dao, impl);
        if (dao.hasPrimaryKey())
        {
            writeUpdateMethod(c, dbProvider, db, dao, impl);
            writeDeleteMethod(c, dbProvider, db, dao, impl);
        }
        if (impl)
        {
            writeMapRowMethod(c, dbProvider, db, dao);

			// With useSchemaName set, the plugin supplies the qualified object name; otherwise the
			// bare SQL table name is returned as a string literal.
			JMethod m = c.createMethod("String", "getTableName");
			if(options.isUseSchemaName())
				m.setImplementation("return \"" + dbProvider.getObjectName(db, dao.getSqlName()) + "\";");
			else
				m.setImplementation("return \"" + dao.getSqlName() + "\";");
        }

        // Adds findByPrimaryKey before the loop so it is generated like any other finder. The null
        // check keeps a second generate call on the same dao from adding it twice.
        if (dao.hasPrimaryKey() && dao.getFinder("findByPrimaryKey") == null)
            dao.addFinder(DaoCodeGenHelper.createPrimaryKeyFinder(dao));
        for (final Iterator j = java.util.Arrays.asList(dao.getFinderList()).iterator(); j.hasNext();)
        {
            final TableDaoFinder finder = (TableDaoFinder) j.next();
            writeFinderMethod(c, dbProvider, db, dao, finder, options, impl);
        }
        if (dao.hasPrimaryKey())
            DaoCodeGenHelper.generatePkFinder(c, dao, impl);
        return c;
    }

    
    /**
     * Declares the finder through DaoCodeGenHelper. In impl mode it then writes a body with a
     * single jdbcTemplate.query call. The SQL is the plugin's select, optionally extended or
     * replaced by the finder's own SQL and order-by clause.
     */
    protected void writeFinderMethod(
        JClass c,
        DbVendorPlugin dbProvider,
        final Database db,
        final TableDao dao,
        final TableDaoFinder finder,
        final SpringProviderOptions options,
        boolean impl)
    {
        JMethod m =
            DaoCodeGenHelper.createDaoFinderMethod(c, dao, finder, true,
                new String[] { DaoNaming.getDaoExceptionName(dao) });

        if (impl)
            m.setAnnotations(new String[] {"@Transactional"});
        
        String dtoName = DaoNaming.getDtoName(dao);
        
        // Only multi finders with the LIST option get a List return type; all other cases keep the
        // type chosen by createDaoFinderMethod.
        if(finder.isMultiFinder() &&
           options.getDaoReturnType() == SpringProviderOptions.DaoReturnType.LIST)
        	m.setType("List<" +  dtoName + ">");
        
        if (impl)
        {
            CodeWriter w = m.getCodeWriter();
            w.writeTry();

            StringBuffer buf = new StringBuffer();

            String sql = dbProvider.constructSqlSelect(db, dao, null);

            // SQL that is empty or only whitespace counts as absent, so the plain select is used
            // unchanged.
            boolean hasSql =
                (finder.getSql() != null && finder.getSql().trim().length() > 0);
            // An order-by clause is honoured only for multi finders.
            boolean isOrderByClause =
                finder.isMultiFinder()
                    && finder.getOrderBy() != null
                    && finder.getOrderBy().trim().length() > 0;
            String where = null;
            List fieldList = new ArrayList();

            // this is SQL, not HQL
            if (hasSql)
                where =
                    JdbcCodeGenHelper.parseSqlQueryParams(finder.getSql(),
                        fieldList);

            // Query type 1 appends the parsed text as a WHERE clause; for example, the base select
            // plus "id = ?" becomes "... WHERE id = ?". Any other type uses the parsed text as the
            // whole statement.
            if (where != null)
                sql = finder.getQueryType() == 1 ? sql + " WHERE " + where : where;

            // ORDER BY is appended only when the statement is still the generated select. A fully
            // custom statement (non-1 type with its own text) is left exactly as written.
            if (isOrderByClause && (where == null || finder.getQueryType() == 1))
            {
                sql += " ORDER BY " + JdbcCodeGenHelper.escapeQuotes(finder.getOrderBy());
            }

            buf.setLength(0);
            // Multi finders outside ARRAY mode return the query result directly. Single finders
            // and ARRAY finders first capture it in a local list that is processed below.
            if(finder.isMultiFinder() && 
               options.getDaoReturnType() != SpringProviderOptions.DaoReturnType.ARRAY)
            	buf.append("return ");
            else
            	buf.append("List<").append(dtoName).append("> list = ");
            
            buf.append("jdbcTemplate.query(");
            buf.append("\"").append(sql).append("\"");
            // "this" is the row mapper; each name collected in fieldList follows it as a query
            // argument, in parse order.
            buf.append(", this");

            for (Iterator j = fieldList.iterator(); j.hasNext();)
            {
                String fieldName = (String) j.next();
                buf.append(",").append(fieldName);
            }
            buf.append(")");
            w.writeStatement(buf.toString());
            
            // ARRAY mode copies the list into a DTO array. A single finder returns the first row,
            // or null when nothing matched.
            if (finder.isMultiFinder())
            {
            	if(options.getDaoReturnType() == SpringProviderOptions.DaoReturnType.ARRAY)
            	{
            		w.writeStatement(dtoName + " ret[] = new " + dtoName + "[ list.size() ]");
            		w.writeStatement("list.toArray( ret )");
            		w.writeStatement("return ret");
            	}
            }
            else
            {
            	w.writeStatement("return list.size() == 0 ? null : list.get(0)");
            }
            
            // Any exception from the query is wrapped in the table's DAO exception with the
            // message "Query failed".
            w.writeCatch("Exception", "e");
            w
                .writeStatement("throw new "
                    + DaoNaming.getDaoExceptionName(dao) + "(\"Query failed\", e)");

            w.closeBlock();
            w.close();
        }
    }

    
    /**
     * The generated insert returns the primary key class when the table has one, and void
     * otherwise.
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

        if (impl)
            insert.setAnnotations(new String[] { "@Transactional" });

        StringBuffer buf = new StringBuffer();

        if (impl)
        {
            CodeWriter w = insert.getCodeWriter();

            // When sequences apply, the first primary key column is filled from the sequence
            // before the insert runs, so the value is included among the bound arguments.
            if (dbProvider.supportsSequences() && dao.hasSequenceColumn())
            {
                buf.append("dto.set");
                buf.append(SourceHelper.capitalize(dao.getPrimaryKeyColumnList()[0]
                    .getJavaName()));
                buf.append("( ");
                buf.append("jdbcTemplate.queryForInt(\"");
                buf.append(dbProvider.getSequenceExpression(db.getSchemaName(),
                    dao.getSequenceColumn()));
                buf.append("\") )");
                w.writeStatement(buf.toString());
            }

            String sql = dbProvider.constructSqlInsertForSpring(db, dao);

            buf.setLength(0);
            buf.append("jdbcTemplate.update(\"").append(sql).append("\"");

            // Auto-increment columns are left out of the arguments; the remaining columns are
            // bound in getColumnList order.
            TableDaoColumn[] col = dao.getColumnList();
            for (int i = 0; i < col.length; i++)
            {
                if (!col[i].isAutoIncrement())
                {
                    buf.append(",");

                    // nullable primitive fields: pass null when the field's
                    // null flag is set, otherwise the value
                    if (col[i].isNullable() && col[i].isPrimitiveType())
                    {
                        // For a nullable primitive column named age this emits
                        // "dto.isAgeNull()?null:" followed by the value expression, so a flagged
                        // field binds SQL NULL.
                        buf.append("dto.is")
                            .append(SourceHelper.capitalize(col[i].getJavaName()))
                            .append("Null()?null:");
                        buf.append(AbstractJdbcHelper
                            .getFieldValueExpression("dto",
                                col[i]));
                    } else
                        buf.append(AbstractJdbcHelper
                            .getFieldValueExpression("dto",
                                col[i]));
                }
            }
            buf.append(");");

            w.writeStatement(buf.toString());

            // For auto-increment keys, the new id is read by a follow-up query on MySQL or SQL
            // Server, and any other vendor gets the literal -1. Only the first key column is set.
            // Without auto-increment, the key is built from the DTO with createPk.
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
                    if (dbProvider instanceof MySqlPlugin)
                        buf.append("jdbcTemplate.queryForInt(\"select last_insert_id()\")");
                    else if (dbProvider instanceof SqlServerPlugin)
                        buf.append("jdbcTemplate.queryForInt(\"select @@IDENTITY\")");
                    else
                        buf.append("-1");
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
     * Binds every column from the parameter named dto in getColumnList order, then each primary
     * key column from the parameter named pk. This makes the SET values come before the key values
     * in the argument list.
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
            m.setAnnotations(new String[] { "@Transactional" });

        if (impl)
        {
            CodeWriter w = m.getCodeWriter();
            String sql = dbProvider.constructSqlUpdate(db, dao);

            StringBuffer buf = new StringBuffer();
            buf.append("jdbcTemplate.update(\"").append(sql).append("\"");

            TableDaoColumn[] col = dao.getColumnList();
            for (int i = 0; i < col.length; i++)
            {
                buf.append(",");
                buf.append(AbstractJdbcHelper.getFieldValueExpression("dto",
                    col[i]));
            }

            col = dao.getPrimaryKeyColumnList();
            for (int i = 0; i < col.length; i++)
            {
                buf.append(",");
                buf.append(AbstractJdbcHelper.getFieldValueExpression("pk",
                    col[i]));
            }

            buf.append(");");
            w.writeStatement(buf.toString());

            w.close();
        }

    }

    
    /**
     * Only primary key columns are bound, taken from the parameter named pk in key-column order.
     */
    protected void writeDeleteMethod(
        JClass c,
        DbVendorPlugin dbProvider,
        final Database db,
        final TableDao dao,
        boolean impl)
    {
        JMethod m =
            DaoCodeGenHelper.createDaoDeleteMethod(c, dao,
                new String[] { DaoNaming.getDaoExceptionName(dao) });

        if (impl)
            m.setAnnotations(new String[] { "@Transactional" });

        if (impl)
        {
            CodeWriter w = m.getCodeWriter();
            String sql = dbProvider.constructSqlDelete(db, dao);

            StringBuffer buf = new StringBuffer();
            buf.append("jdbcTemplate.update(\"").append(sql).append("\"");

            TableDaoColumn[] col = dao.getPrimaryKeyColumnList();
            for (int i = 0; i < col.length; i++)
            {
                buf.append(",");
                buf.append(AbstractJdbcHelper.getFieldValueExpression("pk",
                    col[i]));
            }

            buf.append(");");
            w.writeStatement(buf.toString());

            w.close();
        }

    }

    /**
     * Emits mapRow, which creates a DTO and asks each column's plugin type handler for a fetch
     * statement. Columns are read by 1-based position in getColumnList order, so the third column
     * reads index "3". A column whose handler fails is logged and skipped, so generation continues
     * and the emitted mapRow leaves that field unset.
     */
    protected void writeMapRowMethod(
        JClass c,
        DbVendorPlugin dbProvider,
        final Database db,
        final TableDao dao)
    {
        String dtoName = DaoNaming.getDtoName(dao);
        JMethod m =
            c
                .createMethod(dtoName, "mapRow", new JParameter[] {
                    new JParameter("ResultSet", "rs"),
                    new JParameter("int", "row") }, new String[] { "SQLException" });

        CodeWriter w = m.getCodeWriter();

        w.writeStatement(dtoName + " dto = new " + dtoName + "()");

        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++)
        {
            try
            {
                JdbcTypeHandler helper = dbProvider.getJdbcTypeHandler(col[i]);
                helper.genFetchStatement(w, "dto", col[i].getJavaName(), "rs",
                    String.valueOf(i + 1), col[i].getPrecision(), col[i]
                        .getScale(), col[i].isNullable());
            } catch (Exception e)
            {
                logger.error("Error binding column", e);
            }
        }

        w.writeStatement("return dto");

        w.close();

    }
}
