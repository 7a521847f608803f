/*
 * Writes the Ruby data class that holds one table row, in a .rb file named after the DTO. For each
 * column in the table's column list it emits a one-line reader, then a writer method, all named by
 * the column's Java name. These are the same names the generated DAO's fetchResults assigns, so
 * both generators must use the same column list.
 */
package com.evdalor.firestorm.codegen.ruby;

import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;

import java.io.File;
import java.io.PrintWriter;

public class RubyTableDtoGenerator {

  /**
   * Generate a DTO class - a simple "bean" for the columns in a database table.
   */
  public void generate(Database db, TableDao dao, RubyProviderOptions options) throws Exception {
    String className = DaoNaming.getDtoName(dao);
    String filename = className + ".rb";

    PrintWriter w = new PrintWriter(new File(options.getOutputFile(),
      filename));

    w.println("class " + className);
    w.println();

    // create all the getters
    for (TableDaoColumn col: dao.getColumnList()) {
      String n = col.getJavaName();
      w.println("  def " + n + "; @" + n + "; end  # The getter method for @" + n);
    }

    // create all the setters
    for (TableDaoColumn col: dao.getColumnList()) {
      String n = col.getJavaName();
      w.println();
      // A name= method lets generated code write dto.name = value, the form fetchResults uses.
      w.println("  def " + n + "=(value)  # The setter method for @" + n);
      w.println("    @" + n + " =  value");
      w.println("  end");
    }

    w.println("end");
    w.close();
  }
}
