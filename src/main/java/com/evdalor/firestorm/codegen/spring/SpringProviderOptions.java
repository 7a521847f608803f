/*
 * Holds Spring-specific generation settings on top of the common options: the factory style, the
 * DAO return type, and whether Maven, Ant, webapp and example outputs are produced. The provider
 * reads these flags to decide which generation steps run and persists the two build-script flags
 * through its options map. Apart from the two package-name methods, members are plain getters and
 * setters.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.codegen.common.CommonOptions;

public class SpringProviderOptions extends CommonOptions {

    /**
     * As used by SpringProvider, SINGLE gives one DaoFactory for all tables and views, MULTIPLE
     * gives one factory class per table or view, and NONE gives no factory.
     */
    public static enum FactoryType { SINGLE, MULTIPLE, NONE };
    public static enum DaoReturnType { ARRAY, LIST };

    /**
     * Defaults are a single factory, list returns, and every optional output turned on.
     */
    protected FactoryType factoryType = SpringProviderOptions.FactoryType.SINGLE;
    protected DaoReturnType daoReturnType = SpringProviderOptions.DaoReturnType.LIST;

    protected boolean generateMavenBuildScript = true;
    protected boolean generateAntBuildScript = true;
    protected boolean generateWebapp = true;
    protected boolean generateExamples = true;

    @Override
    public String getDaoImplPackageName() {
        return super.getDaoPackageName() + ".spring";
    }

    /**
     * Web controllers go in a sibling package of the root; for example "app" becomes "app.webapp".
     */
    public String getControllerPackageName() {
        return super.getRootPackageName() + ".webapp";
    }

    public boolean isGenerateMavenBuildScript () {
        return generateMavenBuildScript;
    }

    public void setGenerateMavenBuildScript (boolean generateMavenBuildScript) {
        this.generateMavenBuildScript = generateMavenBuildScript;
    }

    public boolean isGenerateAntBuildScript() {
        return generateAntBuildScript;
    }

    public void setGenerateAntBuildScript(boolean generateAntBuildScript) {
        this.generateAntBuildScript = generateAntBuildScript;
    }

    public FactoryType getFactoryType() {
        return factoryType;
    }

    public void setFactoryType(FactoryType factoryType) {
        this.factoryType = factoryType;
    }

    public DaoReturnType getDaoReturnType() {
        return daoReturnType;
    }

    public void setDaoReturnType(DaoReturnType daoReturnType) {
        this.daoReturnType = daoReturnType;
    }

    public boolean isGenerateWebapp() {
        return generateWebapp;
    }

    public void setGenerateWebapp(boolean generateWebapp) {
        this.generateWebapp = generateWebapp;
    }

    public boolean isGenerateExamples() {
        return generateExamples;
    }

    public void setGenerateExamples( boolean generateExamples ) {
        this.generateExamples = generateExamples;
    }

}
