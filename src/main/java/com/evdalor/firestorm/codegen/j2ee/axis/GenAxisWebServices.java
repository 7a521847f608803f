package com.evdalor.firestorm.codegen.j2ee.axis;

import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Generator of Apache Axis SOAP Web services deployment descriptors.
 */

public class GenAxisWebServices
{
	// XML namespace definitions
	protected static Namespace NS_AXIS_WSDD = Namespace.getNamespace("wsdd", "http://xml.apache.org/axis/wsdd/");
	/**
	 * Declared on the root below, so that values carrying the "java:" prefix resolve.
	 */
	protected static Namespace NS_AXIS_JAVA = Namespace.getNamespace("java", "http://xml.apache.org/axis/wsdd/providers/java");

    /**
     * Generate WSDD deployment descriptor file for Axis.
	 * @param project The reverse engineered project.
     * @param options Options for what to generate.
     * @throws IOException Signals that an I/O exception has occurred.
     */
	public static void generateWsdd(Project project, J2eeProviderOptions options)
		throws IOException
	{
		// create output directory if necessary
		File baseDir = new File(options.getOutputFile(), "apache-axis");
		if (!baseDir.exists())
		{
			// The mkdirs result is not checked. If it fails, the FileOutputStream below throws
			// FileNotFoundException.
			baseDir.mkdirs();
		}

		// create deployment descriptor file
		File file = new File(baseDir, project.getName() +".wsdd");

		// Named <project>.wsdd and overwritten on every run.
		Element root = new Element("deployment", NS_AXIS_WSDD);
		Document doc = new Document(root);
		root.addNamespaceDeclaration(NS_AXIS_JAVA);
		// The "ns" prefix is bound to urn:<project>. It must match the namespace that
		// generateBuildScript gives to java2wsdl.
		root.addNamespaceDeclaration(Namespace.getNamespace("ns", "urn:" + project.getName()));

		// loop through tables in project
		TableDao[] table = project.getDatabase().getTableList();
		for (int i=0; i<table.length; i++)
		{
			// add service for each table
			Element service = new Element("service", NS_AXIS_WSDD);
			// "<JavaName>Service" must match the service path in the build script's location URL.
			service.setAttribute("name", table[i].getJavaName()+"Service");
			service.setAttribute("provider", "java:RPC");
			root.addContent(service);

			// specify DAO implementation java class
			Element paramClassName = new Element("parameter");
			paramClassName.setAttribute("name", "className");
			// For example, package com.x.impl and table Customer give com.x.impl.CustomerDaoImpl.
			paramClassName.setAttribute("value", options.getDaoImplPackageName()+"."+ table[i].getJavaName() +"DaoImpl");
			service.addContent(paramClassName);

			// expose all methods
			Element paramAllowedMethods = new Element("parameter");
			paramAllowedMethods.setAttribute("name", "allowedMethods");
			// "*" exposes every public method of the DAO implementation.
			paramAllowedMethods.setAttribute("value", "*");
			service.addContent(paramAllowedMethods);

			// map the DTO and primary key classes that the DAO methods take and return
			String[] bean = table[i].hasPrimaryKey()
				? new String[] {DaoNaming.getDtoName(table[i]), DaoNaming.getDaoPkName(table[i])}
				: new String[] {DaoNaming.getDtoName(table[i])};
			// A table with a primary key gets two mappings, its DTO and its PK class. A table
			// without one gets only the DTO. Both are looked up in the DTO package.
			for (int j = 0; j < bean.length; j++)
			{
				Element mapping = new Element("beanMapping", NS_AXIS_WSDD);
				mapping.setAttribute("qname", "ns:" + bean[j]);
				mapping.setAttribute("languageSpecificType", "java:" + options.getDtoPackageName() + "." + bean[j]);
				service.addContent(mapping);
			}
		}

		// output xml
		XMLOutputter xo = new XMLOutputter();
		xo.setFormat(Format.getPrettyFormat());
		FileOutputStream w = new FileOutputStream(file);
		try
		{
			xo.output(doc, w);
		}
		finally
		{
			// The stream is closed even when output throws, so the file handle is always released.
			w.close();
		}
	}

