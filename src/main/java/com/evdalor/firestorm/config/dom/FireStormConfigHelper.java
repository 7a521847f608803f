package com.evdalor.firestorm.config.dom;

import com.evdalor.firestorm.api.codegen.Provider;

import java.io.File;
import java.io.IOException;

/**
 * The product's set-up: the FireStorm home folder, the loaded configuration and the registry of the
 * code generation providers.
 */
public class FireStormConfigHelper {

    private static final String[] PROVIDER_IDS = {
        "j2se", "j2ee", "hibernate", "jpa", "spring", "sql", "ruby", "blazeds", "dbshards"
    };

    private static final String[] PROVIDER_CLASSES = {
        "com.evdalor.firestorm.codegen.jdbc.J2seProvider",
        "com.evdalor.firestorm.codegen.j2ee.J2eeProvider",
        "com.evdalor.firestorm.codegen.hibernate.HibernateProvider",
        "com.evdalor.firestorm.codegen.jpa.JPAProvider",
        "com.evdalor.firestorm.codegen.spring.SpringProvider",
        "com.evdalor.firestorm.codegen.sql.SqlProvider",
        "com.evdalor.firestorm.codegen.ruby.RubyProvider",
        "com.evdalor.firestorm.codegen.blazeds.BlazeProvider",
        "com.evdalor.firestorm.codegen.dbshards.DbShardsProvider"
    };

    private static FireStormConfig config = new FireStormConfig();

    /**
     * @return the folder that holds <code>templates/</code>: the system property
     *         <code>firestorm.home</code>, else <code>home</code> in the working folder
     */
    public static File getFireStormHome() {
        return new File(System.getProperty("firestorm.home", "home"));
    }

    /**
     * @return the canonical form of the file, or its absolute form if that cannot be had
     */
    public static File getCanonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            return file.getAbsoluteFile();
        }
    }

    /**
     * @return the configuration in use (an empty one until another is set)
     */
    private static synchronized FireStormConfig getFireStormConfig() {
        return config;
    }

    /**
     * Sets the configuration that new providers are given.
     */
    public static synchronized void setFireStormConfig(FireStormConfig fireStormConfig) {
        config = fireStormConfig;
    }

    /**
     * @return the ids of all providers
     */
    public static String[] getProviderIds() {
        return PROVIDER_IDS.clone();
    }

    /**
     * @param id a provider id
     * @return a new provider, already given the configuration in use, or null if the id is unknown
     */
    public static Provider getProvider(String id) {
        for (int i = 0; i < PROVIDER_IDS.length; i++) {
            if (PROVIDER_IDS[i].equals(id)) {
                Provider provider;
                try {
                    provider = (Provider) Class.forName(PROVIDER_CLASSES[i]).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create the " + id + " provider " + PROVIDER_CLASSES[i], e);
                }
                provider.setConfig(getFireStormConfig());
                return provider;
            }
        }
        return null;
    }
}
