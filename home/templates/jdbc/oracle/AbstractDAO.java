package @package@;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Base class of the generated DAO implementations for Oracle: writes LOB
 * values into the locators selected FOR UPDATE.
 */
public class AbstractDAO
{
    /**
     * Replaces the content of a CLOB with the given text (empty for null).
     */
    protected void updateClob(Clob clob, String value) throws SQLException
    {
        clob.truncate(0);
        if (value != null) {
            clob.setString(1, value);
        }
    }

    /**
     * Replaces the content of a BLOB with the given bytes (empty for null).
     */
    protected void updateBlob(Blob blob, byte[] value) throws SQLException
    {
        blob.truncate(0);
        if (value != null) {
            blob.setBytes(1, value);
        }
    }

}
