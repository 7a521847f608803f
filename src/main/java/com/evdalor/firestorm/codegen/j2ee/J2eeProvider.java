/*
 * Supplies the J2EE code generator to the studio: it builds default options, checks setup, runs
 * the generation module and reports how many Java lines it wrote. Default options take their JDBC
 * settings from the project's import datasource, looked up in the datasource and driver registries
 * of the injected config. Options round-trip through a string map via readOptions and
 * writeOptions, which add their keys on top of the superclass's keys. setConfig must be called
 * before getDefaultOptions, which otherwise throws, and generateCode hands the same config to the
 * module.
 */
package com.evdalor.firestorm.codegen.j2ee;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.common.xmlparser.XmlParserException;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.api.codegen.CodeGenInit;
import com.evdalor.firestorm.api.codegen.ProviderOptions;
import com.evdalor.firestorm.api.database.DbImportConfig;
import com.evdalor.firestorm.api.studio.Studio;
import com.evdalor.firestorm.api.util.LineCount;
import com.evdalor.firestorm.codegen.common.CommonProvider;
import com.evdalor.firestorm.codegen.j2ee.codegen.J2eeCodeGenModule;
import com.evdalor.firestorm.codegen.j2ee.provider.J2eeCodeGenWizard;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.JdbcDataSourceConfig;
import com.evdalor.firestorm.config.dom.JdbcDataSourcesConfig;
import com.evdalor.firestorm.config.dom.JdbcDriverConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.swing.Wizard;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * J2EE code generation provider.
 */

public class J2eeProvider extends CommonProvider
{
	// provider config file property values
	protected static final String TARGET_PLATFORM = "target-platform";
	protected static final String DS_NAME = "datasource-name";
	protected static final String USE_JNDI = "use-jndi";
	protected static final String WEBAPP_STRATEGY = "web-app-strategy";
	protected static final String WEB_SERVICES_STRATEGY = "web-service-strategy";
	protected static final String GEN_STRUTS = "generate-struts";
	protected static final String GEN_SESSION_BEAN_FACADE = "generate-session-beans";

	/**
	 * Injected by setConfig; getDefaultOptions refuses to run while it is null, and generateCode
	 * passes it to the generation module as it stands.
	 */
	protected FireStormConfig config;

	// number formatter for output messages
	protected static final DecimalFormat DF = new DecimalFormat("#,##0");

	/**
	 * Create instance.
	 */
	public J2eeProvider()
	{
		super();
		// Runs the shared code generation initialisation every time a provider is constructed,
		// before any option or generation call can be made.
		CodeGenInit.init();
	}

	/**
	 * Inject configuration.
	 * @param config
	 */
	public void setConfig(FireStormConfig config)
	{
		this.config = config;
	}

	public String getProviderId()
	{
		return "j2ee";
	}

	public String getDescription()
	{
		return "Generate DAO Tier for Java 2, Enterprise Edition";
	}

	public ProviderOptions getDefaultOptions(Project project)
	{
		// Guard for the required call order, since the registry lookups below read this config.
		if (config == null)
		{
			throw new IllegalStateException("Provider has not been initialized correctly - call setConfig() first");
		}

		J2eeProviderOptions options = new J2eeProviderOptions();
		options.setTargetPlatform("Jakarta Tomcat 4");
		options.setOutputFile(new File("gen-j2ee"));
		options.setAppName("myapp");
		options.setDatasourceName("jdbc/myapp");
		options.setDaoStrategy(J2eeProviderOptions.DAO_JDBC);
		options.setGenerateDynamicInsertMethod(false);
		options.setGenerateDynamicUpdateMethod(false);

		// get default JDBC datasource settings from jdbc registry based on import config
		if ( (options.getJdbcDriver()==null) || (options.getJdbcDriver().length()==0) )
		{
			// Runs only when no driver is set yet. The chain is the project's import datasource
			// name, then that entry in the datasource registry, then its driver in the driver
			// registry; a null or empty link anywhere leaves the JDBC fields as they are.
			DbImportConfig dbConf = project.getDbImportConfig();
			if (dbConf != null)
			{
				String dsName = dbConf.getJdbcDatasourceName();
				if ( (dsName != null) && (dsName.length() > 0) )
				{
					JdbcDataSourcesConfig dsconfig = config.getJdbcDataSourcesConfig();
					if (dsconfig != null)
					{
						JdbcDataSourceConfig ds = dsconfig.getDataSource(dsName);
						if (ds != null)
						{
							// The datasource stores a driver name. When the driver registry knows
							// that name, its class name is used; otherwise the stored name itself
							// becomes the driver class, so an unregistered driver name passes
							// straight through.
							JdbcDriverConfig driver = config.getJdbcDriversConfig().getDriver(ds.getJdbcDriverName());
							options.setJdbcDriver(driver != null ? driver.getDriverClassName() : ds.getJdbcDriverName());
							options.setJdbcUrl(ds.getJdbcUrl());
							options.setJdbcUser(ds.getUserId());
							options.setJdbcPassword(ds.getPassword());
						}
					}
				}
			}
		}

		return options;
	}

