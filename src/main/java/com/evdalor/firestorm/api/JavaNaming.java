package com.evdalor.firestorm.api;

/**
 * Naming rules for Java identifiers in generated code.
 */
public class JavaNaming {

    /**
     * Turns a lowerCamel Java name into the UPPER_SNAKE name of a constant: firstName becomes FIRST_NAME,
     * urlPath2Name becomes URL_PATH2_NAME, homeURL becomes HOME_URL. Characters that cannot be part of
     * an identifier become '_'.
     *
     * @param javaName a Java field or parameter name
     * @return the constant name
     */
    public static String createConstantName(String javaName) {
        StringBuilder buf = new StringBuilder();
        int l = javaName.length();
        for (int i = 0; i < l; i++) {
            char ch = javaName.charAt(i);
            if (Character.isUpperCase(ch) && i > 0) {
                char prev = javaName.charAt(i - 1);
                boolean nextLower = i + 1 < l && Character.isLowerCase(javaName.charAt(i + 1));
                if (Character.isLowerCase(prev) || Character.isDigit(prev) || (Character.isUpperCase(prev) && nextLower)) {
                    buf.append('_');
                }
            }
            buf.append(Character.isJavaIdentifierPart(ch) ? Character.toUpperCase(ch) : '_');
        }
        return buf.toString();
    }
}