	/**
	 * Generate build script to generate Java classes from DAO implementations
	 * using Apache Axis wsdl2java utility.
	 * @param config The configuration file.
	 * @param project The reverse engineered project.
	 * @param options Options for what to generate.
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void generateBuildScript(FireStormConfig config, Project project, J2eeProviderOptions options)
		throws IOException
	{
		// create output directory if necessary
		File baseDir = new File(options.getOutputFile(), "apache-axis");
		if (!baseDir.exists())
		{
			baseDir.mkdirs();
		}

		// create build file
		File file = new File(baseDir, "build.xml");

		Element root = new Element("project");
		Document doc = new Document(root);
		root.setAttribute("default", "build");

		// create default "build" target
		Element target = new Element("target");
		target.setAttribute("name", "build");
		root.addContent(target);

		// specify location of APACHE AXIS
		File axisHome = config.getApacheAxisHome();
		Element prop = new Element("property");
		prop.setAttribute("name", "axis.home");
		// Falls back to the literal "path.to.axis" when Axis home is not configured, and the
		// script must then be edited by hand.
		prop.setAttribute("value", axisHome == null ? "path.to.axis" : axisHome.getAbsolutePath());
		target.addContent(prop);

		// create Axis classpath
		Element path = new Element("path");
		path.setAttribute("id", "axis.classpath");
		target.addContent(path);

		Element fileset = new Element("fileset");
		fileset.setAttribute("dir", "${axis.home}/lib");
		path.addContent(fileset);

		Element incl = new Element("include");
		incl.setAttribute("name", "**/*.jar");
		fileset.addContent(incl);

		Element taskdef = new Element("taskdef");
		// Defines the axis-java2wsdl and axis-wsdl2java tasks from the Axis jars. It must come
		// before the first use of those tasks within the target.
		taskdef.setAttribute("resource", "axis-tasks.properties");
		taskdef.setAttribute("classpathref", "axis.classpath");
		target.addContent(taskdef);

		// make two directories
		Element mkdir = new Element("mkdir");
		// No basedir is set, so Ant resolves "src" and "classes" against the directory that holds
		// this build.xml.
		mkdir.setAttribute("dir", "src");
		target.addContent(mkdir);
		mkdir = new Element("mkdir");
		mkdir.setAttribute("dir", "classes");
		target.addContent(mkdir);

		// loop through DAO implementations
		TableDao[] table = project.getDatabase().getTableList();
		for (int i = 0; i < table.length; i++)
		{
			StringBuffer methodNames = new StringBuffer();
			methodNames.append("insert");
			// The method list always starts with insert; update and delete are added only when
			// there is a primary key, and finder names follow. For example, a PK table with
			// finders findAll and findByName gives "insert,update,delete,findAll,findByName".
			if (table[i].hasPrimaryKey())
			{
				methodNames.append(",update,delete");
			}
			TableDaoFinder[] finder = table[i].getFinderList();
			for (int j = 0; j < finder.length; j++)
			{
				methodNames.append("," + finder[j].getName());
			}

			Element java2wsdl = new Element("axis-java2wsdl");
			target.addContent(java2wsdl);
			// This file name is the input for wsdl2java below, so both must stay equal.
			java2wsdl.setAttribute("output", table[i].getJavaName()+ ".wsdl");
			java2wsdl.setAttribute("className", options.getDaoImplPackageName()+"."+ DaoNaming.getDaoImplName(table[i]));
			java2wsdl.setAttribute("namespace", "urn:" + project.getName());
			// The host and port are fixed here. The service path uses the same "<JavaName>Service"
			// name as the WSDD.
			java2wsdl.setAttribute("location", "http://localhost:8080/axis/services/" + table[i].getJavaName() + "Service");
			java2wsdl.setAttribute("methods", methodNames.toString());

			Element mapping = new Element("mapping");
			// Maps the urn:<project> namespace back to the DAO implementation package.
			mapping.setAttribute("namespace", "urn:"+ project.getName());
			mapping.setAttribute("package", options.getDaoImplPackageName());
			java2wsdl.addContent(mapping);

			Element wsdl2java = new Element("axis-wsdl2java");
			target.addContent(wsdl2java);
			wsdl2java.setAttribute("url", table[i].getJavaName() + ".wsdl");
			wsdl2java.setAttribute("deployscope", "session");
			// Generates server-side bindings into "src", with session deploy scope.
			wsdl2java.setAttribute("serverSide", "yes");
			wsdl2java.setAttribute("noimports", "no");
			wsdl2java.setAttribute("verbose", "no");
			wsdl2java.setAttribute("testcase", "no");
			wsdl2java.setAttribute("output", "src");

			mapping = new Element("mapping");
			mapping.setAttribute("namespace", "urn:"+ project.getName());
			mapping.setAttribute("package", options.getDaoImplPackageName());
			wsdl2java.addContent(mapping);
		}

		// final stage is to compile code
		Element javac = new Element("javac");
		// Runs last, so that it compiles the classes wsdl2java wrote to "src".
		javac.setAttribute("srcdir", "src");  // from Axis output
		javac.setAttribute("destdir", "classes");
		Element cp = new Element("classpath");
		cp.setAttribute("refid", "axis.classpath");
		javac.addContent(cp);
		target.addContent(javac);

		// output xml
		XMLOutputter xo = new XMLOutputter();
		xo.setFormat(Format.getPrettyFormat());
		FileOutputStream w = new FileOutputStream(file);
		try
		{
			xo.output(doc, w);
		}
		finally
		{
			w.close();
		}
	}
}
