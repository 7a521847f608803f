/*
 * Builds a Maven POM for the generated web application as a JDOM tree and writes it to pom.xml in
 * the output base directory. generateMavenPom fills in fixed project coordinates, three build
 * plugins and a fixed dependency list. It then adds a system-scoped JDBC jar only when the options
 * and the configuration point at an existing file. All helper methods create their elements in the
 * shared POM namespace, so the order of their calls is the order of the elements in the written
 * file.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SpringPomGenerator {
    /**
     * Every element is created in this namespace, so children share the root's default namespace
     * and no per-element namespace declarations are written.
     */
    static final Namespace nsPom = Namespace.getNamespace("http://maven.apache.org/POM/4.0.0");
    /**
     * Prefixed namespace used only for the schemaLocation attribute on the root element.
     */
    static final Namespace nsXsi = Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance");

    /**
     * The options must be a SpringProviderOptions, because of the cast below. The project supplies
     * only its name, and any existing pom.xml in baseDir is overwritten.
     */
    public void generateMavenPom(Project project, ProviderOptions options, File baseDir,FireStormConfig config)
            throws IOException {
        Element root = new Element("project", nsPom);
        root.setAttribute("schemaLocation","http://maven.apache.org/POM/4.0.0 http://maven.apache.org/maven-v4_0_0.xsd",nsXsi);

        createTextElement(root,"modelVersion","4.0.0");
        createTextElement(root,"groupId","com.mycompany");
        createTextElement(root,"artifactId","myapp");
        createTextElement(root,"packaging","war");
        createTextElement(root,"name",project.getName());
        createTextElement(root,"version","1.0.0-SNAPSHOT");
        createTextElement(root,"description","Generated using FireStorm/DAO");

        // build section
        Element build = new Element("build", nsPom);
        root.addContent(build);
        Element plugins = new Element("plugins", nsPom);
        build.addContent(plugins);
        // compiler
        Element plugin = new Element("plugin", nsPom);
        plugins.addContent(plugin);
        createTextElement(plugin, "artifactId", "maven-compiler-plugin");
        Element configuration = new Element("configuration", nsPom);
        // Source and target levels are fixed at "1.5" whatever the project uses.
        createTextElement(configuration, "source", "1.5");
        createTextElement(configuration, "target", "1.5");
        plugin.addContent(configuration);
        // war plugin
        plugin = new Element("plugin", nsPom);
        plugins.addContent(plugin);
        createTextElement(plugin, "artifactId", "maven-war-plugin");
        configuration = new Element("configuration", nsPom);
        // archiveClasses makes the war plugin pack the compiled classes into a jar under
        // WEB-INF/lib instead of WEB-INF/classes.
        createTextElement(configuration, "archiveClasses", "true");
        plugin.addContent(configuration);
        // jar plugin
        plugin = new Element("plugin", nsPom);
        plugins.addContent(plugin);
        createTextElement(plugin, "artifactId", "maven-jar-plugin");

        // dependencies
        Element dependencies = new Element("dependencies", nsPom);
        root.addContent(dependencies);
        addDependency(dependencies, "org.springframework", "spring", "2.0.7");
        addDependency(dependencies, "javax.servlet", "jstl", "1.1.2");
        // This is the only dependency given an explicit scope. The others pass null and so get
        // Maven's default compile scope.
        addDependency(dependencies, "javax.servlet", "servlet-api", "2.3","provided");
        addDependency(dependencies, "commons-dbcp", "commons-dbcp", "1.2.2");
        addDependency(dependencies, "commons-pool", "commons-pool", "1.3");

        // Any other ProviderOptions type fails here with a ClassCastException before anything is
        // written.
        SpringProviderOptions spo = (SpringProviderOptions)options;
        // All four checks must pass. A null driver, a driver name without the lowercase substring
        // "oracle", no configured jar, or a configured jar missing on disk each leave the
        // dependency out.
        if ( spo.getJdbcDriver()!=null &&
         spo.getJdbcDriver().indexOf("oracle")>=0 &&
                 config.getOracleJdbcJar()!=null &&
                 config.getOracleJdbcJar().exists() ) {
            addSystemDependency(dependencies,"com.oracle","oracle-jdbc","1.0",config.getOracleJdbcJar());
        }

        // Pretty format indents the output. The stream replaces any existing pom.xml.
        XMLOutputter xo = new XMLOutputter(Format.getPrettyFormat());
        FileOutputStream out = new FileOutputStream(new File(baseDir,"pom.xml"));
        xo.output( root, out);
        out.close();
    }

    private void addDependency(Element dependencies,String groupId,String artifactId,String version,String scope) {
        Element dependency = new Element("dependency", nsPom);
        createTextElement(dependency,"groupId",groupId);
        createTextElement(dependency,"artifactId",artifactId);
        createTextElement(dependency,"version",version);
        // A null scope leaves out the scope element entirely, rather than writing an empty one.
        if ( scope != null ) {
            createTextElement(dependency,"scope",scope);
        }
        dependencies.addContent(dependency);
    }

    private void addSystemDependency(Element dependencies,String groupId, String artifactId, String version, File path) {
        Element dependency = new Element("dependency", nsPom);
        createTextElement(dependency, "groupId", groupId);
        createTextElement(dependency, "artifactId", artifactId);
        createTextElement(dependency, "version", version);
        createTextElement(dependency, "scope", "system");
        // Maven expects an absolute systemPath, so the configured file is resolved to one here.
        // The resulting POM therefore depends on this machine's file layout.
        createTextElement(dependency, "systemPath", path.getAbsolutePath());
        dependencies.addContent(dependency);
    }

    /**
     * Shorthand for a dependency with no scope element.
     */
    private void addDependency(Element dependencies,String groupId,String artifactId,String version) {
        addDependency(dependencies,groupId,artifactId,version,null);
    }

    /**
     * Appends the new element after any existing children of root, so the call order sets the
     * element order in the output.
     */
    private void createTextElement(Element root, String elementName, String textValue) {
        Element element = new Element(elementName, nsPom);
        element.setText(textValue);
        root.addContent(element);
    }

}
