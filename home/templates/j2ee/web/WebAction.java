package @package@;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class of the actions that WebController runs: reads request
 * parameters as Java values and forwards to the page that shows the result.
 * A blank parameter gives null for an object type; numbers must be given.
 */
public abstract class WebAction
{
    // pattern of the dates read from request parameters
    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Handles one request.
     */
    public abstract void execute(WebController servlet, HttpServletRequest request, HttpServletResponse response)
        throws ServletException;

    protected String parseString(HttpServletRequest request, String name)
    {
        String value = request.getParameter(name);
        // The blank check trims, but a non-blank value is returned as sent, surrounding spaces
        // included; only a missing or all-space value gives null.
        return trimmed(request, name).length() == 0 ? null : value;
    }

    protected Date parseDate(HttpServletRequest request, String name) throws ParseException
    {
        String value = trimmed(request, name);
        // SimpleDateFormat is not thread-safe, so a new one is made per call instead of one being
        // shared across concurrent requests.
        return value.length() == 0 ? null : new SimpleDateFormat(DATE_PATTERN).parse(value);
    }

    protected BigDecimal parseBigDecimal(HttpServletRequest request, String name)
    {
        String value = trimmed(request, name);
        return value.length() == 0 ? null : new BigDecimal(value);
    }

    protected int parseInt(HttpServletRequest request, String name)
    {
        // A missing or blank parameter reaches the parser as "" and throws NumberFormatException;
        // the number methods have no null result.
        return Integer.parseInt(trimmed(request, name));
    }

    protected long parseLong(HttpServletRequest request, String name)
    {
        return Long.parseLong(trimmed(request, name));
    }

    protected short parseShort(HttpServletRequest request, String name)
    {
        return Short.parseShort(trimmed(request, name));
    }

    protected float parseFloat(HttpServletRequest request, String name)
    {
        return Float.parseFloat(trimmed(request, name));
    }

    protected double parseDouble(HttpServletRequest request, String name)
    {
        return Double.parseDouble(trimmed(request, name));
    }

    /**
     * Forwards the request to a page of this web application.
     */
    protected void forward(WebController servlet, HttpServletRequest request, HttpServletResponse response, String path)
        throws ServletException, IOException
    {
        servlet.getServletContext().getRequestDispatcher(path).forward(request, response);
    }

    private String trimmed(HttpServletRequest request, String name)
    {
        String value = request.getParameter(name);
        // A missing parameter reads as "", the same as a blank one, so callers only test the
        // length.
        return value == null ? "" : value.trim();
    }
}