	public void generateCode(Project project, ProviderOptions options, ProgressListener listener) throws CodeGenException, IOException
	{
		// Options of any other type are rejected before the cast below.
		if ( (options == null) || !(options instanceof J2eeProviderOptions) )
		{
			throw new IllegalArgumentException("invalid options");
		}

		if (project == null)
		{
			throw new IllegalArgumentException("No project specified");
		}

		try
		{
			// generate code
			J2eeCodeGenModule j2eeGen = new J2eeCodeGenModule();
			j2eeGen.generate(config, project, (J2eeProviderOptions) options, listener);

			// get line count
			File srcDir = new File(options.getOutputFile(), "src");
			// The count is formatted with digit grouping, so 12345 is reported as 12,345 in an
			// English locale.
			long lineCount = LineCount.countJavaSourceLinesInDir(srcDir);

			// report number of lines of code
			listener.message("Generated "+ DF.format(lineCount) +" lines of Java code "+
				"to "+ options.getOutputFile().getAbsolutePath());
			// Reached only after generation and counting succeed. An XmlParserException skips it
			// and is rethrown as a CodeGenException carrying only the parser message, while an
			// IOException propagates unchanged.
			listener.complete();
		}
		catch (XmlParserException pe)
		{
			throw new CodeGenException("Parser problem - "+ pe.getMessage());
		}
	}

	public void readOptions(Map prop, ProviderOptions providerOptions)
	{
		super.readOptions(prop, providerOptions);
		J2eeProviderOptions options = (J2eeProviderOptions) providerOptions;

		// A key missing from the map leaves that option unchanged, except the web app and web
		// service strategies, which are reset below.
		if (prop.containsKey(TARGET_PLATFORM))
		{
			options.setTargetPlatform( (String) prop.get(TARGET_PLATFORM) );
		}

		if (prop.containsKey(DS_NAME))
		{
			options.setDatasourceName( (String) prop.get(DS_NAME) );
		}

		if (prop.containsKey(USE_JNDI))
		{
			// Any value other than "true", ignoring case (for example "yes"), turns JNDI off;
			// toString lets non-String values such as a Boolean be read.
			options.setJ2eeResourceManager( prop.get(USE_JNDI).toString().equalsIgnoreCase("true") );
		}

		// for backwards compatibility, read individual GEN_STRUTS property
		if (prop.containsKey(GEN_STRUTS))
		{
			if (prop.get(GEN_STRUTS).toString().equalsIgnoreCase("true"))
			{
				options.setWebAppStrategy(J2eeProviderOptions.WEBAPP_STRUTS);
			}
			else
			{
				options.setWebAppStrategy(J2eeProviderOptions.WEBAPP_NONE);
			}
		}
		else
		{
			// With neither strategy key present, the web app ends up as none, overriding the
			// constructor's default.
			options.setWebAppStrategy(J2eeProviderOptions.WEBAPP_NONE);
		}

		// The newer key is read after the older boolean one and wins when it names a known
		// strategy. For example, generate-struts=true with web-app-strategy=jsp gives plain JSP,
		// while an unrecognised value such as "none" keeps whatever the older key chose.
		if (prop.containsKey(WEBAPP_STRATEGY))
		{
			String webAppStrategy = prop.get(WEBAPP_STRATEGY).toString();
			if (webAppStrategy.equalsIgnoreCase("struts"))
			{
				options.setWebAppStrategy(J2eeProviderOptions.WEBAPP_STRUTS);
			}
			else if (webAppStrategy.equalsIgnoreCase("jsp"))
			{
				options.setWebAppStrategy(J2eeProviderOptions.WEBAPP_PLAIN_JSP);
			}
		}

		// Reset first, so a missing key or any value other than "axis" means no web services.
		options.setWebServiceStrategy(J2eeProviderOptions.WEB_SERVICES_NONE);
		if (prop.containsKey(WEB_SERVICES_STRATEGY))
		{
			String webServiceStrategy = prop.get(WEB_SERVICES_STRATEGY).toString();
			if (webServiceStrategy.equalsIgnoreCase("axis"))
			{
				options.setWebServiceStrategy(J2eeProviderOptions.WEB_SERVICES_AXIS);
			}
		}

		// When the key is absent the existing flag stays, which is true for freshly constructed
		// options.
		if (prop.containsKey(GEN_SESSION_BEAN_FACADE))
		{
			options.setGenerateSessionBeans( prop.get(GEN_SESSION_BEAN_FACADE).toString().equalsIgnoreCase("true") );
		}
	}

