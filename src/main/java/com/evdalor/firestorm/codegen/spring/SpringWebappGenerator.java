/*
 * Generates the skeleton of a Spring MVC web application for a project's database. It writes the
 * directory tree, web.xml, the Spring servlet bean file, shared JSP pages and a stylesheet, then a
 * controller class and a set of JSP pages for each table and view. generate drives the whole run:
 * it creates the directories, writes the shared files, then loops over the tables and views.
 * Controllers and JSPs depend on shared names: the "action" request parameter selects a controller
 * method, view names resolve to /WEB-INF/jsp/<name>.jsp, and the request attributes "dto",
 * "result" and "th" carry data from controllers to pages.
 */
package com.evdalor.firestorm.codegen.spring;

import com.evdalor.common.logging.LogHelper;
import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.Product;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.config.dom.FireStormConfigHelper;
import com.evdalor.firestorm.dbvendor.types.AbstractJdbcHelper;
import com.evdalor.firestorm.project.dom.DaoField;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.ForeignKey;
import com.evdalor.firestorm.project.dom.ForeignKeyColumn;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;
import com.evdalor.jingo.source.io.SourceWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Types;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SpringWebappGenerator {

    /**
     * Namespaces for the generated XML: nsJ2ee for web.xml elements, nsXsi only for the
     * schemaLocation attribute, and nsBeans for every element of the Spring servlet bean file.
     */
    static final Namespace nsJ2ee = Namespace.getNamespace( "http://java.sun.com/xml/ns/j2ee" );
    static final Namespace nsXsi = Namespace.getNamespace( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );
    static final Namespace nsBeans = Namespace.getNamespace( "http://www.springframework.org/schema/beans" );

    /**
     * Prefix for the local variables that hold parsed request parameters in generated controller
     * code, so a parameter named count becomes pcount. DaoCodeGenHelper.writeParameterList
     * receives the same prefix, so the DAO calls it builds refer to those variables.
     */
    static final String HTTP_PARAM_PREFIX = "p";

    /**
     * Page modes for generateEntityJsp. The mode picks the file suffix (View, Edit or Delete),
     * decides which fields can be edited and decides which buttons appear.
     */
    public static final int MODE_VIEW = 1;
    public static final int MODE_INSERT_UPDATE = 2;
    public static final int MODE_DELETE = 3;

    public SpringWebappGenerator() {
    }

    /**
     * Directories are created before any writer opens a file inside them. header.jsp and
     * footer.jsp are only included by the other JSPs when a request runs, so the order of the
     * shared files does not matter at generation time. Edit and Delete pages are written only for
     * entities with a primary key, matching generateTableController, which emits create, save and
     * delete actions only in that case.
     */
    public void generate( File baseDir, Project project, SpringProviderOptions options, ProgressListener listener ) throws IOException {
        // create the template web application
        File webDir = new File( baseDir, "src/main/webapp" );
        // If a directory cannot be created, the first write into it raises an IOException.
        if ( !webDir.exists() ) {
            webDir.mkdirs();
        }
        File jspDir = new File( webDir, "WEB-INF/jsp" );
        if ( !jspDir.exists() ) {
            jspDir.mkdirs();
        }

        File srcDir = new File( baseDir, "src/main/java" );
        if ( !srcDir.exists() ) {
            srcDir.mkdirs();
        }

        // create the generic support JSP files etc
        generateIndex( webDir, project );
        generateWebXml( webDir, project, options );
        generateServletConfig( webDir, project, options );
        generateHeader( jspDir, project.getName(), project.getDatabase() );
        generateFooter( jspDir );
        generateErrorJsp( jspDir );
        // One source writer is reused for the page-forward controller and for every table
        // controller written under srcDir.
        SourceWriter sw = SourceWriterFactory.getSourceWriter();
        sw.writeSource( srcDir, generatePageFwdController( options ) );
        generateCss( webDir );

        Database db = project.getDatabase();
        // Views are in this list as well as tables, so views also get a controller, finder forms,
        // a results page and a view page.
        TableDao[] table = db.getTableAndViewList();
        for ( int i = 0; i < table.length; i++ ) {
            listener.message( "Generating Web Artefacts for " + table[i].getJavaName() );
            // generate DAO specific stuff
            sw.writeSource( srcDir, generateTableController( table[i], options ) );
            generateEntityIndex( jspDir, table[i] );
            // Each finder gets its own form page, named <Dao><Finder>.jsp, which the entity index
            // links to.
            TableDaoFinder finder[] = table[i].getFinderList();
            for ( int j = 0; j < finder.length; j++ ) {
                generateEntityFinderForm( jspDir, table[i], finder[j] );
            }
            // Every multi-row finder of the entity shares this one results page.
            generateEntityFinderResults( jspDir, table[i], options );
            // The view page is written for every entity, because single-row finders render their
            // result through it even when there is no primary key.
            generateEntityJsp( jspDir, db, table[i], options, MODE_VIEW );
            if ( table[i].hasPrimaryKey() ) {
                generateEntityJsp( jspDir, db, table[i], options, MODE_INSERT_UPDATE );
                generateEntityJsp( jspDir, db, table[i], options, MODE_DELETE );
            }
        }
    }

    /**
     * Copies the stylesheet template from the FireStorm home directory line by line. println
     * writes the platform line separator, so line endings follow the machine that runs the
     * generator. A missing template raises an IOException.
     */
    public void generateCss( File outDir ) throws IOException {
        File fsHome = FireStormConfigHelper.getFireStormHome();
        BufferedReader r = new BufferedReader( new FileReader( new File( fsHome, "templates/j2ee/webapp/styles.css" ) ) );
        PrintWriter w = new PrintWriter( new FileWriter( new File( outDir, "styles.css" ) ) );
        String line = r.readLine();
        while ( line != null ) {
            w.println( line );
            line = r.readLine();
        }
        w.close();
        r.close();
    }

    /**
     * Builds the Spring bean file that maps URLs to controllers by bean name, configures how an
     * action name is chosen and sets how view names become JSP paths.
     */
    private void generateServletConfig( File webDir, Project project, SpringProviderOptions options ) throws IOException {
        // write the Spring servlet config
        Element root = new Element( "beans", nsBeans );
        root.setAttribute( "schemaLocation", "http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans-2.0.xsd", nsXsi );

        // defineNamedBean adds the leading slash, so the bean is named "/PageFwd.do" and that URL
        // is routed to the page-forward controller.
        defineNamedBean( root, "PageFwd.do", options.getControllerPackageName() + ".PageFwdController" );

        Database db = project.getDatabase();
        TableDao[] table = db.getTableAndViewList();
        for ( int i = 0; i < table.length; i++ ) {
            // Each entity gets the bean "/<JavaName>.do", pointing at its generated
            // <JavaName>Controller. Every such bean is wired to the shared method-name resolver.
            Element bean = new Element( "bean", nsBeans );
            bean.setAttribute( "name", "/" + table[i].getJavaName() + ".do" );
            bean.setAttribute( "class", options.getControllerPackageName() + "." + table[i].getJavaName() + "Controller" );
            root.addContent( bean );
            Element prop = new Element( "property", nsBeans );
            prop.setAttribute( "name", "methodNameResolver" );
            prop.setAttribute( "ref", "defaultMethodNameResolver" );
            bean.addContent( prop );
        }

        // The resolver reads the "action" request parameter to choose the controller method. For
        // example, Customer.do?action=create calls create, and with no action parameter
        // findByPrimaryKey runs.
        Element e = defineBean( root, "defaultMethodNameResolver", "org.springframework.web.servlet.mvc.multiaction.ParameterMethodNameResolver" );
        createProperty( e, "paramName", "action" );
        createProperty( e, "defaultMethodName", "findByPrimaryKey" );

        // With this prefix and suffix, the view name CustomerView resolves to
        // /WEB-INF/jsp/CustomerView.jsp.
        Element viewResolver = defineBean( root, "viewClass", "org.springframework.web.servlet.view.InternalResourceViewResolver" );
        createProperty( viewResolver, "viewClass", "org.springframework.web.servlet.view.JstlView" );
        createProperty( viewResolver, "prefix", "/WEB-INF/jsp/" );
        createProperty( viewResolver, "suffix", ".jsp" );

        XMLOutputter xo = new XMLOutputter( Format.getPrettyFormat() );
        File dir = new File( webDir, "WEB-INF" );
        if ( !dir.exists() ) {
            dir.mkdirs();
        }
        // DispatcherServlet loads WEB-INF/<servlet-name>-servlet.xml by default. The servlet name
        // in web.xml is the project name, so this file name must keep matching it.
        FileOutputStream out = new FileOutputStream( new File( dir, project.getName() + "-servlet.xml" ) );
        xo.output( root, out );
        out.close();
    }

    /**
     * Appends a <property name=… value=…> child in the beans namespace to the given bean element.
     */
    private void createProperty( Element bean, String name, String value ) {
        Element property = new Element( "property", nsBeans );
        property.setAttribute( "name", name );
        property.setAttribute( "value", value );
        bean.addContent( property );
    }

    /**
     * defineBean identifies the bean by id. defineNamedBean identifies it by a name with a leading
     * slash, which is the form used to map URLs.
     */
    private Element defineBean( Element root, String beanName, String beanClass ) {
        Element element = new Element( "bean", nsBeans );
        element.setAttribute( "id", beanName );
        element.setAttribute( "class", beanClass );
        root.addContent( element );
        return element;
    }

    private Element defineNamedBean( Element root, String beanName, String beanClass ) {
        Element element = new Element( "bean", nsBeans );
        element.setAttribute( "name", "/" + beanName );
        element.setAttribute( "class", beanClass );
        root.addContent( element );
        return element;
    }

    /**
     * Declares one DispatcherServlet named after the project, loaded at startup, handling every
     * *.do URL, with index.jsp as the welcome page.
     */
    private void generateWebXml( File webDir, Project project, SpringProviderOptions options ) throws IOException {
        // write web.xml
        Element root = new Element( "web-app", nsJ2ee );
        root.setAttribute( "schemaLocation", "http://java.sun.com/xml/ns/j2ee http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd", nsXsi );
        root.setAttribute( "version", "2.4" );

        Element servlet = new Element( "servlet", nsJ2ee );
        // The servlet-name here must equal the one in servlet-mapping below and the prefix of the
        // -servlet.xml file written by generateServletConfig.
        createTextElement( servlet, "servlet-name", project.getName() );
        createTextElement( servlet, "servlet-class", "org.springframework.web.servlet.DispatcherServlet" );
        createTextElement( servlet, "load-on-startup", "1" );
        root.addContent( servlet );

        Element servletMapping = new Element( "servlet-mapping", nsJ2ee );
        createTextElement( servletMapping, "servlet-name", project.getName() );
        createTextElement( servletMapping, "url-pattern", "*.do" );
        root.addContent( servletMapping );

        Element welcomeFileList = new Element( "welcome-file-list", nsJ2ee );
        createTextElement( welcomeFileList, "welcome-file", "index.jsp" );
        root.addContent( welcomeFileList );

        File webinf = new File( webDir, "WEB-INF" );
        if ( !webinf.exists() ) {
            webinf.mkdirs();
        }
        XMLOutputter xo = new XMLOutputter( Format.getPrettyFormat() );
        FileOutputStream out = new FileOutputStream( new File( webinf, "web.xml" ) );
        xo.output( root, out );
        out.close();
    }

    // ------------------------------------- JSP generators
    // ---------------------------------------------------------

    public void generateHeader( File jspDir, String projectName, Database db ) throws IOException {
        // header.jsp opens html, body, an outer table and a left navigation cell, and deliberately
        // leaves a right-hand cell open. Each page's own content lands in that cell, and
        // footer.jsp closes it. The confirmSubmit script defined here is used by the delete form.
        PrintWriter w = new PrintWriter( new File( jspDir, "header.jsp" ) );
        w.println( "<html>" );
        w.println( "<head>" );
        w.println( "<title>" + projectName + "</title>" );
        w.println( "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />" );
        w.println( "<link href=\"<%= request.getContextPath() %>/styles.css\" type=\"text/css\" rel=\"stylesheet\" />" );
        w.println( "</head>" );
        w.println( "<body>" );
        w.println( "<script LANGUAGE=\"JavaScript\">" );
        w.println( "<!--" );
        w.println( "function confirmSubmit()" );
        w.println( "{" );
        w.println( "return confirm(\"Are you sure you wish to continue?\");" );
        w.println( "}" );
        w.println( "// -->" );
        w.println( "</script>" );
        // TODO move to style sheet:
        w.println( "<table>" );
        w.println( "<tr>" );
        w.println( "<td valign=\"top\">" );
        // ------------
        w.println( "<div class=\"navSection\">" );

        // show each of the tables in this database
        w.println( "<div class=\"navSectionHead\">Tables</div>" );
        // Tables and views are listed in separate navigation sections. Each link passes the
        // capitalized Java name as the page parameter to PageFwd.do, which returns it as a view
        // name.
        TableDao dao[] = db.getTableList();
        for ( int i = 0; i < dao.length; i++ ) {
            w.println( "<div class=\"navLink\">" );
            w.println( "<small>" );
            w.println( "<a href=\"PageFwd.do?page=" + SourceHelper.capitalize( dao[i].getJavaName() ) + "\">" + SourceHelper.capitalize( dao[i].getJavaName() ) + "</a>" + "<br>" );
            w.println( "</small>" );
            w.println( "</div>" );
        }

        // show each of the views in this database
        w.println( "<div class=\"navSectionHead\">Views</div>" );
        TableDao view[] = db.getViewList();
        for ( int i = 0; i < view.length; i++ ) {
            w.println( "<div class=\"navLink\">" );
            w.println( "<small>" );
            w.println( "<a href=\"PageFwd.do?page=" + SourceHelper.capitalize( view[i].getJavaName() ) + "\">" + SourceHelper.capitalize( view[i].getJavaName() ) + "</a>" + "<br>" );
            w.println( "</small>" );
            w.println( "</div>" );
        }

        // Ten line breaks pad the navigation column.
        for ( int i = 0; i < 10; i++ ) {
            w.println( "<br>" );
        }
        w.println( "</div>" );
        // ------------
        w.println( "</td>" );
        // This cell is left open for the including page's content and is closed by footer.jsp.
        w.println( "<td valign=\"top\">" );
        w.close();
    }

    public void generateFooter( File jspDir ) throws IOException {
        PrintWriter w = new PrintWriter( new File( jspDir, "footer.jsp" ) );
        w.println( "</td>" );
        w.println( "</tr>" );
        w.println( "</table>" );
        w.println( "</body>" );
        w.println( "</html>" );
        w.close();
    }

    public void generateIndex( File webDir, Project project ) throws IOException {
        // index.jsp sits at the web root, outside WEB-INF/jsp, so it includes header and footer
        // through the WEB-INF path. Pages inside WEB-INF/jsp use the plain relative name.
        PrintWriter w = new PrintWriter( new File( webDir, "index.jsp" ) );
        w.println( "<%@ include file=\"WEB-INF/jsp/header.jsp\" %>" );
        w.println( "<h1>" + project.getName() + "</h1>" );
        w.println( "<p>This web application was generated by " + Product.PRODUCT_NAME + " version " + Product.PRODUCT_VERSION + "</p>" );
        w.println( "<%@ include file=\"WEB-INF/jsp/footer.jsp\" %>" );
        w.close();
    }

    public void generateEntityIndex( File jspDir, TableDao table ) throws IOException {
        // Entity landing page. The create link appears only when a primary key exists, since only
        // then does the controller have a create action. Each finder gets a link to its form page
        // through PageFwd.do.
        PrintWriter w = new PrintWriter( new File( jspDir, table.getJavaName() + ".jsp" ) );
        writeHeader( w );
        w.println( "<h1>" + table.getJavaName() + "</h1>" );
        if ( table.hasPrimaryKey() ) {
            w.println( "<a href=\"" + table.getJavaName() + ".do?action=create\">Create New " + table.getJavaName() + "</a><br/>" );
        }
        TableDaoFinder finder[] = table.getFinderList();
        for ( int i = 0; i < finder.length; i++ ) {
            // This page name must equal the file name produced by generateEntityFinderForm. For
            // example, Customer plus findByName gives CustomerFindByName.
            String pageName = table.getJavaName() + SourceHelper.capitalize( finder[i].getName() );
            w.println( "<a href=\"PageFwd.do?page=" + pageName + "\">" + finder[i].getName() + "</a><br/>" );
        }
        writeFooter( w );
        w.close();
    }

    /**
     * Error.jsp reads the Throwable that controller catch blocks put in the "th" attribute. It
     * prints the class directly and the message HTML-escaped through htmlExpr.
     */
    public void generateErrorJsp( File jspDir ) throws IOException {
        PrintWriter w = new PrintWriter( new File( jspDir, "Error.jsp" ) );
        writeHeader( w );
        w.println( "<h1>Error</h1>" );
        w.println( "<%" );
        w.println( "Throwable th = (Throwable) request.getAttribute( \"th\" );" );
        w.println( "%>" );
        w.println( "<p><%= th.getClass() %></p>" );
        w.println( "<p>" + htmlExpr( "th.getMessage()" ) + "</p>" );
        writeFooter( w );
        w.close();
    }

    /**
     * The form posts to <Dao>.do with a hidden action equal to the finder name with its first
     * letter lowered. For example, finder findByName is capitalized to FindByName for the file
     * name, then lowered back to findByName, which the resolver maps to the controller method of
     * that name.
     */
    public void generateEntityFinderForm( File dir, TableDao dao, TableDaoFinder finder ) throws IOException {
        String daoName = SourceHelper.capitalize( dao.getJavaName() );
        String finderName = SourceHelper.capitalize( finder.getName() );
        File file = new File( dir, daoName + finderName + ".jsp" );
        PrintWriter w = new PrintWriter( new FileWriter( file ) );

        // writeHeader
        writeHeader( w );

        // write body
        w.println( "<h1>" + daoName + " " + finderName + "</h1>" );
        w.println( "<form action=\"" + daoName + ".do\"" + " method=\"POST\">" );
        w.println( "<input type=\"hidden\" name=\"action\" value=\"" + SourceHelper.decapitalize( finderName ) + "\" />" );
        DaoField[] param = finder.getParameterList();
        if ( param.length > 0 ) {
            w.println( "<table>" );
            for ( int i = 0; i < param.length; i++ ) {
                w.println( "<tr>" );
                // Input names are the parameters' Java names, which is what
                // generateGetRequestParameter reads through request.getParameter in the generated
                // controller.
                w.println( "<td>" + param[i].getJavaName() + "</td>" );
                w.println( "<td>" );
                w.println( "<input type=\"text\" name=\"" + param[i].getJavaName() + "\">" );
                w.println( "</td>" );
                w.println( "</tr>" );
            }
            w.println( "</table>" );
        }
        w.println( "<input type=\"submit\">" );
        w.println( "</form>" );

        // writeFooter
        writeFooter( w );

        w.close();
    }

    /**
     * The results page casts the "result" attribute to an array or a List, following the same
     * DaoReturnType choice as generateExecuteFinder. Either way the enhanced for loop written
     * below iterates it.
     */
    public void generateEntityFinderResults( File dir, TableDao dao, SpringProviderOptions options ) throws IOException {
        String daoName = SourceHelper.capitalize( dao.getJavaName() );
        File file = new File( dir, daoName + "Result.jsp" );
        PrintWriter w = new PrintWriter( new FileWriter( file ) );

        // header
        writeHeader( w );
        // Importing the DTO package lets the unqualified DTO type name resolve inside the page's
        // scriptlets.
        w.println( "<%@ page import=\"" + options.getDtoPackageName() + ".*" + "\" %>" );
        w.println( "<%@ page import=\"java.util.List\" %>" );
        String dtoType = DaoNaming.getDtoName( dao );
        w.println( "<%" );
        if ( options.getDaoReturnType() == SpringProviderOptions.DaoReturnType.ARRAY ) {
            w.println( dtoType + " dto[] = (" + dtoType + "[]) request.getAttribute( \"result\" );" );
        } else {
            w.println( "List<" + dtoType + "> dto = (List<" + dtoType + ">) request.getAttribute( \"result\" );" );
        }
        w.println( "%>" );

        // body
        w.println( "<table class=\"bodyTable\" border=\"1\">" );

        w.println( "<tr>" );
        // The heading row shows every column's Java name, in the same order as the data cells
        // below.
        TableDaoColumn[] col = dao.getColumnList();
        for ( int i = 0; i < col.length; i++ ) {
            w.println( "\t<td>" + col[i].getJavaName() + "</td>" );
        }
        w.println( "</tr>" );
        w.println( "<%" );
        w.println( "for (" + dtoType + " value : dto) {" );
        w.println( "%>" );

        // The link is built once and reused in every primary key cell. anyFound puts '&' only
        // between key pairs. For example, key columns id and ver give
        // Customer.do?action=findByPrimaryKey&id=<escaped value>&ver=<escaped value>. Each value
        // is a JSP expression on the loop variable, so it is evaluated again for each row.
        StringBuffer anchor = new StringBuffer();
        anchor.append( "<a href=\"" + dao.getJavaName() + ".do?action=findByPrimaryKey&" );
        boolean anyFound = false;
        for ( int i = 0; i < col.length; i++ ) {
            if ( dao.isPrimaryKeyColumn( col[i].getSqlName() ) ) {
                if ( anyFound ) {
                    anchor.append( '&' );
                }
                anyFound = true;
                anchor.append( col[i].getJavaName() + "=" );
                anchor.append( htmlExpr( AbstractJdbcHelper.getFieldValueExpression( "value", col[i] ) ) );
            }
        }
        anchor.append( "\">" );

        w.println( "<tr>" );
        // Each primary key cell wraps its value in the record link, so with a composite key every
        // key cell links to the same record.
        for ( int i = 0; i < col.length; i++ ) {
            StringBuffer html = new StringBuffer();
            html.append( "<td>" );
            if ( dao.isPrimaryKeyColumn( col[i].getSqlName() ) ) {
                html.append( anchor.toString() );
            }
            // BLOB and CLOB columns show a fixed placeholder text instead of their content.
            if ( col[i].getJdbcType() == Types.BLOB ) {
                html.append( "[Binary]" );
            } else if ( col[i].getJdbcType() == Types.CLOB ) {
                html.append( "[Large Text]" );
            } else {
                html.append( htmlExpr( AbstractJdbcHelper.getFieldValueExpression( "value", col[i] ) ) );
            }
            if ( dao.isPrimaryKeyColumn( col[i].getSqlName() ) ) {
                html.append( "</a>" );
            }
            html.append( "</td>" );
            w.println( html.toString() );
        }
        w.println( "</tr>" );

        w.println( "<%" );
        w.println( "}" );
        w.println( "%>" );
        w.println( "</table>" );

        // footer
        writeFooter( w );
        w.close();
    }

    /**
     * Writes one of three pages for a single record, taken from the "dto" request attribute: View
     * (read-only), Edit (form with a Save button) or Delete (read-only with a confirmed Delete
     * button).
     */
    public void generateEntityJsp( File dir, Database db, TableDao dao, SpringProviderOptions options, int mode ) throws IOException {
        String daoName = SourceHelper.capitalize( dao.getJavaName() );
        StringBuffer filename = new StringBuffer();
        filename.append( daoName );
        // Any mode other than MODE_INSERT_UPDATE and MODE_DELETE gets the View suffix.
        switch ( mode ) {
            case MODE_INSERT_UPDATE:
                filename.append( "Edit" );
                break;
            case MODE_DELETE:
                filename.append( "Delete" );
                break;
            default:
                filename.append( "View" );
        }
        File file = new File( dir, filename.toString() + ".jsp" );
        PrintWriter w = new PrintWriter( new FileWriter( file ) );

        // writeHeader();
        writeHeader( w );

        // load values from request
        w.println( "<%" );
        String dtoName = DaoNaming.getDtoName( dao );
        String dtoQName = options.getDtoPackageName() + "." + dtoName;
        // The page variable dto is declared from the attribute the controllers pass as
        // ModelAndView(…, "dto", dto). Field expressions below and writePrimaryKeyHiddenFields
        // read this variable.
        w.println( dtoQName + " dto = (" + dtoQName + ") request.getAttribute(\"dto\");" );
        w.println( "%>" );

        w.println( "<h1>" + dao.getJavaName() + "</h1>" );

        // Only Edit mode opens its form before the field table, so the fields are submitted with
        // it. The Save case below closes that form.
        if ( mode == MODE_INSERT_UPDATE ) {
            w.println( "<form action=\"" + daoName + ".do\" >" );
        }
        w.println( "<input type=\"hidden\" name=\"action\" value=\"save\" />" );
        w.println( "<table class=\"bodyTable\">" );
        TableDaoColumn[] col = dao.getColumnList();
        for ( int i = 0; i < col.length; i++ ) {
            w.println( "<tr>" );
            w.println( "<td>" + col[i].getJavaName() + ":</td>" );
            String expr = AbstractJdbcHelper.getFieldValueExpression( "dto", col[i] );

            // A field can be edited only in Edit mode and only when it is not a primary key
            // column. For example, in Edit mode name becomes an input, while id is shown as text
            // plus a hidden input. In View and Delete modes every column is read-only.
            boolean fieldEditable = !( mode == MODE_VIEW || dao.isPrimaryKeyColumn( col[i].getSqlName() ) );

            if ( fieldEditable ) {
                // CLOB columns get a 20 by 60 textarea. Every other type gets a single-line text
                // input.
                if ( col[i].getJdbcType() == Types.CLOB ) {
                    w.println( "<td><textarea name=\"" + col[i].getJavaName() + "\" rows=\"20\" cols=\"60\" >" + htmlExpr( expr ) + "</textarea>" + "</td>" );
                } else {
                    w.println( "<td><input type=\"text\" name=\"" + col[i].getJavaName() + "\" " + "value=\"" + htmlExpr( expr ) + "\" " + "size=\"30\" />" + "</td>" );
                }
            } else {
                // write out this info as a hidden field, so it can be posted back to the server
                w.println( "<input type=\"hidden\" name=\"" + col[i].getJavaName() + "\" " + "value=\"" + htmlExpr( expr ) + "\" />" );
                w.println( "<td><p>" + htmlExpr( expr ) + "</p>" + "</td>" );
            }
            w.println( "</tr>" );
        }
        w.println( "</table>" );

        // add form action button(s)
        switch ( mode ) {
            // The Edit button asks findByPrimaryKey again with mode=edit. The generated single-row
            // finder answers that request with the Edit view instead of the View view.
            case MODE_VIEW:
                if ( !dao.hasPrimaryKey() ) {
                    break; // no Edit without a primary key
                }
                w.println( "<form action=\"" + daoName + ".do\" >" );
                w.println( "<input type=\"hidden\" name=\"action\" value=\"findByPrimaryKey\" />" );
                w.println( "<input type=\"hidden\" name=\"mode\" value=\"edit\" />" );

                writePrimaryKeyHiddenFields( dao, col, w );
                w.println( "<input type=\"submit\" value=\"Edit\"/>" );

                w.println( "<hr>" );
                // related child tables of this instance
                TableDao[] child = db.getRelatedChildren( dao );
                if ( child.length > 0 ) {
                    for ( int i = 0; i < child.length; i++ ) {
                        writeRelatedChildLink( dao, child[i], w );
                    }
                }
                break;
            case MODE_INSERT_UPDATE:
                w.println( "<input type=\"submit\" value=\"Save\" />" );
                w.println( "</form>" );
                break;
            case MODE_DELETE:
                // confirmSubmit comes from header.jsp. When the user cancels the dialog it returns
                // false, and the form is not submitted.
                w.println( "<form action=\"" + daoName + ".do\" onsubmit=\"return confirmSubmit()\">" );
                w.println( "<input type=\"hidden\" name=\"action\" value=\"delete\" />" );
                writePrimaryKeyHiddenFields( dao, col, w );
                w.println( "<input type=\"submit\" value=\"Delete\" />" );
                w.println( "</form>" );
                break;
            default:
        }

        // writeFooter
        writeFooter( w );

        w.close();
    }

    /**
     * Builds a link to <Child>FindByDynamicWhere.do whose sql parameter is a WHERE clause with one
     * "column=?" term per foreign key column. For example, a single foreign key on cust_id gives
     * sql=cust_id%3D%3F after URL encoding.
     */
    protected static void writeRelatedChildLink( TableDao parent, TableDao child, PrintWriter w ) {
        StringBuffer link = new StringBuffer();
        link.append( "<a href=\"" );
        link.append( child.getJavaName() );
        link.append( "FindByDynamicWhere.do" );

        StringBuffer sql = new StringBuffer();
        ForeignKey[] fk = child.getForeignKeyList();
        for ( int i = 0; i < fk.length; i++ ) {
            ForeignKeyColumn[] fkCol = fk[i].getColumnList();
            for ( int j = 0; j < fkCol.length; j++ ) {
                if ( j > 0 ) {
                    sql.append( " AND " );
                }
                sql.append( fkCol[j].getSqlName() );
                sql.append( "=?" );
            }
        }
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch is not
            // expected to run. Encoding turns '=' into %3D, '?' into %3F and spaces into '+'.
            link.append( "?sql=" + URLEncoder.encode( sql.toString(), "UTF-8" ) );
        } catch ( UnsupportedEncodingException e ) {
            e.printStackTrace();
        }

        // add related query parameters
        for ( int i = 0; i < fk.length; i++ ) {
            ForeignKeyColumn[] fkCol = fk[i].getColumnList();
            for ( int j = 0; j < fkCol.length; j++ ) {
                if ( j > 0 ) {
                    sql.append( "&" );
                }
                sql.append( fkCol[j].getSqlName() );
                sql.append( "=xxxx" );
            }
        }

        link.append( "\"/>" );
        link.append( "Show related instances of " + child.getJavaName() );
        link.append( "</a>" );
    }

    // -----------------------------------------------------------------------------------
    // private methods
    // -----------------------------------------------------------------------------------

    private void createTextElement( Element root, String elementName, String textValue ) {
        // Adds a text-only child element in the J2EE namespace, as web.xml needs for servlet-name,
        // url-pattern and similar entries.
        Element element = new Element( elementName, nsJ2ee );
        element.setText( textValue );
        root.addContent( element );
    }

    /** Writes the primary key columns of the record as hidden fields, so they are posted back to the server. */
    private static void writePrimaryKeyHiddenFields( TableDao dao, TableDaoColumn[] col, PrintWriter w ) {
        // The hidden values read the page variable dto declared by generateEntityJsp, so this
        // helper only works inside pages that declare it.
        for ( int i = 0; i < col.length; i++ ) {
            if ( dao.isPrimaryKeyColumn( col[i].getSqlName() ) ) {
                w.println( "<input type=\"hidden\" name=\"" + col[i].getJavaName() + "\" value=\"" + htmlExpr( AbstractJdbcHelper.getFieldValueExpression( "dto", col[i] ) ) + "\" />" );
            }
        }
    }

    /**
     * Wraps a Java expression in a JSP expression that HTML-escapes it with Spring's HtmlUtils.
     * String.valueOf accepts primitives and objects alike and renders a null reference as "null".
     * For example, htmlExpr("th.getMessage()") prints the escaped message text.
     */
    private static String htmlExpr( String expr ) {
        return "<%= org.springframework.web.util.HtmlUtils.htmlEscape( String.valueOf( " + expr + " ) ) %>";
    }

    private void writeHeader( PrintWriter w ) throws IOException {
        // The relative include works because every page using it lives in WEB-INF/jsp next to
        // header.jsp.
        w.println( "<%@ include file=\"header.jsp\" %>" );
    }

    private void writeFooter( PrintWriter w ) throws IOException {
        w.println( "<%@ include file=\"footer.jsp\" %>" );
    }

    /**
     * Builds a MultiActionController subclass with one handler method per finder, named after the
     * finder, plus create, save and delete when a primary key exists. The wildcard imports of the
     * DAO, DTO and factory packages let the generated statements use unqualified type names.
     */
    public JClass generateTableController( TableDao dao, SpringProviderOptions options ) {
        JClass c = SourceFactory.createClass( options.getRootPackageName() + ".webapp", dao.getJavaName() + "Controller" );
        c.addImport( "org.springframework.web.servlet.ModelAndView" );
        c.addImport( "org.springframework.web.servlet.mvc.multiaction.MultiActionController" );
        c.addImport( "javax.servlet.http.HttpServletRequest" );
        c.addImport( "javax.servlet.http.HttpServletResponse" );
        c.addImport( "java.text.*" );
        c.addImport( "java.math.*" );
        c.addImport( "java.util.Date" );
        c.addImport( "java.util.List" );
        c.addImport( options.getDaoPackageName() + ".*" );
        c.addImport( options.getDtoPackageName() + ".*" );
        c.addImport( options.getFactoryPackageName() + ".*" );
        c.setSuperClass( "MultiActionController" );

        TableDaoFinder finder[] = dao.getFinderList();

        for ( int i = 0; i < finder.length; i++ ) {
            generateControllerFinderMethod( c, dao, finder[i], options );
        }

        if ( dao.hasPrimaryKey() ) {
            generateCreateAction( c, dao, options );
            generateSaveAction( c, dao, options );
            generateDeleteAction( c, dao, options );
        }

        return c;
    }

    /**
     * The generated method parses request parameters into prefixed locals, creates the DAO, runs
     * the finder and picks a view. A multi-row finder returns <Dto>Result with "result". A
     * single-row finder returns <Dto>Edit when mode=edit, otherwise <Dto>View, with "dto". Any
     * Throwable is caught and forwarded to the Error page as "th".
     */
    public void generateControllerFinderMethod( JClass c, TableDao dao, TableDaoFinder finder, SpringProviderOptions options ) {
        JMethod m = createSpringControllerExecuteMethod( c, finder.getName() );
        CodeWriter w = m.getCodeWriter();

        w.writeTry();

        w.writeInlineComment( "parse parameters" );
        DaoField[] param = finder.getParameterList();
        // A finder with no parameters skips parsing and the blank line.
        if ( param.length > 0 ) {
            generateGetRequestParameter( w, param );
            w.writeNewline();
        }

        generateCreateDao( dao, w, options );

        w.writeInlineComment( "execute the finder" );

        generateExecuteFinder( dao, finder, w, param, options );
        w.writeNewline();

        if ( finder.isMultiFinder() ) {
            w.writeStatement( "return new ModelAndView( \"" + DaoNaming.getDtoName( dao ) + "Result\", \"result\", dto )" );
        } else {
            w.writeStatement( "final String mode = request.getParameter(\"mode\")" );
            w.writeIf( "mode!=null && mode.equals(\"edit\")" );
            w.writeStatement( "return new ModelAndView( \"" + DaoNaming.getDtoName( dao ) + "Edit\", \"dto\", dto )" );
            w.writeElse();
            w.writeStatement( "return new ModelAndView( \"" + DaoNaming.getDtoName( dao ) + "View\", \"dto\", dto )" );
            w.closeBlock();
        }

        // Catching Throwable also sends runtime errors, such as a failed parameter conversion, to
        // the Error page.
        w.writeCatch( "Throwable", "e" );
        writeErrorHandling( w );
        w.writeStatement( "return new ModelAndView( \"Error\", \"th\", e )" );
        w.closeBlock();
        w.close();
    }

    /**
     * Declares the generated variable dto with a type that depends on the finder: a single DTO for
     * single-row finders, otherwise an array or List according to DaoReturnType. This is the same
     * type the results JSP casts "result" to. The call arguments are the prefixed locals written
     * by generateGetRequestParameter.
     */
    private void generateExecuteFinder( TableDao dao, TableDaoFinder finder, CodeWriter w, DaoField param[], SpringProviderOptions options ) {
        if ( !finder.isMultiFinder() ) {
            w.writeStatement( DaoNaming.getDtoName( dao ) + " dto = dao." + finder.getName() + "(" + DaoCodeGenHelper.writeParameterList( param, HTTP_PARAM_PREFIX ) + ");" );
        } else {
            if ( options.getDaoReturnType() == SpringProviderOptions.DaoReturnType.ARRAY ) {
                w.writeStatement( DaoNaming.getDtoName( dao ) + " dto[] = dao." + finder.getName() + "(" + DaoCodeGenHelper.writeParameterList( param, HTTP_PARAM_PREFIX ) + ");" );
            } else {
                w.writeStatement( "List<" + DaoNaming.getDtoName( dao ) + "> dto = dao." + finder.getName() + "(" + DaoCodeGenHelper.writeParameterList( param, HTTP_PARAM_PREFIX ) + ");" );
            }
        }
    }

    private void generateGetRequestParameter( CodeWriter w, DaoField[] param ) {
        // For each parameter, emits "<type> p<name> = <conversion of
        // request.getParameter("<name>")>". For example, an int count gives int pcount =
        // Integer.parseInt( request.getParameter("count") ). An unsupported type throws from
        // getConvertFromStringExpr. That is caught per parameter: an ERROR comment goes into the
        // generated code, the error is logged, generation continues, and that variable is not
        // declared.
        for ( int i = 0; i < param.length; i++ ) {
            try {
                StringBuffer buf = new StringBuffer();
                buf.append( param[i].getJavaType() );
                buf.append( " " );
                buf.append( HTTP_PARAM_PREFIX );
                buf.append( param[i].getJavaName() );
                buf.append( " = " );
                buf.append( getConvertFromStringExpr( param[i].getJavaType(), "request.getParameter(\"" + param[i].getJavaName() + "\")", param[i].getJdbcType() ) );
                w.writeStatement( buf.toString() );
            } catch ( Exception e ) {
                w.writeInlineComment( "ERROR: don't know how to parse " + param[i].getJavaName() );
                LogHelper.getDefaultLogger().error( "don't know how to parse " + param[i].getJavaName(), e );
            }
        }
    }

    private void generateCreateDao( TableDao dao, CodeWriter w, SpringProviderOptions options ) {
        w.writeInlineComment( "create the DAO class" );
        // With MULTIPLE factories, each DAO has its own factory class with create(). Otherwise one
        // shared DaoFactory provides a create<DaoName>() method per DAO.
        if ( options.getFactoryType() == SpringProviderOptions.FactoryType.MULTIPLE ) {
            w.writeStatement( DaoNaming.getDaoName( dao ) + " dao = " + DaoNaming.getDaoFactoryName( dao ) + ".create();" );
        } else {
            w.writeStatement( DaoNaming.getDaoName( dao ) + " dao = DaoFactory.create" + DaoNaming.getDaoName( dao ) + "()" );
        }
        w.writeNewline();
    }

    /**
     * The generated create action hands an empty DTO to the Edit page. Its body has no try block,
     * so exceptions leave through the method's declared throws Exception.
     */
    public JClass generateCreateAction( JClass c, TableDao dao, SpringProviderOptions options ) {
        JMethod m = createSpringControllerExecuteMethod( c, "create" );
        CodeWriter w = m.getCodeWriter();
        String dtoName = DaoNaming.getDtoName( dao );
        w.writeStatement( dtoName + " dto = new " + dtoName + "()" );
        w.writeStatement( "return new ModelAndView( \"" + dao.getJavaName() + "Edit\", \"dto\", dto )" );
        w.close();
        return c;
    }

    /**
     * The generated save action parses every column, looks up the existing record with the primary
     * key finder and creates a new DTO if none is found. It then copies all request values onto
     * the DTO and either inserts it or updates it by its key, then shows the View page.
     */
    public JClass generateSaveAction( JClass c, TableDao dao, SpringProviderOptions options ) {
        JMethod m = createSpringControllerExecuteMethod( c, "save" );
        CodeWriter w = m.getCodeWriter();
        String dtoName = DaoNaming.getDtoName( dao );

        // get a copy of any parameters, and get the DTO from the DAO
        TableDaoColumn columnList[] = dao.getColumnList();
        generateGetRequestParameter( w, columnList );
        w.writeNewline();
        generateCreateDao( dao, w, options );
        // The primary key finder's arguments are the prefixed key variables, which exist because
        // every column, key columns included, was parsed above.
        generateExecuteFinder( dao, dao.getPrimaryKeyFinder(), w, dao.getPrimaryKeyColumnList(), options );

        // create the dto if null
        w.writeStatement( "boolean isCreate = dto==null" );
        w.writeIf( "isCreate" );
        w.writeStatement( "dto = new " + dtoName + "();" );
        w.closeBlock();

        // copy the fields across to the fresh data DTO
        for ( TableDaoColumn col : columnList ) {
            w.writeStatement( "dto.set" + SourceHelper.capitalize( col.getJavaName() ) + "(" + HTTP_PARAM_PREFIX + col.getJavaName() + ")" );
        }

        // write the data back to the database
        w.writeIf( "isCreate" );
        w.writeStatement( "dao.insert( dto )" );
        w.writeElse();
        // The update key comes from dto.createPk(), which is built from the values just copied in.
        w.writeStatement( "dao.update( dto.createPk(), dto )" );
        w.closeBlock();

        w.writeStatement( "return new ModelAndView( \"" + dao.getJavaName() + "View\", \"dto\", dto )" );
        w.close();
        return c;
    }

    /**
     * The generated delete action parses only the key columns, builds the key object from the
     * prefixed variables, deletes the record and returns the entity's landing view, named by its
     * Java name.
     */
    public JClass generateDeleteAction( JClass c, TableDao dao, SpringProviderOptions options ) {
        JMethod m = createSpringControllerExecuteMethod( c, "delete" );
        CodeWriter w = m.getCodeWriter();
        TableDaoColumn pkList[] = dao.getPrimaryKeyColumnList();
        generateGetRequestParameter( w, pkList );
        w.writeNewline();
        generateCreateDao( dao, w, options );
        w.writeStatement( "dao.delete( new " + DaoNaming.getDaoPkName( dao ) + "(" + DaoCodeGenHelper.writeParameterList( pkList, HTTP_PARAM_PREFIX ) + ") )" );
        w.writeStatement( "return new ModelAndView( \"" + dao.getJavaName() + "\" )" );
        w.close();
        return c;
    }

    private void writeErrorHandling( CodeWriter w ) {
        // Generated catch blocks print the stack trace, and the caller then returns the Error view
        // with the exception as "th".
        w.writeStatement( "e.printStackTrace();" );
    }

    /**
     * The generated controller turns the page parameter into a view name, which the view resolver
     * maps to /WEB-INF/jsp/<page>.jsp. For example, page=Customer renders
     * /WEB-INF/jsp/Customer.jsp. A value that is not a Java identifier, such as ../x, or a missing
     * parameter raises IllegalArgumentException, and the catch sends that to the Error page.
     */
    public JClass generatePageFwdController( SpringProviderOptions options ) {
        JClass c = SourceFactory.createClass( options.getRootPackageName() + ".webapp", "PageFwdController" );
        c.addImport( "org.springframework.web.servlet.ModelAndView" );
        c.addImport( "org.springframework.web.servlet.mvc.Controller" );
        c.addImport( "javax.servlet.http.HttpServletRequest" );
        c.addImport( "javax.servlet.http.HttpServletResponse" );
        c.addImplements( "Controller" );

        JMethod m = createSpringControllerExecuteMethod( c, "handleRequest" );
        CodeWriter w = m.getCodeWriter();
        w.writeTry();
        w.writeStatement( "String page = request.getParameter(\"page\")" );
        // The doubled escapes here become \\p in the generated source, which the generated string
        // literal turns into the regex class \p{…}.
        w.writeIf( "page == null || !page.matches(\"\\\\p{javaJavaIdentifierStart}\\\\p{javaJavaIdentifierPart}*\")" );
        w.writeStatement( "throw new IllegalArgumentException( \"Unknown page: \" + page )" );
        w.closeBlock();
        w.writeStatement( "return new ModelAndView( page )" );

        w.writeCatch( "Exception", "e" );
        writeErrorHandling( w );
        w.writeStatement( "return new ModelAndView( \"Error\", \"th\", e )" );
        w.closeBlock();

        w.close();
        return c;
    }

    public static JMethod createSpringControllerExecuteMethod( JClass c, String name ) {
        // Every generated handler shares the signature ModelAndView name(HttpServletRequest,
        // HttpServletResponse) throws Exception. MultiActionController requires that shape for its
        // action methods, and Controller requires it for handleRequest.
        return c.createMethod( "ModelAndView", name, new JParameter[] { new JParameter( "HttpServletRequest", "request" ), new JParameter( "HttpServletResponse", "response" ) },
                new String[] { "Exception" } );
    }

    // -------------------------------------- non exposed code generation
    // helpers
    // ----------------------------

    private String getConvertFromStringExpr( String variableType, String variableName, int jdbcType ) {
        // Returns Java source that converts a request string, given as the expression
        // variableName, to variableType. Types are matched by exact name, and an unknown type
        // throws RuntimeException. The expression text is repeated wherever it is used, so the
        // Date branch evaluates request.getParameter up to three times.
        String ret;
        if ( variableType.equals( "java.lang.String" ) ) {
            ret = variableName;
        } else if ( variableType.equals( "java.math.BigDecimal" ) ) {
            // Only the Date branch maps a null or blank parameter to null. Every other conversion
            // receives the raw parameter value.
            ret = "new BigDecimal( " + variableName + " )";
        } else if ( variableType.equals( "java.util.Date" ) ) {
            StringBuffer ret2 = new StringBuffer();
            ret2.append( "(" + variableName + " == null || " + variableName + ".trim().length()==0) ? null : " );
            // TIME uses java.sql.Time.valueOf (hh:mm:ss), TIMESTAMP uses Timestamp.valueOf
            // (yyyy-mm-dd hh:mm:ss[.f]), and any other JDBC type uses java.sql.Date.valueOf
            // (yyyy-mm-dd). For example, TIMESTAMP on x gives "(x == null || x.trim().length()==0)
            // ? null : java.sql.Timestamp.valueOf( x)".
            switch ( jdbcType ) {
                case Types.TIME:
                case Types.TIMESTAMP:
                    ret2.append( "java.sql." + ( jdbcType == Types.TIME ? "Time" : "Timestamp" ) + ".valueOf( " + variableName + ")" );
                    break;
                default:
                    ret2.append( "java.sql.Date.valueOf( " + variableName + ")" );
            }
            ret = ret2.toString();
        } else if ( variableType.equals( "byte" ) ) {
            ret = "Byte.parseByte( " + variableName + " )";
        } else if ( variableType.equals( "boolean" ) ) {
            // Any text other than "true", ignoring case, yields false.
            ret = variableName + ".equalsIgnoreCase(\"true\")";
        } else if ( variableType.equals( "byte[]" ) ) {
            // getBytes encodes the text with the platform default charset.
            ret = variableName + ".getBytes()";
        } else if ( variableType.equals( "int" ) ) {
            ret = "Integer.parseInt( " + variableName + " )";
        } else if ( variableType.equals( "long" ) ) {
            ret = "Long.parseLong( " + variableName + " )";
        } else if ( variableType.equals( "short" ) ) {
            ret = "Short.parseShort( " + variableName + " )";
        } else if ( variableType.equals( "float" ) ) {
            ret = "Float.parseFloat( " + variableName + " )";
        } else if ( variableType.equals( "double" ) ) {
            ret = "Double.parseDouble( " + variableName + " )";
        } else if ( variableType.equals( "java.lang.Byte" ) ) {
            ret = "new Byte( " + variableName + " )";
        } else if ( variableType.equals( "java.lang.Integer" ) ) {
            ret = "new Integer( " + variableName + " )";
        } else if ( variableType.equals( "java.lang.Long" ) ) {
            ret = "new Long( " + variableName + " )";
        } else if ( variableType.equals( "java.lang.Short" ) ) {
            ret = "new Short( " + variableName + " )";
        } else if ( variableType.equals( "java.lang.Float" ) ) {
            ret = "new Float( " + variableName + " )";
        } else if ( variableType.equals( "java.lang.Double" ) ) {
            ret = "new Double( " + variableName + " )";
        } else {
            // generateGetRequestParameter catches this and writes an ERROR comment into the
            // generated code instead of a declaration.
            throw new RuntimeException( "Incomplete support for type '" + variableType + "'" );
        }
        return ret;
    }

}
