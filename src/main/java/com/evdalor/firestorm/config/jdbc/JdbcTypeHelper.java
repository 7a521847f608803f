package com.evdalor.firestorm.config.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the JDBC type codes of {@link java.sql.Types}.
 */
public class JdbcTypeHelper {

    private static final Map<Integer, String> NAMES = new HashMap<Integer, String>();

    static {
        for (Field f : Types.class.getFields()) {
            if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) {
                try {
                    NAMES.put(f.getInt(null), f.getName());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * @param jdbcType a {@link java.sql.Types} code
     * @return the name of its constant, e.g. "VARCHAR" for 12
     * @throws IllegalArgumentException when no constant has that code
     */
    public static String getTypeName(int jdbcType) {
        String name = NAMES.get(jdbcType);
        if (name == null) {
            throw new IllegalArgumentException("Unknown JDBC type code " + jdbcType);
        }
        return name;
    }
}
