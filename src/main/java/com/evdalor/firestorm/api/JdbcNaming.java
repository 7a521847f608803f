package com.evdalor.firestorm.api;

/**
 * Naming rules for SQL object names placed in generated Java code.
 */
public class JdbcNaming {

    /**
     * Returns the name as text for a Java string literal that holds SQL. Each dot-separated part that is
     * not a plain SQL identifier (letters, digits, '_', '$', '#', not starting with a digit) is put in
     * SQL double quotes; the quotes are escaped for Java.
     *
     * @param name a table name, possibly qualified as {@code schema.table}
     * @return the name, quoted where needed
     */
    public static String enquoteName(String name) {
        String[] part = name.split("\\.", -1);
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < part.length; i++) {
            if (i > 0) {
                buf.append('.');
            }
            if (isPlainIdentifier(part[i])) {
                buf.append(part[i]);
            } else {
                String quoted = "\"" + part[i].replace("\"", "\"\"") + "\"";
                buf.append(quoted.replace("\\", "\\\\").replace("\"", "\\\""));
            }
        }
        return buf.toString();
    }

    private static boolean isPlainIdentifier(String s) {
        if (s.length() == 0 || Character.isDigit(s.charAt(0))) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '$' && ch != '#') {
                return false;
            }
        }
        return true;
    }
}
