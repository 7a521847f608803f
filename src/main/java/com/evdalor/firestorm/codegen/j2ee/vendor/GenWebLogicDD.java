/*
 * Produces the EJB layer's vendor deployment descriptors in a conf folder under the output
 * location: weblogic-ejb-jar.xml always, and weblogic-cmp-rdbms-jar.xml when entity beans are
 * used. generate maps the target platform text to a server level and picks the DTD doctype triples
 * for both files from that level. It then passes the level and doctypes to the two writers. Both
 * writers walk the same table list and skip tables without a primary key, so each BeanEntity named
 * in one file has its CMP mapping under the same ejb-name in the other. Session entries for
 * tables, views and custom DAOs all come from one shared helper.
 */
package com.evdalor.firestorm.codegen.j2ee.vendor;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.common.xmlparser.Document;
import com.evdalor.common.xmlparser.Element;
import com.evdalor.common.xmlparser.XmlParser;
import com.evdalor.common.xmlparser.XmlParserFactory;
import com.evdalor.firestorm.api.database.DbVendorPlugin;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.CustomDao;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.io.File;
import java.io.IOException;

public class GenWebLogicDD implements GenVendorSpecificDD {

    /**
     * Server level codes; generate picks one of WLS_6_1, WLS_7_0 and WLS_8_1, and the writers
     * branch on WLS_6_1 alone.
     */
    public static final int WLS_5_1 = 1;
    public static final int WLS_6_0 = 2;
    public static final int WLS_6_1 = 3;
    public static final int WLS_7_0 = 4;
    public static final int WLS_8_1 = 5;

    /**
     * Persistence type identifier written into both the persistence-type and persistence-use
     * entries of each entity bean, tying them to the same CMP storage.
     */
    protected static final String DEFAULT_PERSISTENCE_IDENTIFIER = "WebLogic_CMP_RDBMS";

    public GenWebLogicDD() {
    }

