package @package@;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Takes JDBC connections from the container's data source, looked up in
 * JNDI as @jndi.prefix@@ds.name@, and closes JDBC resources quietly.
 */
public class ResourceManager
{
    private static DataSource dataSource;

    /**
     * Returns a connection from the data source.
     */
    public static synchronized Connection getConnection() throws NamingException, SQLException
    {
        if (dataSource == null) {
            dataSource = (DataSource) new InitialContext().lookup("@jndi.prefix@@ds.name@");
        }
        return dataSource.getConnection();
    }

    /**
     * Closes the connection; null is ignored.
     */
    public static void close(Connection conn)
    {
        try {
            if (conn != null) conn.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the statement; null is ignored.
     */
    public static void close(Statement stmt)
    {
        try {
            if (stmt != null) stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the result set; null is ignored.
     */
    public static void close(ResultSet rs)
    {
        try {
            if (rs != null) rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
