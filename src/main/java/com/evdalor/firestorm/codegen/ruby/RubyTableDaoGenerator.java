/*
 * Writes one Ruby DAO class per table as a .rb file named after the DAO in the output directory.
 * The generated class keeps a connection handle from its constructor in @my; insert, update,
 * delete and one method per finder each prepare SQL built by a MySQL plugin and pass values to
 * execute positionally. Finder methods share a generated fetchResults that copies each row into a
 * new DTO by position, so it relies on row values arriving in the table's column-list order and on
 * the DTO class written by RubyTableDtoGenerator. Every SQL string is embedded inside Ruby double
 * quotes.
 */
package com.evdalor.firestorm.codegen.ruby;

import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.jdbc.JdbcCodeGenHelper;
import com.evdalor.firestorm.dbvendor.BaseDbPlugin;
import com.evdalor.firestorm.dbvendor.MySqlPlugin;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class RubyTableDaoGenerator {

  public void generate(Database db, TableDao dao, RubyProviderOptions options)
  throws Exception {

    File dir = options.getOutputFile();
    String className = DaoNaming.getDaoName(dao);
    String filename = className + ".rb";
    // PrintWriter(File) truncates an existing file of this name, or throws FileNotFoundException
    // if it cannot be created, which generateCode reports for this table.
    PrintWriter w = new PrintWriter(new File(dir, filename));

    w.println("class " + className);
    w.println();
    // The generated constructor stores the handle that every generated method calls prepare on.
    w.println(RubyConst.indent(1) + "def initialize(my)");
    w.println(RubyConst.indent(2) + "@my = my;");
    w.println(RubyConst.indent(1) + "end");

    // All SQL is built by this MySQL plugin, whatever database the project holds.
    BaseDbPlugin dbPlugin = new MySqlPlugin();

    // This call order fixes the method order in the output; fetchResults comes after the finders
    // that call it, which Ruby accepts because methods are looked up when called.
    generateInsert(w, db, dao, dbPlugin);
    generateUpdate(w, db, dao, dbPlugin);
    generateDelete(w, db, dao, dbPlugin);

    for (TableDaoFinder finder: dao.getFinderList())
      generateFinder(w, db, dao, finder, dbPlugin);

    generateFetchResults(w, dao);

    w.println();
    w.println(RubyConst.indent(1) + "def getTableName()");
    w.println(RubyConst.indent(2) + "return \"" + dao.getSqlName() + "\"");
    w.println(RubyConst.indent(1) + "end");

    w.println("end");
    w.close();
  }

  public void generateInsert(PrintWriter w, Database db, TableDao dao, BaseDbPlugin dbPlugin) {
    // The execute arguments built below are positional, so they rely on this SQL listing its
    // placeholders in column-list order.
    String sql = dbPlugin.constructSqlInsert(db, dao);
    w.println();
    w.println(RubyConst.indent(1) + "def insert(dto)");
    w.println(RubyConst.indent(2) + "sql = \"" + sql + "\";");
    w.println(RubyConst.indent(2) + "st = @my.prepare(sql);");
    StringBuilder exec = new StringBuilder("st.execute(");
    boolean first = true;
    for (TableDaoColumn col: dao.getColumnList()) {
      // The first flag puts commas only between items; for columns id and name the line becomes
      // st.execute(dto.id, dto.name); after each name passes through SourceHelper.decapitalize,
      // and a table with no columns yields st.execute();.
      if (!first)
        exec.append(", ");
      exec.append("dto.");
      exec.append(SourceHelper.decapitalize(col.getJavaName()));
      first = false;
    }
    exec.append(");");


    w.println(RubyConst.indent(2) + exec);
    w.println(RubyConst.indent(2) + "st.close();");

    w.println(RubyConst.indent(1) + "end");
  }

  public void generateUpdate(PrintWriter w, Database db, TableDao dao, BaseDbPlugin dbPlugin) {
    String sql = dbPlugin.constructSqlUpdate(db, dao);
    w.println();
    w.println(RubyConst.indent(1) + "def update(dto)");
    w.println(RubyConst.indent(2) + "sql = \"" + sql + "\";");
    w.println(RubyConst.indent(2) + "st = @my.prepare(sql);");

    StringBuilder exec = new StringBuilder();
    exec.append("st.execute(");
    boolean first = true;
    for (TableDaoColumn col: dao.getColumnList()) {
      if (!first)
        exec.append(", ");
      first = false;
      exec.append("dto.").append(col.getJavaName());
    }

    // Key values are appended after all column values, matching SET values first and WHERE keys
    // last; columns id, name with key id give st.execute(dto.id, dto.name, dto.id);.
    for (TableDaoColumn col: dao.getPrimaryKeyColumnList())
      exec.append(", dto.").append(col.getJavaName());

    exec.append(");");
    w.println(RubyConst.indent(2) + exec);
    w.println(RubyConst.indent(2) + "st.close();");
    w.println(RubyConst.indent(1) + "end");
  }

  public void generateDelete(PrintWriter w, Database db, TableDao dao, BaseDbPlugin dbPlugin) {
    String sql = dbPlugin.constructSqlDelete(db, dao);
    w.println();
    w.println(RubyConst.indent(1) + "def delete(dto)");
    w.println(RubyConst.indent(2) + "sql = \"" + sql + "\";");
    w.println(RubyConst.indent(2) + "st = @my.prepare(sql);");

    StringBuilder exec = new StringBuilder();
    exec.append("st.execute(");
    boolean first = true;
    // Only primary-key columns are bound, in key-list order; a table without a key yields
    // st.execute();.
    for (TableDaoColumn col: dao.getPrimaryKeyColumnList()) {
      if (!first)
        exec.append(", ");
      first = false;
      exec.append("dto.").append(col.getJavaName());
    }
    exec.append(");");
    w.println(RubyConst.indent(2) + exec);
    w.println(RubyConst.indent(2) + "st.close();");
    w.println(RubyConst.indent(1) + "end");
  }

  public void generateFinder(PrintWriter w, Database db, TableDao dao, TableDaoFinder finder, BaseDbPlugin dbPlugin) {
    // The null third argument yields the base SELECT with no conditions, which the finder's own
    // clauses extend below.
    String sql = dbPlugin.constructSqlSelect(db, dao, null);

    // Finder SQL that is null or only whitespace counts as none.
    boolean hasSql = finder.getSql() != null && finder.getSql().trim().length() > 0;
    // ORDER BY is applied only to multi-row finders with a non-blank order-by.
    boolean isOrderByClause = finder.isMultiFinder() && finder.getOrderBy() != null &&
      finder.getOrderBy().trim().length() > 0;

    StringBuilder buf = new StringBuilder();
    buf.append(sql);
    if (hasSql) {
      List fieldList = new ArrayList();
      String where = JdbcCodeGenHelper.parseSqlQueryParams(finder.getSql(), fieldList);
      // Query type 1 treats the finder SQL as a condition: base SELECT ... FROM t, parsed text id
      // = ? and order-by name give SELECT ... FROM t WHERE id = ? ORDER BY name. Any other type
      // replaces the whole statement with the parsed text and drops the order-by.
      if (finder.getQueryType() == 1) {
        buf.append(" WHERE ");
        buf.append(where);
        if (isOrderByClause) {
          buf.append(" ORDER BY ");
          buf.append(JdbcCodeGenHelper.escapeQuotes(finder.getOrderBy()));
        }
      } else {
        buf = new StringBuilder(where);
      }
    } else {
      // Without finder SQL the method selects every row, ordered when an order-by applies.
      if (isOrderByClause) {
        buf.append(" ORDER BY ");
        buf.append(JdbcCodeGenHelper.escapeQuotes(finder.getOrderBy()));
      }
    }

    w.println();

    StringBuilder sig = new StringBuilder();
    // The generated method takes the finder's parameters by Java name, in declared order.
    sig.append("def ").append(finder.getName()).append("(");
    boolean first = true;
    for (SqlParameter p: finder.getParameterList()) {
      if (!first)
        sig.append(", ");
      first = false;
      sig.append(p.getJavaName());
    }
    sig.append(");");
    w.println(RubyConst.indent(1) + sig);

    w.println(RubyConst.indent(2) + "sql = \"" + buf + "\"");
    w.println(RubyConst.indent(2) + "st = @my.prepare(sql)");

    StringBuilder exec = new StringBuilder();
    exec.append("st.execute(");

    first = true;
    // Parameters reach execute in the same order as in the method signature, so they line up with
    // the placeholders in declared order.
    for (SqlParameter p: finder.getParameterList()) {
      if (!first)
        exec.append(", ");
      first = false;
      exec.append(p.getJavaName());
    }
    exec.append(")");

    w.println(RubyConst.indent(2) + exec);
    // Rows are collected before the statement is closed, then returned.
    w.println(RubyConst.indent(2) + "result = fetchResults(st)");
    w.println(RubyConst.indent(2) + "st.close");
    w.println(RubyConst.indent(2) + "return result");

    w.println(RubyConst.indent(1) + "end");
  }

  public void generateFetchResults(PrintWriter w, TableDao dao) {
    w.println();
    w.println(RubyConst.indent(1) + "def fetchResults(stmt)");
    w.println(RubyConst.indent(2) + "rows = []");
    w.println(RubyConst.indent(2) + "while row = stmt.fetch do");
    // Each fetched row becomes a new instance of the DTO class named by DaoNaming.getDtoName.
    w.println(RubyConst.indent(3) + "dto = " + DaoNaming.getDtoName(dao) + ".new");

    // The index counts columns from zero, so the third column is read from row[2].
    int index = 0;
    for (TableDaoColumn col: dao.getColumnList()) {
      w.println(RubyConst.indent(3) + "dto." + col.getJavaName() + " = row[" + index + "]");
      index ++;
    }

    w.println(RubyConst.indent(3) + "rows << dto");
    w.println(RubyConst.indent(2) + "end");
    w.println(RubyConst.indent(2) + "return rows");
    w.println(RubyConst.indent(1) + "end");
  }
}
