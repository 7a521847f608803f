/*
 * Builds a Spring bean-definition XML document with JDOM and writes it to dao-beans.xml in the
 * given resource directory. The document has one root beans element. It holds a pooled DBCP data
 * source filled from the JDBC options, a tx:annotation-driven element bound to a JDBC transaction
 * manager, and one singleton bean for each table, view and custom DAO. Each DAO bean is wired to
 * the data source by id. The beans are linked only by these string ids, so the data source id and
 * every ref that names it must stay identical.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Dao;
import com.evdalor.firestorm.project.dom.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SpringConfigGenerator
{
    //-------------------------------------------------------------------------
    //
    // Ctor
    //
    //-------------------------------------------------------------------------

    public SpringConfigGenerator()
    {
    }

    //-------------------------------------------------------------------------
    //
    // Public Methods
    //
    //-------------------------------------------------------------------------

    public void generateBeanConfig( Project project, SpringProviderOptions options, File resourceDir, FireStormConfig config )
        throws IOException
    {
        // Id that every DAO bean's dataSource property refers to. It must equal the literal id
        // given to the data source bean and the ref on the transaction manager below.
        String datasourceName = "myDataSource";

        // spring namespaces
        Namespace nsBeans   = Namespace.getNamespace( "http://www.springframework.org/schema/beans" );
        // The tx prefix makes the annotation-driven element serialise as tx:annotation-driven. The
        // beans namespace has no prefix, so it becomes the default namespace of the output.
        Namespace nsSpringTx = Namespace.getNamespace( "tx", "http://www.springframework.org/schema/tx" );
        // XML Schema Instance namespace
        Namespace nsXsi = Namespace.getNamespace( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );

        Element root = new Element( "beans", nsBeans );
        // xsi:schemaLocation holds whitespace-separated pairs of namespace and schema location.
        // The embedded newline separates the beans pair from the tx pair.
        root.setAttribute( "schemaLocation", "http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd\n" +
                                             "http://www.springframework.org/schema/tx http://www.springframework.org/schema/tx/spring-tx-2.0.xsd",
                                             nsXsi );
        Element dsBean = new Element( "bean", nsBeans );
        dsBean.setAttribute( "id", "myDataSource" );
        dsBean.setAttribute( "class", "org.apache.commons.dbcp.BasicDataSource" );
        // destroy-method close lets Spring shut down the connection pool when the context closes.
        dsBean.setAttribute( "destroy-method", "close" );

        root.addContent( dsBean );

        String jdbcDriver = options.getJdbcDriver();
        String jdbcURL = options.getJdbcUrl();
        String jdbcUID = options.getJdbcUser();
        String jdbcPWD = options.getJdbcPassword();

        // All four settings are required. The data source bean is already attached to root at this
        // point, but nothing has been written yet, so throwing here produces no file.
        if( jdbcDriver == null || jdbcURL == null || jdbcUID == null || jdbcPWD == null )
            throw new IllegalStateException( "JDBC connection details have not been specified" );

        // driver class name
        Element prop = new Element( "property", nsBeans );
        prop.setAttribute( "name", "driverClassName" );
        prop.setAttribute( "value", jdbcDriver );
        dsBean.addContent( prop );

        // JDBC URL
        prop = new Element( "property", nsBeans );
        prop.setAttribute( "name", "url" );
        prop.setAttribute( "value", jdbcURL );
        dsBean.addContent( prop );

        // username
        prop = new Element( "property", nsBeans );
        prop.setAttribute( "name", "username" );
        prop.setAttribute( "value", jdbcUID );
        dsBean.addContent( prop );

        // PWD
        prop = new Element( "property", nsBeans );
        prop.setAttribute( "name", "password" );
        prop.setAttribute( "value", jdbcPWD );
        dsBean.addContent( prop );

        // Turns on @Transactional handling for the generated DAO implementations, using the bean
        // whose id is txManager.
        Element annotationDriven = new Element( "annotation-driven", nsSpringTx );
        annotationDriven.setAttribute( "transaction-manager", "txManager" );
        root.addContent( annotationDriven );

        Element txManager = new Element( "bean", nsBeans );
        txManager.setAttribute( "id", "txManager" );
        txManager.setAttribute( "class", "org.springframework.jdbc.datasource.DataSourceTransactionManager" );
        Element property = new Element( "property", nsBeans );
        property.setAttribute( "name", "dataSource" );
        property.setAttribute( "ref", "myDataSource" );
        txManager.addContent( property );
        root.addContent( txManager );

        // add beans for each DAO
        List<Dao> daos = new ArrayList<Dao>( Arrays.asList( project.getDatabase().getTableAndViewList() ) );
        daos.addAll( Arrays.asList( project.getDatabase().getCustomList() ) );
        for( Dao table : daos )
        {
            Element daoBean = new Element( "bean", nsBeans );
            // The id is the DAO's Java name plus "Dao", so a Java name of Customer gives id
            // CustomerDao. Two DAOs with the same Java name would give duplicate ids.
            daoBean.setAttribute( "id", table.getJavaName() + "Dao" );
            // The implementation class name is qualified with the configured implementation
            // package.
            daoBean.setAttribute( "class", options.getDaoImplPackageName() + "." + DaoNaming.getDaoImplName( table ) );
            daoBean.setAttribute( "scope", "singleton" );
            root.addContent( daoBean );

            // add the datasource as a property
            prop = new Element( "property", nsBeans );
            prop.setAttribute( "name", "dataSource" );
            prop.setAttribute( "ref", datasourceName );
            daoBean.addContent( prop );
        }

        // mkdirs also creates missing parent directories. If a directory cannot be created, this
        // shows up as an IOException when the stream is opened below.
        if( !resourceDir.exists() )
            resourceDir.mkdirs();

        XMLOutputter o = new XMLOutputter();
        o.setFormat( Format.getPrettyFormat() );

        // translate tree and write output
        File file = new File( resourceDir, "dao-beans.xml" );
        // Any existing dao-beans.xml in the directory is overwritten.
        FileOutputStream os = new FileOutputStream( file );
        o.output( root, os );
        os.close();
    }
}