    @Override
    public void generate(Project project,
                         J2eeProviderOptions options,
                         DbVendorPlugin vendor) throws IOException {
        // WLS_8_1 is the fallback when the platform text names none of the checked versions. The
        // checks run newest first: "server 7.0" has "7.0" at index 7 and gives WLS_7_0, and
        // "server 6.1" matches "6." and gives WLS_6_1.
        int wlVersion = WLS_8_1;
        String platform = options.getTargetPlatform();
        if (platform.indexOf("8.1") > 0) {
            wlVersion = WLS_8_1;
        }
        else if (platform.indexOf("7.0") > 0) {
            wlVersion = WLS_7_0;
        }
        else if (platform.indexOf("6.") > 0) {
            wlVersion = WLS_6_1;
        }

        // Each doctype array holds the root element name, the public identifier and the system
        // identifier, in the order createDocument takes them as docType[0], docType[1] and
        // docType[2].
        String[] wlEjbJarDocType = null;
        String[] wlRdbmsJarDocType = null;
        switch (wlVersion) {
            case WLS_7_0:
                wlRdbmsJarDocType = new String[] {
                    "weblogic-rdbms-jar",
                    "-//BEA Systems, Inc.//DTD WebLogic 7.0.0 EJB RDBMS Persistence//EN",
                    "http://www.bea.com/servers/wls700/dtd/weblogic-rdbms20-persistence-700.dtd"
                };
                wlEjbJarDocType = new String[] {
                    "weblogic-ejb-jar",
                    "-//BEA Systems, Inc.//DTD WebLogic 7.0.0 EJB//EN",
                    "http://www.bea.com/servers/wls700/dtd/weblogic-ejb-jar.dtd"
                };
                break;
            case WLS_8_1:
                wlRdbmsJarDocType = new String[] {
                    "weblogic-rdbms-jar",
                    "-//BEA Systems, Inc.//DTD WebLogic 8.1.0 EJB RDBMS Persistence//EN",
                    "http://www.bea.com/servers/wls810/dtd/weblogic-rdbms20-persistence-810.dtd"
                };
                wlEjbJarDocType = new String[] {
                    "weblogic-ejb-jar",
                    "-//BEA Systems, Inc.//DTD WebLogic 8.1.0 EJB//EN",
                    "http://www.bea.com/servers/wls810/dtd/weblogic-ejb-jar.dtd"
                };
                break;
            case WLS_6_1:
            case WLS_6_0:
            default:
                // Only on 6.x does the EJB version change the CMP descriptor: EJB 2.0 selects the
                // rdbms20 persistence DTD and anything else selects the EJB 1.1 one, while 7.0 and
                // 8.1 always use rdbms20.
                if (options.getEjbVersion() == J2eeProviderOptions.EJB_2_0) {
                    wlRdbmsJarDocType = new String[] {
                        "weblogic-rdbms-jar",
                        "-//BEA Systems, Inc.//DTD WebLogic 6.0.0 EJB RDBMS Persistence//EN",
                        "http://www.bea.com/servers/wls600/dtd/weblogic-rdbms20-persistence-600.dtd"
                    };
                } else {
                    wlRdbmsJarDocType = new String[] {
                        "weblogic-rdbms-jar",
                        "-//BEA Systems, Inc.//DTD WebLogic 6.0.0 EJB 1.1 RDBMS Persistence//EN",
                        "http://www.bea.com/servers/wls600/dtd/weblogic-rdbms11-persistence-600.dtd"
                    };
                }
                wlEjbJarDocType = new String[] {
                    "weblogic-ejb-jar",
                    "-//BEA Systems, Inc.//DTD WebLogic 6.0.0 EJB//EN",
                    "http://www.bea.com/servers/wls600/dtd/weblogic-ejb-jar.dtd"
                };
                break;
        }

        // The CMP file is written only when entity beans are generated, since it maps nothing but
        // entity beans.
        File root = new File(options.getOutputFile(), "conf");
        generateWebLogicEjbJarDD(root, project, options, wlVersion, wlEjbJarDocType);
        if (options.isUsingEntityBeans()) {
            generateWebLogicCmpJarDD(root, project, options, wlVersion, wlRdbmsJarDocType);
        }
    }


