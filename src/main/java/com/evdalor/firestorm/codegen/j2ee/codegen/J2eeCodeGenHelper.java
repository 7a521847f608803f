package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.helper.CodeWriter;

import java.util.StringTokenizer;

/**
 * Source code generator helper methods specific to
 * J2EE application infrastructure.
 */
public class J2eeCodeGenHelper
    {
    /**
     * Generate code for a generic error handler.
     *
     * @param w The CodeWriter to which generated code is written
     *
     * @param daoExceptionName The name of the DaoException class
     *
     * @param options The configuration options
     */
    public static void generateExceptionHandling(CodeWriter w,
                                                 String daoExceptionName,
                                                 CommonOptions options)
        {
        // The NamingException catch must come before the Exception catch; in the reverse order the
        // generated code would not compile, since the second catch would be unreachable. Both
        // rethrow as the DAO exception carrying only the message. The caller must already have
        // written the try block these clauses attach to.
        w.writeCatch("NamingException", "ne");
        w.writeStatement("throw new " + daoExceptionName + "( ne.getMessage() )");
        w.writeCatch("Exception", "e");
        w.writeStatement("throw new " + daoExceptionName + "( e.getMessage() )");
        }

    /**
     * Create the EJBQL version of the where clause and finder parameters
     * by replacing column names
     * and parameter tokens accordingly.
     *
     * <P>The algorithm simply tokenizes the SQL statement by spaces and searches for special
     *    characters like ':' which are parameter identifiers. When such a term is found, we
     *    search the list of formal method parameters to determine if we find
     *    a match. If we do, we replace the term in the SQL statement with a '?x' marker
     *    where x is the ordinal position
     *    of the parameter in the formal method parameter list. If no match is found, we log a
     *    warning but we use ?1 in the resulting EJBQL query. If we find a database column name,
     *    it is replaced with a EJBQL object-term expression. This expression presumes an EJBQL
     *    correlation variable of 'o'.
     *
     * <P>Notes: this does not support literal constants.
     *
     * @param dao The Dao that uses the finder
     *
     * @param finder The Finder that requires the SQL where clause
     *
     * @return A string containing the translated EJBQL where clause of the finder.
     */
    public static String createEjbQlWhere(TableDao dao,
                                          TableDaoFinder finder)
        {
        StringBuffer ejbql = new StringBuffer();
        String sqlWhere = finder.getSql();
        // A finder without SQL yields an empty where clause.
        if (sqlWhere == null) return "";

        DaoField[] param = finder.getParameterList();
        // Delimiters are returned as tokens, so each space passes through on its own and the
        // output keeps the original spacing.
        StringTokenizer st = new StringTokenizer(sqlWhere, " ", true);
        while (st.hasMoreTokens())
            {
            String token = st.nextToken();
            // A parameter is recognised only as a whole space-separated token; "id=:id" or "(:id)"
            // does not start with ':' and goes to the column lookup instead.
            if (token.startsWith(":")) // is parameter
                {
                // Determine the position number of the parameter token
                // required for '?x' in WHERE query
                String paramName = token.substring(1);
                int paramIndex = -1;
                for (int i = 0; i < param.length; i++)
                    {
                    // An exact, case-sensitive match on the Java name; the first match wins.
                    if (param[i].getJavaName().equals(paramName))
                        {
                        paramIndex = i;
                        break;
                        }
                    }

                // Undefined parameter: log a warning and fall back to the first parameter
                if (paramIndex == -1)
                    {
                    LogHelper.getDefaultLogger().warn(
                        "Finder '" + finder.getName() +
                        "' query contained undefined parameter '" + paramName + "'");
                    // An unknown name binds to ?1, and so does every parameter when the finder
                    // declares none.
                    paramIndex = 0;
                    }

                ejbql.append("?");
                // Markers are 1-based: with parameters (name, id), ":id" becomes "?2".
                ejbql.append(paramIndex + 1);
                }
            else
                {
                // Must convert SQL-style column name to EJBQL object
                // identifier
                TableDaoColumn col = dao.getColumn(token);
                if (col != null)
                    {
                    // For example, column FIRST_NAME with Java name firstName becomes
                    // "o.firstName"; the query this clause joins must declare o.
                    ejbql.append("o.");
                    ejbql.append(col.getJavaName());
                    }
                else
                    {
                    // Keywords, operators and values that are neither parameters nor columns are
                    // copied unchanged.
                    ejbql.append(token);
                    }
                }
            }

        return ejbql.toString();
        }

    /**
     * Generate a createDao() method implementation on the provided class.
     *
     * @param c The class in which to add the method
     *
     * @param dao The Dao
     */
    public static void createCreateDaoMethod(JClass c,
                                             Dao dao)
        {
        JMethod m = c.createMethod(DaoNaming.getDaoName(dao), GenTableDaoSessionBean.CREATE_DAO_METHOD);
        // The session bean's daoImpl initializer calls this method by the same constant name, so
        // renaming one side alone breaks the generated bean.
        m.setPrivate();
        m.setImplementation("return " + DaoNaming.getDaoFactoryName(dao) + ".create();");
        }
    }
