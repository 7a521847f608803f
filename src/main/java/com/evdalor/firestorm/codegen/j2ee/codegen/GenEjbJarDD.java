/*
 * Builds the ejb-jar deployment descriptor and writes it to one file. It chooses the EJB 1.1 or
 * 2.0 DTD and creates the enterprise-beans and assembly-descriptor sections. Stateless session
 * entries are added for tables, views and custom daos when the platform and options allow session
 * beans. CMP entity entries, with container-transaction entries, are added for tables that have a
 * primary key when entity output is requested. Session and entity entries both go through
 * writeResourceRef, which reads the datasource name from options. That name is defaulted only
 * inside the session-bean branch, so it must run before any session entry is written. Bean names
 * follow javaName plus "Session" or "Entity", and class names use the capitalized javaName.
 */
package com.evdalor.firestorm.codegen.j2ee.codegen;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.common.xmlparser.Document;
import com.evdalor.common.xmlparser.Element;
import com.evdalor.common.xmlparser.XmlParser;
import com.evdalor.common.xmlparser.XmlParserFactory;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Generates the EJB Deployment Descriptor.
 *
 */
public class GenEjbJarDD {
    
    /**
     * Used only to warn when a table is skipped because CMP needs a primary key.
     */
    protected static final Logger logger = Logger.getLogger(GenEjbJarDD.class);


