/*
 * Holds the J2EE-specific generation choices layered on the common options: target platform,
 * datasource name, JNDI use, web app and web service strategies stored as int codes, and the
 * session bean flag. The boolean helpers derive their answers from those codes and from the
 * inherited DAO strategy. The EJB version is looked up in the platform catalogue by the target
 * platform name.
 */
package com.evdalor.firestorm.codegen.j2ee;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;

/**
 * J2EE Code Generator Provider options
 */

public class J2eeProviderOptions extends CommonOptions
{
	// EJB version
	public static final int EJB_1_1 = 1;
	public static final int EJB_2_0 = 2;

    // web application
    public static final int WEBAPP_NONE = 0;
    public static final int WEBAPP_STRUTS = 1;
    public static final int WEBAPP_PLAIN_JSP = 2;
    public static final int WEBAPP_SPRING_MVC = 3;
	
	// web service support
	public static final int WEB_SERVICES_NONE = 0;
	public static final int WEB_SERVICES_AXIS = 1;
	
	protected String targetPlatform;

	// if true, use j2ee datasource object
	// if false, use JDBC-direct
	protected boolean j2eeResourceManager;

	/**
	 * Holds one of the WEBAPP_ codes. The setter stores any int, and a code with no helper, such
	 * as WEBAPP_SPRING_MVC, makes both isGenerateStruts and isGeneratePlainJsp false.
	 */
	protected int webAppStrategy;

	protected int webServiceStrategy;

	protected boolean generateSessionBeans;

	protected String datasourceName;

    public J2eeProviderOptions()
    {
		// Defaults are direct JDBC, the Struts web app code, no web services and session beans on;
		// J2eeProvider.readOptions resets the web app code to none when its map carries neither
		// strategy key.
		j2eeResourceManager = false;
		webAppStrategy = WEBAPP_STRUTS;
		webServiceStrategy = WEB_SERVICES_NONE;
		generateSessionBeans = true;
    }

    public String getDatasourceName()
    {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName)
    {
        this.datasourceName = datasourceName;
    }
	
	public boolean isUsingEntityBeans()
	{
		// True only for the inherited CMP DAO strategy; J2eeProvider's default options use the
		// JDBC strategy, so this is false there unless it is changed.
		return daoStrategy == DAO_CMP;
	}

	/**
	 * Get EJB Version for this project.
	 * @return Either EJB_1_1 or EJB_2_0
	 */
	public int getEjbVersion()
	{
		// determine EJB version based on platform
		try
		{
			// Falls back to EJB_2_0 both when the catalogue returns no entry for the platform name
			// and when the lookup throws; only the thrown case is logged.
			J2eePlatformConfig platform = J2eePlatformCatalog.getPlugin(targetPlatform);			
			if (platform == null)
			{
				return EJB_2_0;
			}

			return platform.getEjbVersion();
		}
		catch (Exception e)
		{
			LogHelper.getDefaultLogger().info("Warning! Could not determine EJB version for platform '" +
			    targetPlatform + "' = " + 
			    e.getMessage());
			return EJB_2_0;
		}
	}

	public String getTargetPlatform()
	{
		return targetPlatform;
	}

	public void setTargetPlatform(String targetPlatform)
	{
		this.targetPlatform = targetPlatform;
	}

	public boolean isJ2eeResourceManager()
	{
		return j2eeResourceManager;
	}

	public void setJ2eeResourceManager(boolean j2eeResourceManager)
	{
		this.j2eeResourceManager = j2eeResourceManager;
	}

	public boolean isGenerateStruts()
	{
		return webAppStrategy == WEBAPP_STRUTS;
	}

	public boolean isGenerateSessionBeans()
	{
		return generateSessionBeans;
	}

	public void setGenerateSessionBeans(boolean generateSessionBeans)
	{
		this.generateSessionBeans = generateSessionBeans;
	}

	public boolean isGeneratePlainJsp()
	{
		return webAppStrategy == WEBAPP_PLAIN_JSP;
	}

	public int getWebAppStrategy()
	{
		return webAppStrategy;
	}

	public void setWebAppStrategy(int webAppStrategy)
	{
		this.webAppStrategy = webAppStrategy;
	}

	public int getWebServiceStrategy()
	{
		return webServiceStrategy;
	}

	public void setWebServiceStrategy(int webServiceStrategy)
	{
		this.webServiceStrategy = webServiceStrategy;
	}
}
