package com.evdalor.firestorm.project.parser.xml4j;

import org.jdom.Element;

import java.io.IOException;
import java.util.Map;

/**
 * Readers for the string values of a project file: option maps and element attributes.
 */
public class XmlUtil {

    /**
     * @param props a map of option names to values
     * @param key   the option name
     * @param dflt  the value when the option is missing
     * @return true when the value is "true" (in any case), the default when it is missing
     */
    public static boolean getBoolean(Map<?, ?> props, String key, boolean dflt) {
        Object value = props.get(key);
        return value == null ? dflt : value.toString().equalsIgnoreCase("true");
    }

    /**
     * @return the attribute's value, or the default when the attribute is missing
     */
    static boolean getBoolean(Element el, String name, boolean dflt) {
        String value = el.getAttributeValue(name);
        return value == null ? dflt : value.equalsIgnoreCase("true");
    }

    /**
     * @return the attribute's value, or the default when the attribute is missing
     * @throws IOException when the value is not a number
     */
    static int getInt(Element el, String name, int dflt) throws IOException {
        String value = el.getAttributeValue(name);
        if (value == null) {
            return dflt;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new IOException(getPath(el) + ": attribute " + name + " is not a number: " + value);
        }
    }

    /**
     * @return the attribute's value
     * @throws IOException when the attribute is missing or empty
     */
    static String getRequired(Element el, String name) throws IOException {
        String value = el.getAttributeValue(name);
        if (value == null || value.length() == 0) {
            throw new IOException(getPath(el) + ": missing attribute " + name);
        }
        return value;
    }

    /**
     * @return where the element is in its document, e.g. project/database/table[customer]/column[id]
     */
    static String getPath(Element el) {
        String id = el.getAttributeValue("sql-name");
        if (id == null) {
            id = el.getAttributeValue("java-name");
        }
        if (id == null) {
            id = el.getAttributeValue("name");
        }
        String step = id == null ? el.getName() : el.getName() + "[" + id + "]";
        Element parent = el.getParentElement();
        return parent == null ? step : getPath(parent) + "/" + step;
    }
}