    /**
     * Perform the code generation.
     *
     * @param options the common options + j2ee provider specific options.
     * @param ejbDDFile the file the ejb-jar.xml descriptor will be written to.
     */
    public static void generate(Project project, J2eeProviderOptions options, 
            boolean genEntityBeanDescriptor, File ejbDDFile) throws IOException {
        
        // These package names must match the packages where the session and entity classes are
        // generated, because home, remote and ejb-class text is built from them.
        String ejbPackageName = options.getRootPackageName() + "." + "j2ee.entity";
        String sessionPackageName = options.getRootPackageName() + "." + "j2ee.session";
        
        // Holds the root element name, public id and system id in that order. Both branches
        // replace this initial array.
        String[] docType = new String[3];
        if (options.getEjbVersion() == J2eeProviderOptions.EJB_1_1) {
            docType = new String[] {
                    "ejb-jar",
                    "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN",
                    "http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd"
            };
        } else {
            docType = new String[] {
                    "ejb-jar",
                    "-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 2.0//EN",
                    "http://java.sun.com/dtd/ejb-jar_2_0.dtd"
            };
        }

        XmlParser parser = XmlParserFactory.createUsingJdom();
        // Both top-level sections are created up front and filled by the loops below.
        Document ejbJar = parser.createDocument(docType[0], docType[1], docType[2]);

        // ids that vendor bindings (ibm-ejb-jar-bnd.xmi) refer to
        ejbJar.getRootElement().setAttribute("id", "ejb-jar_ID");

        // <enterprise-beans>
        Element beans = ejbJar.getRootElement().createElement("enterprise-beans");
        
        // <assembly-descriptor>
        Element assembly = ejbJar.getRootElement().createElement("assembly-descriptor");
        String txAttribute = "Required";  // default tx behaviour
        
        // get the tables, views and custom daos from the project as specified by the user
        TableDao[] table = project.getDatabase().getTableList();
        ViewDao[] view = project.getDatabase().getViewList();
        // Table, view and custom lists are read once and iterated by length, with no null checks.
        CustomDao[] custom = project.getDatabase().getCustomList();
        
        // The platform config comes from the target platform name. Its session-bean support gates
        // both the session entries and the session transaction entries below.
        J2eePlatformConfig platform = J2eePlatformCatalog.getPlugin(options.getTargetPlatform());
        
        if (platform.isSupportsSessionBeans() && options.isGenerateSessionBeans()) {
            
            String dsName = options.getDatasourceName();
            // A null name, or one that is blank after trimming (for example "  "), counts as
            // missing.
            if (dsName == null || dsName.trim().length() == 0) {
                LogHelper.getDefaultLogger().info("Warning! No data source name was specified. "
                        + "Defaulting to 'mydatasource'.");
                dsName = "mydatasource";
                // The default is written back into options so that writeResourceRef, and later
                // readers of options, see "mydatasource" and not the missing value.
                options.setDatasourceName(dsName);
            }

            // session beans
            for (int i = 0; i < table.length; i++) {
                // CMP strategy
                if (options.getDaoStrategy() == J2eeProviderOptions.DAO_CMP &&
                        !table[i].hasPrimaryKey()) {
                    // Under the CMP strategy a table without a primary key gets no session entry.
                    // The entity branch below skips such tables too, so the table is absent from
                    // the descriptor.
                    logger.warn("Table '" + table[i].getSqlName() + "' has no primary key and " +
                            "strategy is CMP so nothing will be written to ejb-jar for this table.");
                    continue;
                }
                // <session>
                GenEjbJarDD.genSessionDD(beans, table[i], options, sessionPackageName);
            }
            // The strategy test is part of the loop condition, so views get session entries only
            // under the JDBC strategy. Under any other strategy the loop ends before its first
            // pass.
            for (int i = 0; options.getDaoStrategy() == J2eeProviderOptions.DAO_JDBC && i < view.length; i++) {
                // <session>
                GenEjbJarDD.genSessionDD(beans, view[i], options, sessionPackageName);
            }
            // Custom daos get a session entry under every strategy and need no primary key.
            for (int i = 0; i < custom.length; i++) {
                // <session>
                GenEjbJarDD.genSessionDD(beans, custom[i], options, sessionPackageName);
            }
        }
        
        if (genEntityBeanDescriptor) { 
            
            // entity beans
            for (int i = 0; i < table.length; i++) {
                
                // get the entity name
                String entityName = table[i].getJavaName();
                
                // Tables without a primary key produce neither an entity entry nor any
                // container-transaction entries.
                if (table[i].hasPrimaryKey()) {
                  
                   // This repeats the session-bean condition used above, so a transaction entry is
                   // added only for sessions that were actually declared.
                   if (platform.isSupportsSessionBeans() && options.isGenerateSessionBeans()) {
                       // <container-transaction>
                       Element tx = assembly.createElement("container-transaction");
                       Element method = tx.createElement("method");
                       // This name must equal the session ejb-name written by genSessionDD,
                       // javaName plus "Session".
                       method.createElement("ejb-name").setTextContent(entityName + "Session");
                       // The "*" method name applies the transaction attribute to every method of
                       // the bean.
                       method.createElement("method-name").setTextContent("*");
                       tx.createElement("trans-attribute").setTextContent("Required");
                   }
                   {
                       // <container-transaction>
                       Element tx = assembly.createElement("container-transaction");
                       Element method = tx.createElement("method");
                       method.createElement("ejb-name").setTextContent(entityName + "Entity");
                       method.createElement("method-name").setTextContent("*");
                       tx.createElement("trans-attribute").setTextContent("Required");
                   }

                   // <entity>
                   Element entityXml = beans.createElement("entity");
                   // The id equals the ejb-name. For example, a table with javaName "order" gets
                   // id and ejb-name "orderEntity" and home "<root>.j2ee.entity.OrderEntityHome".
                   entityXml.setAttribute("id", entityName + "Entity");
                   // <ejb-name>
                   entityXml.createElement("ejb-name").setTextContent(entityName + "Entity");
                   // <home>
                   entityXml.createElement("home").setTextContent(ejbPackageName + "." +
                           SourceHelper.capitalize(entityName) + "EntityHome");
                   // <remote>
                   entityXml.createElement("remote").setTextContent(ejbPackageName + "." +
                           SourceHelper.capitalize(entityName) + "Entity");
                   // <ejb-class>
                   entityXml.createElement("ejb-class").setTextContent(ejbPackageName + "." +
                           SourceHelper.capitalize(entityName) + "EntityBean");
                   // <persistence-type>
                   entityXml.createElement("persistence-type").setTextContent("Container");
                   // <prim-key-class>
                   entityXml.createElement("prim-key-class").setTextContent(ejbPackageName + "." +
                           SourceHelper.capitalize(entityName) + "EntityPk");
                   // <reentrant>
                   entityXml.createElement("reentrant").setTextContent("True");

                   // CMP 2.x elements exist only for non-1.1 output. The abstract schema name is
                   // the javaName, which the FROM clause in writeEntityQuery also uses.
                   if (options.getEjbVersion() != J2eeProviderOptions.EJB_1_1) {
                       // <cmp-version>
                       entityXml.createElement("cmp-version").setTextContent("2.x");
                       // <abstract-schema-name>
                       entityXml.createElement("abstract-schema-name").setTextContent(entityName);
                   }

                   // fields, column names are the same as the field names
                   TableDaoColumn[] fieldMeta = table[i].getColumnList();
                   // There is one cmp-field per column, named by the column's Java name.
                   for (int j = 0; j < fieldMeta.length; j++) {
                       
                       // <cmp-field>
                       Element cmpField = entityXml.createElement("cmp-field");
                       Element fieldName = cmpField.createElement("field-name");
                       fieldName.setTextContent(fieldMeta[j].getJavaName());
                       
                   }

                   // The resource reference follows the cmp-fields and precedes any query
                   // elements.
                   writeResourceRef(entityXml, options);

                   TableDaoFinder[] finder = table[i].getFinderList();
                   for (int j = 0; j < finder.length; j++) {

                       TableDaoFinder finderMeta = finder[j];

                       // No query is written for findByPrimaryKey, for EJB 1.1 output, or for a
                       // finder whose query type is 0. Only the remaining finders get an EJB QL
                       // element.
                       if (!finderMeta.getName().equals("findByPrimaryKey") 
                               && options.getEjbVersion() != J2eeProviderOptions.EJB_1_1 && finderMeta.getQueryType() != 0) {
                           
                           // <query>
                           writeEntityQuery(entityXml, table[i], finderMeta);
                           
                       } // if not the normal pk finder

                    }
                 }
            }
        }
        // The file is written even when no session or entity entries were produced.
        parser.write(ejbJar, ejbDDFile);
    }

