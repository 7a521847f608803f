/*
 * Adds Tiles page definitions to an already-parsed tiles-defs document and returns that same
 * document. createDocument appends a .mainLayout base definition that supplies the nav page, plus
 * an .index page, and then calls createDaoDefs for every table and view. createDaoDefs adds index
 * and view pages, adds an edit page only when the DAO has a primary key, and hands each finder to
 * createFinderDefs for a form page and a results page. Each page definition extends .mainLayout
 * and sets only title and body. The constructor's document is changed in place, so a second
 * createDocument call appends a second set of definitions.
 */
package com.evdalor.firestorm.codegen.j2ee.struts;

import com.evdalor.firestorm.codegen.common.BaseXmlGenerator;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.firestorm.project.dom.ViewDao;
import com.evdalor.jingo.source.helper.SourceHelper;

import org.jdom.Document;
import org.jdom.Element;

//---------------------------------------------------------------------------
// Generates the tiles-defs.xml file
//
// The nested put tags map directly to JSP tags in the page.
//---------------------------------------------------------------------------

public class GenTilesDef extends BaseXmlGenerator
{
    protected Project project;
    /**
     * The template document, already parsed by the caller, to which every generated definition is
     * appended.
     */
    protected Document tilesDefs;

    public GenTilesDef(Project project, Document tilesDefs)
    {
        this.project = project;
        this.tilesDefs = tilesDefs;
    }

    //---------------------------------------------------------------------------
    // create the document
    //---------------------------------------------------------------------------
    public Document createDocument()
    {
        try
        {
            // New definitions go after whatever the template's root already holds.
            Element root = tilesDefs.getRootElement();
            // generate main layout with nav
            Element rootDef = new Element("definition");
            rootDef.setAttribute(
                "name", ".mainLayout");
            rootDef.setAttribute(
                "path", "/layouts/mainLayout.jsp");

            rootDef.addContent(
                    new Element("put")
                        .setAttribute("name", "nav")
                        .setAttribute("value", "/pages/Nav.jsp"));
            root.addContent(rootDef);

            // generate index
            Element index = new Element("definition");
            index.setAttribute("name", ".index");
            index.setAttribute("extends", ".mainLayout");
            index.addContent(
                    new Element("put")
                        .setAttribute("name", "title")
                        .setAttribute("value", "Index"));
            index.addContent(
                    new Element("put")
                        .setAttribute("name", "body")
                        .setAttribute("value", "/pages/Welcome.jsp"));
            root.addContent(index);

            // write all daos (tables)
            TableDao[] table = project.getDatabase().getTableList();
            for (int i = 0; i < table.length; i++)
            {
                createDaoDefs(root, table[i]);
            }

            // write all daos (views)
            ViewDao[] view = project.getDatabase().getViewList();
            for (int i = 0; i < view.length; i++)
            {
                // A ViewDao goes through the same table path, so views get index, view and finder
                // pages too.
                createDaoDefs(root, view[i]);
            }

            return tilesDefs;

        } catch (Exception e) {
            throw new RuntimeException("Failed to write tiles-defs.xml", e);
        }
    }

    protected void createDaoDefs(Element root, TableDao dao)
    {
        // For a DAO whose Java name is OrderItem and whose decapitalized name is orderItem, this
        // produces .orderItem.index with body /OrderItem.jsp and .orderItem.view with body
        // /OrderItemView.jsp. Definition names use the decapitalized form, while JSP paths keep
        // the Java name as it is.
        String daoName = SourceHelper.decapitalize(dao.getJavaName());

        Element daoHome = new Element("definition");
        daoHome.setAttribute("name", "." + daoName + ".index");
        daoHome.setAttribute("extends", ".mainLayout");
        daoHome.addContent(
                new Element("put")
                    .setAttribute("name", "title")
                    .setAttribute("value", dao.getJavaName()));
        daoHome.addContent(
                new Element("put")
                    .setAttribute("name", "body")
                    .setAttribute("value", "/" + dao.getJavaName() + ".jsp"));
        root.addContent(daoHome);

        Element daoDetail = new Element("definition");
        daoDetail.setAttribute("name", "." + daoName + ".view");
        daoDetail.setAttribute("extends", ".mainLayout");
        daoDetail.addContent(
                new Element("put")
                    .setAttribute("name", "title")
                    .setAttribute("value", dao.getJavaName()));
        daoDetail.addContent(
                new Element("put")
                    .setAttribute("name", "body")
                    .setAttribute("value", "/" + dao.getJavaName() + "View.jsp"));
        root.addContent(daoDetail);

        // An edit page is defined only for a DAO with a primary key, and this check applies to
        // views as well as tables.
        if (dao.hasPrimaryKey())
        {
            // Reassigning daoDetail does not affect the view definition, which was already added
            // to root at the line above.
            daoDetail = new Element("definition");
            daoDetail.setAttribute("name", "." + daoName + ".edit");
            daoDetail.setAttribute("extends", ".mainLayout");
            daoDetail.addContent(
                    new Element("put")
                        .setAttribute("name", "title")
                        .setAttribute("value", dao.getJavaName()));
            daoDetail.addContent(
                    new Element("put")
                        .setAttribute("name", "body")
                        .setAttribute("value", "/" + dao.getJavaName() + "Edit.jsp"));
            root.addContent(daoDetail);
        }

        TableDaoFinder[] finder = dao.getFinderList();
        for (int i = 0; i < finder.length; i++)
        {
            createFinderDefs(root, dao, finder[i]);
        }
    }

    protected void createFinderDefs(
            Element root,
            TableDao dao,
            TableDaoFinder finder)
    {
        String daoName = SourceHelper.decapitalize(dao.getJavaName());
        // For DAO Order and finder byCustomer this is Order plus the capitalized finder name, so
        // the form body becomes /OrderByCustomer.jsp under the definition .order.byCustomer.form.
        String fqDaoFinderName = dao.getJavaName()
            + SourceHelper.capitalize(finder.getName());

        // form page
        Element daoFinderForm = new Element("definition");
        daoFinderForm.setAttribute(
            "name", "." + daoName + "." + finder.getName() + ".form");
        daoFinderForm.setAttribute("extends", ".mainLayout");
        daoFinderForm.addContent(
                new Element("put")
                    .setAttribute("name", "title")
                    .setAttribute("value", dao.getJavaName() + " " + finder.getName()));
        daoFinderForm.addContent(
                new Element("put")
                    .setAttribute("name", "body")
                    .setAttribute("value", "/" + fqDaoFinderName + ".jsp"));
        root.addContent(daoFinderForm);

        // results page
        Element daoFinderResults = new Element("definition");
        daoFinderResults.setAttribute(
            "name", "." + daoName + "." + finder.getName() + ".results");
        daoFinderResults.setAttribute("extends", ".mainLayout");
        daoFinderResults.addContent(
                new Element("put")
                    .setAttribute("name", "title")
                    .setAttribute("value", dao.getJavaName() + " " + finder.getName()));
        // A primary-key finder returns at most one row, so its results reuse the single-entity
        // View page, while every other finder goes to the <JavaName>Result.jsp list page.
        if (finder.isPrimaryKeyFinder())
        {
            daoFinderResults.addContent(
                    new Element("put")
                        .setAttribute("name", "body")
                        .setAttribute("value", "/" + dao.getJavaName() + "View.jsp"));
        }
        else
        {
            daoFinderResults.addContent(
                    new Element("put")
                        .setAttribute("name", "body")
                        .setAttribute("value", "/" + dao.getJavaName() + "Result.jsp"));
        }
        root.addContent(daoFinderResults);
    }
}
