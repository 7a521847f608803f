package com.evdalor.firestorm.config.dom;

/**
 * A J2EE server the J2EE provider can target, and what it supports.
 */
public class J2eePlatformConfig {

    private final String name;
    private final int ejbVersion;
    private final int servletVersion;
    private final String jndiFormat;
    private final boolean supportsSessionBeans;
    private final boolean supportsCmpEntityBeans;
    private final String vendorGenClassName;

    /**
     * @param name                   the platform id, shown to the user
     * @param ejbVersion             1 = EJB 1.1, 2 = EJB 2.0
     * @param servletVersion         the servlet API major version
     * @param jndiFormat             the prefix of JNDI names of data sources
     * @param vendorGenClassName     the class writing the server's own deployment descriptors, or null
     */
    public J2eePlatformConfig(String name, int ejbVersion, int servletVersion, String jndiFormat,
                              boolean supportsSessionBeans, boolean supportsCmpEntityBeans,
                              String vendorGenClassName) {
        this.name = name;
        this.ejbVersion = ejbVersion;
        this.servletVersion = servletVersion;
        this.jndiFormat = jndiFormat;
        this.supportsSessionBeans = supportsSessionBeans;
        this.supportsCmpEntityBeans = supportsCmpEntityBeans;
        this.vendorGenClassName = vendorGenClassName;
    }

    public String getName() {
        return name;
    }

    public int getEjbVersion() {
        return ejbVersion;
    }

    public int getServletVersion() {
        return servletVersion;
    }

    public String getJndiFormat() {
        return jndiFormat;
    }

    public boolean isSupportsSessionBeans() {
        return supportsSessionBeans;
    }

    public boolean isSupportsCmpEntityBeans() {
        return supportsCmpEntityBeans;
    }

    public String getVendorGenClassName() {
        return vendorGenClassName;
    }
}