    /**
     * Adds one stateless, container-managed-transaction session entry for any dao type, with names
     * derived from its javaName.
     */
    protected static void genSessionDD(Element beans, Dao dao, J2eeProviderOptions options, String sessionPackageName) {
        
        // <session>
        Element sessionXml = beans.createElement("session");

        String entityName = dao.getJavaName();
        // The id and ejb-name both use javaName plus "Session", and the transaction entries in
        // generate rely on that name.
        sessionXml.setAttribute("id", entityName + "Session");
        // <ejb-name>
        sessionXml.createElement("ejb-name").setTextContent(entityName + "Session");
        // <home>
        sessionXml.createElement("home").setTextContent(sessionPackageName + "." +
                SourceHelper.capitalize(entityName) + "SessionHome");
        // <remote>
        sessionXml.createElement("remote").setTextContent(sessionPackageName + "." +
                SourceHelper.capitalize(entityName) + "Session");
        // <ejb-class>
        sessionXml.createElement("ejb-class").setTextContent(sessionPackageName + "." +
                SourceHelper.capitalize(entityName) + "SessionBean");
        // <session-type>
        sessionXml.createElement("session-type").setTextContent("Stateless");
        // <transaction-type>
        sessionXml.createElement("transaction-type").setTextContent("Container");

        // Uses the datasource name that generate has already defaulted.
        writeResourceRef(sessionXml, options);

    }

    /**
     * Writes the EJB Resource Reference.
     */
    public static void writeResourceRef(Element root, J2eeProviderOptions options) {
        // <resource-ref>
        Element resourceRef = root.createElement("resource-ref");
        // <description>
        resourceRef.createElement("description").setTextContent("Description goes here");
        // <res-ref-name>
        resourceRef.createElement("res-ref-name").setTextContent(options.getDatasourceName());
        // <res-type>
        resourceRef.createElement("res-type").setTextContent("javax.sql.DataSource");
        // <res-auth>
        resourceRef.createElement("res-auth").setTextContent("Container");
    }

    /**
     * Write EJB Query for entity DD.
     */
    public static void writeEntityQuery(Element entityXml, TableDao dao, TableDaoFinder finder) {

        // <query>
        Element queryXml = entityXml.createElement("query");
        // <description>
        queryXml.createElement("description");
        // <query-method>
        Element queryMethodXml = queryXml.createElement("query-method");
        // <method-name>
        queryMethodXml.createElement("method-name").setTextContent(finder.getName());

        // <method-params>
        Element queryParamsXml = queryMethodXml.createElement("method-params");
        // <method-param>
        DaoField[] parameterList = finder.getParameterList();
        for (int k = 0; k < parameterList.length; k++) {
            DaoField param = parameterList[k];
            String type = param.getJavaType();
            // Any parameter type in java.math is declared as float. For example,
            // java.math.BigDecimal becomes "float". All other types are copied unchanged.
            if (type.startsWith("java.math")) {
                type = "float";
            }
            queryParamsXml.createElement("method-param").setTextContent(type);
        }

        // <ejb-ql>
        StringBuffer ejbQuery = new StringBuffer();
        ejbQuery.append("SELECT OBJECT(o) FROM ");
        ejbQuery.append(dao.getJavaName());
        ejbQuery.append(" AS o");
        // With a finder SQL of null or whitespace only, the query is just "SELECT OBJECT(o) FROM
        // order AS o" for javaName "order". Otherwise the WHERE clause built from the dao and
        // finder is appended.
        if (finder.getSql() != null && finder.getSql().trim().length() > 0) {
            ejbQuery.append(" WHERE ");
            ejbQuery.append(J2eeCodeGenHelper.createEjbQlWhere(dao, finder));
        }
        queryXml.createElement(1, "ejb-ql").setTextContent(ejbQuery.toString());
    }

}
