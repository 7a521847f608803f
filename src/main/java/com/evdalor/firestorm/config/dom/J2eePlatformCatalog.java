package com.evdalor.firestorm.config.dom;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The J2EE platforms the J2EE provider can target, by id (the platform's name), in the order they
 * were registered. {@link com.evdalor.firestorm.api.codegen.CodeGenInit} fills it.
 */
public class J2eePlatformCatalog {

    private static final Map<String, J2eePlatformConfig> platforms = new LinkedHashMap<String, J2eePlatformConfig>();

    /**
     * Registers a platform under its name.
     */
    public static synchronized void register(J2eePlatformConfig platform) {
        platforms.put(platform.getName(), platform);
    }

    /**
     * @return the platform, or null if the id is unknown
     */
    public static synchronized J2eePlatformConfig getPlugin(String platformId) {
        return platforms.get(platformId);
    }

    /**
     * @return the ids of all platforms
     */
    public static synchronized String[] getPluginList() {
        return platforms.keySet().toArray(new String[0]);
    }
}