	public void writeOptions(Map prop, ProviderOptions _options)
	{
		// Mirrors readOptions: the target platform and datasource name are written only when
		// non-null, the rest always, with booleans stored as "true" or "false".
		super.writeOptions(prop, _options);
		J2eeProviderOptions opt = (J2eeProviderOptions) _options;

		if (opt.getTargetPlatform() != null)
		{
			prop.put(TARGET_PLATFORM, opt.getTargetPlatform());
		}

		if (opt.getDatasourceName() != null)
		{
			prop.put(DS_NAME, opt.getDatasourceName());
		}

		prop.put(USE_JNDI, opt.isJ2eeResourceManager()  ? "true" : "false");

		// Codes map back to the words readOptions accepts. Any other code, including
		// WEBAPP_SPRING_MVC, is saved as "none", and reading that back leaves the choice from the
		// older generate-struts key, which is none when that key is absent.
		switch (opt.getWebAppStrategy())
		{
			case J2eeProviderOptions.WEBAPP_STRUTS:
				prop.put(WEBAPP_STRATEGY, "struts");
				break;

			case J2eeProviderOptions.WEBAPP_PLAIN_JSP:
				prop.put(WEBAPP_STRATEGY, "jsp");
				break;

			default:
				prop.put(WEBAPP_STRATEGY, "none");
				break;
		}

		switch (opt.getWebServiceStrategy())
		{
			case J2eeProviderOptions.WEB_SERVICES_AXIS:
				prop.put(WEB_SERVICES_STRATEGY, "axis");
				break;

			default:
				prop.put(WEB_SERVICES_STRATEGY, "none");
				break;
		}

		prop.put(GEN_SESSION_BEAN_FACADE, opt.isGenerateSessionBeans() ? "true" : "false");
	}

	public Wizard getWizard(Studio studio, Project project, ProviderOptions options)
	{
		// The options must be J2eeProviderOptions; any other type fails on the cast.
		return new J2eeCodeGenWizard( studio, project, (J2eeProviderOptions) options );
	}

	public boolean validateSetup(Studio studio, Project project, ProviderOptions options)
	{
		// check J2EE jar configuration
		File jar = studio.getFireStormConfig().getJ2eeJar();
		// Only a missing or nonexistent jar triggers the prompt. Only the yes answer returns true,
		// so no, cancel and closing the dialog all stop the action.
		if ( (jar == null) || !jar.exists() )
		{
			int option = JOptionPane.showConfirmDialog(studio.getFrame(),
				"You have not configured FireStorm/DAO with the location of a valid\n"+
					"J2EE jar file. If you proceed you will need to modify the generated\n"+
					"build script with a valid JAR location.\n\n"+
					"Do you want to proceed anyway?",
				"J2EE Setup", JOptionPane.YES_NO_CANCEL_OPTION);
			return option == JOptionPane.YES_OPTION;
		}

		return true;
	}

	public void completedAction(Studio studio, Project project, ProviderOptions options, long timeMilliseconds)
	{
		// nothing to do for j2ee
	}



}
