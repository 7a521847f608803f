package com.evdalor.firestorm.config.dom;

import java.io.File;

/**
 * The product configuration: where the third-party jars are, and the registered JDBC drivers and
 * data sources. A new config is empty: no jars, no drivers, no data sources.
 */
public class FireStormConfig {

    private File log4jJar;
    private File oracleJdbcJar;
    private File j2eeJar;
    private File hibernateJar;
    private File jpaJar;
    private File apacheAxisHome;
    private final JdbcDriversConfig jdbcDriversConfig = new JdbcDriversConfig();
    private final JdbcDataSourcesConfig jdbcDataSourcesConfig = new JdbcDataSourcesConfig();

    public File getLog4jJar() {
        return log4jJar;
    }

    public void setLog4jJar(File log4jJar) {
        this.log4jJar = log4jJar;
    }

    public File getOracleJdbcJar() {
        return oracleJdbcJar;
    }

    public void setOracleJdbcJar(File oracleJdbcJar) {
        this.oracleJdbcJar = oracleJdbcJar;
    }

    public File getJ2eeJar() {
        return j2eeJar;
    }

    public void setJ2eeJar(File j2eeJar) {
        this.j2eeJar = j2eeJar;
    }

    public File getHibernateJar() {
        return hibernateJar;
    }

    public void setHibernateJar(File hibernateJar) {
        this.hibernateJar = hibernateJar;
    }

    public File getJpaJar() {
        return jpaJar;
    }

    public void setJpaJar(File jpaJar) {
        this.jpaJar = jpaJar;
    }

    /**
     * @return the Apache Axis installation folder
     */
    public File getApacheAxisHome() {
        return apacheAxisHome;
    }

    public void setApacheAxisHome(File apacheAxisHome) {
        this.apacheAxisHome = apacheAxisHome;
    }

    public JdbcDriversConfig getJdbcDriversConfig() {
        return jdbcDriversConfig;
    }

    public JdbcDataSourcesConfig getJdbcDataSourcesConfig() {
        return jdbcDataSourcesConfig;
    }
}