    /**
     * Builds the whole document in memory, adding tables, then views, then custom DAOs, and writes
     * it once as weblogic-ejb-jar.xml at the end.
     */
    protected void generateWebLogicEjbJarDD(File root,
                                            Project project,
                                            J2eeProviderOptions options,
                                            int wlVersion,
                                            String[] docType) throws IOException {
        XmlParser parser = XmlParserFactory.createUsingJdom();

        Document wlEjbJar = parser.createDocument(docType[0], docType[1], docType[2]);

        TableDao[] table = project.getDatabase().getTableList();
        int tableCount = table.length;
        for (int count = 0; count < tableCount; count++) {
            String beanName = table[count].getJavaName();
            // EJB 1.1 is tagged 5.1.0 and every other EJB version 6.0; the value depends only on
            // the options, not on the table.
            String wlPersistenceVersion = (options.getEjbVersion() == J2eeProviderOptions.EJB_1_1) ? "5.1.0" : "6.0";

            // Tables without a primary key get no entry at all, neither entity nor session; the
            // CMP writer applies the same skip so both files list the same entities.
            if (table[count].hasPrimaryKey()) {
                if (options.isUsingEntityBeans()) {
                    // Entity Bean stuff
                    Element wlEntBean = wlEjbJar.getRootElement().createElement("weblogic-enterprise-bean");
                    wlEntBean.createElement("ejb-name", beanName + "Entity");
                    // entity descriptor
                    Element entDescriptor = wlEntBean.createElement("entity-descriptor");
                    Element persistence = entDescriptor.createElement("persistence");
                    // For 6.1 the storage file is declared under persistence-type, and
                    // persistence-use refers to it only by identifier and version; other levels
                    // put type-storage straight under persistence-use. Both point at the file
                    // generateWebLogicCmpJarDD writes.
                    if (wlVersion == WLS_6_1) {
                        Element persistenceType = persistence.createElement("persistence-type");
                        persistenceType.createElement("type-identifier", DEFAULT_PERSISTENCE_IDENTIFIER);
                        persistenceType.createElement("type-version", wlPersistenceVersion);
                        persistenceType.createElement("type-storage", "META-INF/weblogic-cmp-rdbms-jar.xml");
                    }
                    Element persistenceUse = persistence.createElement("persistence-use");
                    persistenceUse.createElement("type-identifier", DEFAULT_PERSISTENCE_IDENTIFIER);
                    persistenceUse.createElement("type-version", wlPersistenceVersion);
                    if (wlVersion != WLS_6_1) {
                        persistenceUse.createElement("type-storage", "META-INF/weblogic-cmp-rdbms-jar.xml");
                    }

                    // The JNDI name is "ejb/" plus the ejb-name; for example, table Java name
                    // Customer gives ejb-name CustomerEntity and JNDI name ejb/CustomerEntity.
                    wlEntBean.createElement("jndi-name", "ejb/" + beanName + "Entity");
                }
                // Session bean stuff: stateless session
                genSessionXml(wlEjbJar, beanName);
            }
        }

        ViewDao[] view = project.getDatabase().getViewList();
        // The strategy test sits in the loop condition, so when the DAO strategy is not DAO_JDBC
        // no view gets a session entry.
        for (int i = 0; options.getDaoStrategy() == J2eeProviderOptions.DAO_JDBC && i < view.length; i++) {
            genSessionXml(wlEjbJar, view[i].getJavaName());
        }

        CustomDao[] custom = project.getDatabase().getCustomList();
        // Custom DAOs get a session entry whatever the DAO strategy, and with no primary key
        // check.
        for (int i = 0; i < custom.length; i++) {
            genSessionXml(wlEjbJar, custom[i].getJavaName());
        }

        parser.write(wlEjbJar, new File(root, "weblogic-ejb-jar.xml"));
    }

    /**
     * Appends one stateless session entry to the root element, so calling it twice with one name
     * yields two entries with the same ejb-name. Names follow the entity pattern with a Session
     * suffix: Customer gives CustomerSession bound at ejb/CustomerSession, with a free pool capped
     * at 20 beans.
     */
    protected void genSessionXml(Document wlEjbJar, String beanName) {
        Element wlSessBean = wlEjbJar.getRootElement().createElement("weblogic-enterprise-bean");
        wlSessBean.createElement("ejb-name", beanName + "Session");
        Element sessDescriptor = wlSessBean.createElement("stateless-session-descriptor");
        Element pool = sessDescriptor.createElement("pool");
        pool.createElement("max-beans-in-free-pool", "20");
        wlSessBean.createElement("jndi-name", "ejb/" + beanName + "Session");
    }

