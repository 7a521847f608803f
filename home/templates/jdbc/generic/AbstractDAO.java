package @package@;

/**
 * Base class of the generated DAO implementations.
 */
public class AbstractDAO
{
}
