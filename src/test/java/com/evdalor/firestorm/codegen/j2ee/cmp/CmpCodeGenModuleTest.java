/*
 * Tests the CMP code generator and the descriptor generators it uses, calling them directly
 * instead of through the command line. setUp calls CodeGenInit.init, loads the example project
 * into a model the tests can change, and points the options at the CMP strategy, a platform, the
 * com.shop package and the temporary folder. Tests then edit the model or register an extra
 * platform before generating, and read the results back from that folder.
 */
package com.evdalor.firestorm.codegen.j2ee.cmp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenInit;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.codegen.j2ee.codegen.GenEjbJarDD;
import com.evdalor.firestorm.codegen.j2ee.vendor.GenWebLogicDD;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.config.dom.J2eePlatformCatalog;
import com.evdalor.firestorm.config.dom.J2eePlatformConfig;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.SqlParameter;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.parser.xml4j.ProjectParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmpCodeGenModuleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Project project;
    private J2eeProviderOptions options = new J2eeProviderOptions();

    @Before
    public void setUp() throws Exception {
        CodeGenInit.init();
        project = ProjectParser.loadProject(new File("examples/shop.xml"));
        options.setDaoStrategy(J2eeProviderOptions.DAO_CMP);
        options.setTargetPlatform("BEA WebLogic 8.1");
        options.setRootPackageName("com.shop");
        options.setOutputFile(tmp.getRoot());
    }

    @Test
    public void keyedTablesOnlyAndFindersWithAWhereClauseOnly() throws Exception {
        // With order_line's key removed, no entity bean and no CMP DAO may be written for it.
        project.getDatabase().getTable("order_line").setPrimaryKey(null);
        // A listener that ignores every event, since only the written files are checked.
        new CmpCodeGenModule().generate(new FireStormConfig(), project, options, new ProgressListener() {
            public void message(String message) {
            }

            public void progress(int i, int total) {
            }

            public void reset() {
            }

            public void complete() {
            }

            public void failed(String message) {
            }
        });
        assertFalse(new File(tmp.getRoot(), "src/com/shop/j2ee/entity/OrderLineEntity.java").exists());
        assertFalse(new File(tmp.getRoot(), "src/com/shop/ejb/OrderLineDaoImpl.java").exists());

        // the session beans call findByPrimaryKey(columns), which exists once the finder is in the model
        assertNotNull(project.getDatabase().getTable("product").getFinder("findByPrimaryKey"));
        String dao = read("src/com/shop/dao/ProductDao.java");
        assertTrue(dao.contains("public Product findByPrimaryKey(String code) throws ProductDaoException;"));
        // complete SQL statements have no EJB-QL form; dynamic SQL is JDBC only
        assertFalse(dao.contains("findCheaperThan"));
        assertFalse(dao.contains("findByDynamic"));
        String home = read("src/com/shop/j2ee/entity/ProductEntityHome.java");
        assertFalse(home.contains("findMostExpensive"));
        // The home's key finder takes the generated Pk class, not the bare key column.
        assertTrue(home.contains("public ProductEntity findByPrimaryKey(ProductEntityPk pk)"));
        // The DAO wraps the single key column in a new Pk and turns the found entity into a DTO.
        assertTrue(read("src/com/shop/ejb/ProductDaoImpl.java")
            .contains("return toDto( getHome().findByPrimaryKey( new ProductEntityPk( code ) ) );"));
    }

    @Test
    public void ejb11BeanHasPublicCmpFieldsInsteadOfAbstractAccessors() {
        J2eePlatformCatalog.register(new J2eePlatformConfig("EJB 1.1 server", 1, 2, "", true, true, null));
        // The platform is registered in the catalog before the options select it by name.
        // generateEntityBean then returns the bean source, which is checked as text.
        options.setTargetPlatform("EJB 1.1 server");
        TableDao customer = project.getDatabase().getTable("customer");
        String bean = new CmpCodeGenModule().generateEntityBean(customer, options).toString();
        assertTrue(bean.contains("public class CustomerEntityBean implements EntityBean"));
        assertTrue(bean.contains("public String name;"));
        assertTrue(bean.contains("return name;"));
    }

    @Test
    public void sessionBeansReferToTheDefaultDataSourceWhenNoneIsGiven() throws Exception {
        File file = tmp.newFile("ejb-jar.xml");
        // Writes ejb-jar straight into one file. With no data source set, the resource reference
        // must carry the default name instead of an empty element.
        GenEjbJarDD.generate(project, options, true, file);
        String ejbJar = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertFalse(ejbJar.contains("<res-ref-name />"));
        assertTrue(ejbJar.contains("<res-ref-name>mydatasource</res-ref-name>"));
    }

    @Test
    public void webLogicEjb11FinderTakesEveryParameter() throws Exception {
        J2eePlatformCatalog.register(new J2eePlatformConfig("EJB 1.1 server", 1, 2, "", true, true, null));
        options.setTargetPlatform("EJB 1.1 server");
        TableDao line = project.getDatabase().getTable("order_line");
        // Adds line_no as a second finder parameter, so the query must use $0 and $1 and list two
        // finder-param types.
        line.getFinder("findByOrder").addParameter(new SqlParameter(line.getColumn("line_no")));
        // The vendor descriptor is written under conf in the output folder, which is created here
        // first.
        new File(tmp.getRoot(), "conf").mkdirs();
        new GenWebLogicDD().generate(project, options, null);
        String rdbms = read("conf/weblogic-cmp-rdbms-jar.xml");
        assertTrue(rdbms.contains("<finder-param>long</finder-param>") && rdbms.contains("<finder-param>int</finder-param>"));
        // Conditions are joined with & in prefix form, with parameters numbered from $0 in finder
        // order.
        assertTrue(rdbms.contains("<finder-query><![CDATA[(& (= orderNo $0) (= lineNo $1))]]></finder-query>"));
    }

    private String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), "UTF-8");
    }
}