    /**
     * Writes weblogic-cmp-rdbms-jar.xml with one bean per keyed table. Each bean carries the data
     * source name from the options, its table and column map, and, under EJB 1.1, its finders.
     */
    protected void generateWebLogicCmpJarDD(File root,
                                            Project project,
                                            J2eeProviderOptions options,
                                            int wlVersion,
                                            String[] docType) throws IOException {
        XmlParser parser = XmlParserFactory.createUsingJdom();
        Document wlRdbmsJar = parser.createDocument(docType[0], docType[1], docType[2]);

        TableDao[] table = project.getDatabase().getTableList();
        int tableCount = table.length;
        for (int count = 0; count < tableCount; count++) {
            String beanName = table[count].getJavaName();
            if (!table[count].hasPrimaryKey()) {
                continue;
            }

            // This ejb-name must equal the one in weblogic-ejb-jar.xml, which is why both use the
            // BeanEntity suffix.
            Element wlRdbmsBean = wlRdbmsJar.getRootElement().createElement("weblogic-rdbms-bean");
            wlRdbmsBean.createElement("ejb-name", beanName + "Entity");
            wlRdbmsBean.createElement("data-source-name", options.getDatasourceName());

            generateTableMap(wlRdbmsBean, table[count], wlVersion);
            TableDaoFinder[] finders = table[count].getFinderList();
            // Under EJB 1.1 every finder gets its own finder element. findByPrimaryKey takes the
            // primary key class as its single parameter, built from the root package, then
            // j2ee.entity, then the capitalized bean name with an EntityPk suffix.
            if (options.getEjbVersion() == J2eeProviderOptions.EJB_1_1) {
                for (int i=0; i<finders.length; i++) {
                    Element finder = wlRdbmsBean.createElement("finder");
                    if (finders[i].getName().equals("findByPrimaryKey")) {
                        finder.createElement("finder-name","findByPrimaryKey");

                        // Create the primary key class name + path
                        String primKeyName = options.getRootPackageName() + "." + "j2ee.entity" + "." +
                                   SourceHelper.capitalize(beanName) + "EntityPk";
                        finder.createElement("finder-param",primKeyName );
                    }
                    else {
                        generateEjb11EntityFinder(finder,table[count],finders[i]);
                    }
                }
            }
            else {
                for (int i = 0; i < finders.length; i++) {
                    if (finders[i].getSql() != null &&
                        finders[i].getSql().length() > 0) {
                        // TODO: implement this
                    }
                }
            }
        }

        parser.write(wlRdbmsJar, new File(root, "weblogic-cmp-rdbms-jar.xml"));
    }

    /**
     * Column mapping for one bean: a table-name entry followed by one field-map per column, in
     * column-list order. Each field-map pairs the column's Java name as cmp-field with its SQL
     * name as dbms-column.
     */
    protected void generateTableMap(Element elRoot, TableDao dao, int wlVersion) {
        Element tableMap = null;
        if (wlVersion == WLS_6_1) {
            // 6.1 puts the mapping directly on the bean element
            tableMap = elRoot;
        } else {
            tableMap = elRoot.createElement("table-map");
        }
        tableMap.createElement("table-name", dao.getSqlName());

        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++) {
            Element fieldMap = tableMap.createElement("field-map");
            fieldMap.createElement("cmp-field", col[i].getJavaName());
            fieldMap.createElement("dbms-column", col[i].getSqlName());
        }
    }

    /**
     * Fills a finder element with the finder name, one finder-param per parameter holding its Java
     * type, and a prefix-notation query that ANDs one equality test per parameter, where $k stands
     * for the k-th parameter. With no parameters, neither params nor a query are added.
     */
    public void generateEjb11EntityFinder(Element entity, TableDao dao, TableDaoFinder finder) {
        entity.createElement("finder-name",finder.getName());

        DaoField[] parameterList = finder.getParameterList();
        if (parameterList.length > 0) {
            StringBuffer ejbQuery = new StringBuffer();
            for (int k = 0; k < parameterList.length; k++) {
                DaoField param = parameterList[k];
                entity.createElement("finder-param").setTextContent(param.getJavaType());
                LogHelper.getDefaultLogger().info("name "+param.getJavaName());
                // From the second parameter on, the query so far is wrapped in a new "(& " group
                // that is closed after the new test. So parameters a, b, c give (= a $0), then (&
                // (= a $0) (= b $1)), then (& (& (= a $0) (= b $1)) (= c $2)).
                if (k > 0) {
                    ejbQuery.insert(0, "(& ").append(" ");
                }
                ejbQuery.append("(= ");
                ejbQuery.append(param.getJavaName());
                ejbQuery.append(" $" + k + ")");
                if (k > 0) {
                    ejbQuery.append(")");
                }
            }
            Element elQuery = entity.createElement(1,"finder-query");
            elQuery.setTextContent(ejbQuery.toString());
        }

    }
}
