package @package@;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens JDBC connections through DriverManager with the settings given at
 * generation time, and closes JDBC resources quietly.
 */
public class ResourceManager
{
    private static final String JDBC_DRIVER = "@jdbc.driver@";
    private static final String JDBC_URL = "@jdbc.url@";
    private static final String JDBC_USER = @jdbc.user@;
    private static final String JDBC_PASSWORD = @jdbc.password@;

    /**
     * Returns a new connection to the database.
     */
    public static Connection getConnection() throws SQLException
    {
        try {
            Class.forName(JDBC_DRIVER);
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found: " + JDBC_DRIVER);
        }
        return DriverManager.getConnection(JDBC_URL, JDBC_USER, JDBC_PASSWORD);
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
