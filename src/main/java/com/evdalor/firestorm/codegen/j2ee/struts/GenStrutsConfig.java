/*
 * Adds the Struts configuration for every table and view to a JDOM document: the one supplied, or
 * a new one with a struts-config root. createDocument makes sure the form-beans and
 * action-mappings sections exist, adds the form beans, and then adds the action mappings. The
 * generated names follow the other generators: <Dao>Form, <Dao>SaveAction, <Dao><Crud>Action,
 * <Dao><Finder>Form and <Dao><Finder>Action. Apart from /Welcome, entries are appended without
 * looking for existing ones, so a document that already holds them ends up with a second copy.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.common.BaseXmlGenerator;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

public class GenStrutsConfig extends BaseXmlGenerator
{
    protected Database db;
    protected J2eeProviderOptions options;
    /**
     * May be null when passed in; createDocument replaces null with a fresh document and returns
     * this field.
     */
    Document strutsConfig;

    public GenStrutsConfig( Database db, J2eeProviderOptions options, Document strutsConfig )
    {
        this.db = db;
        this.options = options;
        this.strutsConfig = strutsConfig;
    }

    @Override
    public Document createDocument()
    {
        // if no document supplied, create one
        if( strutsConfig == null ) {
            strutsConfig = new Document();
            
            // create a base element
            Element root = new Element("struts-config");
            strutsConfig.setRootElement(root);
        }
        
        // add a form bean element
        Element formBeans = strutsConfig.getRootElement().getChild("form-beans");
        if( formBeans == null ) {
            formBeans = new Element("form-beans");
            strutsConfig.getRootElement().addContent(formBeans);
        }
    
        // create the form beans
        createFormBeans( formBeans, db.getTableList() );
        // Views go through the same bean creation as tables, so each view also gets a <View>Form
        // bean and beans for its eligible finders.
        createFormBeans( formBeans, db.getViewList() );
        
        // get/create the action mapping section
        Element actionMappings = strutsConfig.getRootElement().getChild("action-mappings");
        if (actionMappings == null) {
            actionMappings = new Element("action-mappings");
            strutsConfig.getRootElement().addContent(actionMappings);
        }

        // create the action mappings
        createActionMappings( actionMappings );

        return strutsConfig;
    }

    /**
     * Adds one form bean per table, named by its Java name with type
     * <root>.struts.forms.<Name>Form, followed by one bean per finder that passes the query-type
     * filter.
     */
    protected void createFormBeans(Element formBeans, TableDao[] table)
    {
        for (int i = 0; i < table.length; i++) {
            // add the primary dao
            Element formBean = new Element("form-bean");
            formBean.setAttribute("name", table[i].getJavaName());
            formBean.setAttribute("type", options.getRootPackageName() + ".struts.forms." + table[i].getJavaName() + "Form" );
            formBeans.addContent( formBean );

            // iterate through each finder
            TableDaoFinder[] finder = table[i].getFinderList();
            for (int j = 0; j < finder.length; j++) {
                // Finders with query type 0 are skipped unless the DAO strategy is DAO_JDBC.
                // createFinderActionMappings applies the same test, so a finder gets either both
                // its form bean and its mappings or neither.
                if (finder[j].getQueryType() == 0 && options.getDaoStrategy() != J2eeProviderOptions.DAO_JDBC) continue;
                // create the name
                String name = table[i].getJavaName() + SourceHelper.capitalize(finder[j].getName());
                
                Element finderBean = new Element("form-bean");
                finderBean.setAttribute("name", name);
                finderBean.setAttribute("type", options.getRootPackageName() + ".struts.forms." + name + "Form");
                formBeans.addContent(finderBean);
            }
        }
    }

    protected void createActionMappings(Element actionMappings)
    {
        // look for an existing welcome action
        Element actionWelcome = null;
        // Scans every action for the path /Welcome; if several match, the last one found is used.
        Iterator iter = actionMappings.getChildren("action").iterator();
        while( iter.hasNext() ) {
            Element action = (Element) iter.next();
            if( action.getAttribute("path") != null ) {
                if( action.getAttribute("path").getValue().equals("/Welcome") ) {
                    actionWelcome = action;
                }
            }
        }

        if( actionWelcome == null ) {
            // add the welcome screen
            actionWelcome = new Element("action");
            actionWelcome.setAttribute("path", "/Welcome");
            actionWelcome.setAttribute("type", "org.apache.struts.actions.ForwardAction");
            actionMappings.addContent(actionWelcome);
        }
            
        // force the correct welcome page parameter
        actionWelcome.setAttribute("parameter", ".index");

        TableDao[] table = db.getTableList();
        for (int i = 0; i < table.length; i++) {
            createTableActionMappings(actionMappings, table[i]);
        }

        ViewDao[] view = db.getViewList();
        for (int i = 0; i < view.length; i++) {
            createTableActionMappings(actionMappings, view[i]);
        }
    }

    protected void createTableActionMappings(Element actionMappings, TableDao table)
    {
        // Example: Customer gives ".customer". The index, edit and view layout names below are all
        // built from this prefix.
        String layoutPrefix = "." + SourceHelper.decapitalize(table.getJavaName());
        
        // add the main action
        Element action = new Element("action");
        action.setAttribute("path", "/" + table.getJavaName() );
        // A ForwardAction simply forwards to its parameter, so /Customer shows .customer.index.
        action.setAttribute("parameter", "." + SourceHelper.decapitalize(table.getJavaName()) + ".index" );
        action.setAttribute("type", "org.apache.struts.actions.ForwardAction");
        action.setAttribute("validate", "false");
        actionMappings.addContent( action );

        // forms for tables only, not views
        if (!(table instanceof ViewDao)) {
            // the insert action
            createCrudActionMapping(table, layoutPrefix, actionMappings, "insert");

            // actions only for tables with primary key fields
            if( table.hasPrimaryKey() ) {
                createCrudActionMapping(table, layoutPrefix, actionMappings, "update");
                createCrudActionMapping(table, layoutPrefix, actionMappings, "delete");
            }

            // the save action
            Element actionSave = new Element("action");
            actionSave.setAttribute("path", "/" + table.getJavaName() + "Save");
            // Binds the form bean registered under the table's Java name, the <Table>Form bean
            // from createFormBeans, which the generated SaveAction casts to.
            actionSave.setAttribute("name", table.getJavaName());

            // the save action class
            actionSave.setAttribute("type", options.getRootPackageName() + ".struts.actions." + table.getJavaName() + "SaveAction");

            // Failure forwards and the input both lead back to the edit layout, while success
            // returns to the table's index layout.
            actionSave.setAttribute("input", layoutPrefix + ".edit");

            Element fwdSuccess = new Element("forward");
            fwdSuccess.setAttribute("name", "success");
            fwdSuccess.setAttribute("path", layoutPrefix + ".index");
            actionSave.addContent(fwdSuccess);

            Element fwdFailure = new Element("forward");
            fwdFailure.setAttribute("name", "failure");
            fwdFailure.setAttribute("path", layoutPrefix + ".edit");
            actionSave.addContent(fwdFailure);

            actionMappings.addContent(actionSave);
        }

        // finder stuff for all tables/views
        createFinderActionMappings( actionMappings, table, table.getFinderList() );
    }

    /**
     * Example: Customer with "update" gives the path /CustomerUpdate, the type
     * <root>.struts.actions.CustomerUpdateAction and a success forward to .customer.edit. The same
     * element is built for insert, update and delete.
     */
    protected void createCrudActionMapping(TableDao table, String layoutPrefix, Element actionMappings, String crudMethod)
    {
        Element actionInsert = new Element("action");
        actionInsert.setAttribute("path", "/" + table.getJavaName() + SourceHelper.capitalize(crudMethod));
        actionInsert.setAttribute("name", table.getJavaName());
        actionInsert.setAttribute("validate", "false");

        // the action class for this crud method
        actionInsert.setAttribute("type", options.getRootPackageName() + ".struts.actions." + table.getJavaName() + SourceHelper.capitalize(crudMethod) + "Action");

        Element fwdSuccess = new Element("forward");
        fwdSuccess.setAttribute("name", "success");
        fwdSuccess.setAttribute("path", layoutPrefix + ".edit");
        actionInsert.addContent(fwdSuccess);

        actionMappings.addContent(actionInsert);
    }

    protected void createFinderActionMappings( Element actionMappings, TableDao dao, TableDaoFinder finder[] )
    {
        for( int i=0; i<finder.length; i++ )
        {
            if (finder[i].getQueryType() == 0 && options.getDaoStrategy() != J2eeProviderOptions.DAO_JDBC) continue;
            // layout
            String layoutPrefix = "." + SourceHelper.decapitalize(dao.getJavaName()) + "." + finder[i].getName();
            String fqDaoFinderName = dao.getJavaName() + SourceHelper.capitalize(finder[i].getName());

            // forward to enter the search criteria
            Element action = new Element("action");
            action.setAttribute("path", "/" + fqDaoFinderName);
            // This first action has a forward attribute instead of a type, so Struts goes straight
            // to the criteria form layout without running any action class.
            action.setAttribute("forward", layoutPrefix + ".form");
            actionMappings.addContent( action );

            // handle the fire of an action
            action = new Element("action");
            // The results action binds the finder's own form bean, named the same as the path
            // stem, and runs the generated finder action.
            action.setAttribute("path", "/" + fqDaoFinderName + "Results");
            action.setAttribute("name", fqDaoFinderName);
            action.setAttribute("validate", "false");

            // the finder action class
            action.setAttribute("type", options.getRootPackageName() + ".struts.actions." + fqDaoFinderName + "Action");
            actionMappings.addContent( action );

            // forward to the view and update screens if we have a primary key finder
            if( finder[i].isPrimaryKeyFinder() )
            {
                // These forward names match the crudMethod values the generated primary-key finder
                // action forwards on, with "view" as its default. Any other crudMethod finds no
                // forward here.
                action.addContent( new Element("forward").setAttribute("name", "view").setAttribute("path", "." + SourceHelper.decapitalize(dao.getJavaName()) + ".view") );
                action.addContent( new Element("forward").setAttribute("name", "update").setAttribute("path", "." + SourceHelper.decapitalize(dao.getJavaName()) + ".edit") );
            }
            else // forward results into the success screen
            {
                Element fwdSuccess = new Element("forward");
                fwdSuccess.setAttribute("name", "success");
                fwdSuccess.setAttribute("path", layoutPrefix + ".results");
                action.addContent( fwdSuccess );
            }

            // forwarding on fail
            Element fwdFailure = new Element("forward");
            fwdFailure.setAttribute("name", "failure");
            fwdFailure.setAttribute("path", layoutPrefix + ".form");
            action.addContent(fwdFailure);
        }
    }
}
