/*
 * Generates the source of one DaoFactory class in the factory package, with a static create method
 * for each table or view DAO passed in. Each generated method loads the Spring bean definitions
 * from dao-beans.xml on the classpath and returns the matching bean cast to the DAO type.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;

import org.apache.log4j.Logger;

public class SpringSingleFactoryGenerator {

    /** Log4j Logger instance. */
    protected static final Logger logger = Logger.getLogger( SpringTableFactoryGenerator.class );

    public JClass generate( TableDao[] daos, SpringProviderOptions options ) {
        JClass c = SourceFactory.createClass(options.getFactoryPackageName(),"DaoFactory");

        c.addImport( options.getDaoPackageName() + ".*" );
        c.addImport("org.springframework.beans.factory.BeanFactory");
        c.addImport("org.springframework.beans.factory.xml.XmlBeanFactory");
        c.addImport("org.springframework.beans.BeansException");
        c.addImport("org.springframework.core.io.ClassPathResource");
        c.addImport("org.springframework.core.io.FileSystemResource");

        // One method per array element; an empty array gives a class with imports and no methods.
        for ( TableDao dao : daos ) {
            String daoName = DaoNaming.getDaoName(dao);
            // The method returns the DAO type and is named after it; for example a daoName of
            // "CustomerDao" gives createCustomerDao.
            JMethod m = c.createMethod(daoName,"create"+ SourceHelper.capitalize(daoName));
            m.setStatic(true);

            CodeWriter w = m.getCodeWriter();
            // Every call of a generated method builds a new bean factory, so the XML is read again
            // on each call.
            w.writeStatement("BeanFactory bf = new XmlBeanFactory( new ClassPathResource(\"dao-beans.xml\") )");
            // The bean id is the table's Java name plus "Dao"; for example "Customer" looks up
            // "CustomerDao". It must match an id in dao-beans.xml.
            w.writeStatement( "return ("+daoName+") bf.getBean( \"" + dao.getJavaName() + "Dao\" )" );
            w.close();
        }
        
        return c;
    }

}
