/*
 * Generates Java source for the container-managed-persistence strategy of the J2EE DAO tier, one
 * set of classes per table that has a primary key. generate walks the project's tables and, for
 * each one, writes four entity bean classes built by the private generators here, then the DTO, PK
 * and exception from the shared DAO generators. It also writes the DAO interface, implementation
 * and factory. The nested CmpGenTableDao reuses the shared table DAO generator and replaces its
 * JDBC method bodies with calls on the entity bean's home, found through JNDI. The generated DAO
 * reaches the entities only through the names built by getEntityName and the suffix constants, so
 * those names must agree across every generator.
 */
package com.evdalor.firestorm.codegen.j2ee.cmp;

import com.evdalor.common.progress.ProgressListener;
import com.evdalor.firestorm.api.codegen.CodeGenException;
import com.evdalor.firestorm.codegen.common.CommonOptions;
import com.evdalor.firestorm.codegen.dao.DaoCodeGenHelper;
import com.evdalor.firestorm.codegen.dao.DaoNaming;
import com.evdalor.firestorm.codegen.dao.GenDaoException;
import com.evdalor.firestorm.codegen.dao.GenTableDao;
import com.evdalor.firestorm.codegen.dao.GenTableDto;
import com.evdalor.firestorm.codegen.dao.GenTablePk;
import com.evdalor.firestorm.codegen.j2ee.J2eeProviderOptions;
import com.evdalor.firestorm.codegen.j2ee.codegen.J2eeCodeGenConfig;
import com.evdalor.firestorm.codegen.j2ee.codegen.J2eeConst;
import com.evdalor.firestorm.config.dom.FireStormConfig;
import com.evdalor.firestorm.project.dom.Database;
import com.evdalor.firestorm.project.dom.Project;
import com.evdalor.firestorm.project.dom.TableDao;
import com.evdalor.firestorm.project.dom.TableDaoColumn;
import com.evdalor.firestorm.project.dom.TableDaoFinder;
import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.factory.SourceFactory;
import com.evdalor.jingo.source.factory.SourceWriterFactory;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.helper.SourceHelper;
import com.evdalor.jingo.source.io.SourceWriter;

import java.io.File;
import java.io.IOException;

/**
 * Generates the CMP strategy of the J2EE DAO tier. For each table with a primary key it writes the
 * CMP entity bean (home, remote, bean and primary-key classes in &lt;root&gt;.j2ee.entity, as
 * ejb-jar.xml declares them) and the table DAO layer the session beans call: DTO, PK, DAO interface,
 * DAO exception, factory and an implementation that works through the entity bean's home.
 */
public class CmpCodeGenModule {

    public CmpCodeGenModule() {
    }

    /**
     * Generates the entity beans and the table DAO layer into &lt;out&gt;/src.
     */
    public void generate(FireStormConfig config, Project project, J2eeProviderOptions options, ProgressListener pl)
            throws IOException, CodeGenException {
        // Every generated file goes under the src folder of the configured output location, each
        // with the same header lines.
        File srcDir = new File(options.getOutputFile(), "src");
        String[] fileHeader = DaoCodeGenHelper.getSourceFileHeader();
        SourceWriter w = SourceWriterFactory.getSourceWriter();
        Database db = project.getDatabase();

        // Tables are handled one at a time and in list order. Skipped tables still count toward
        // the progress total.
        TableDao[] table = db.getTableList();
        for (int i = 0; i < table.length; i++) {
            // An entity bean cannot exist without a primary key, so a keyless table gets only a
            // message and no files at all, not even its DTO or DAO.
            if (!table[i].hasPrimaryKey()) {
                pl.message("Table '" + table[i].getSqlName() + "' has no primary key therefore no CMP code will be generated");
                continue;
            }
            pl.message("Generating CMP entity bean for " + table[i].getJavaName());
            // Progress is reported only for tables that are generated. With 5 tables where table 2
            // has no key, the calls are for indexes 0, 1, 3 and 4 out of 5.
            pl.progress(i, table.length);

            // the entity bean
            w.writeSource(srcDir, generateEntityPk(table[i], options), fileHeader);
            w.writeSource(srcDir, generateEntityHome(table[i], options), fileHeader);
            w.writeSource(srcDir, generateEntityRemote(table[i], options), fileHeader);
            w.writeSource(srcDir, generateEntityBean(table[i], options), fileHeader);

            // the DAO layer over it
            w.writeSource(srcDir, GenTableDto.generate(db, table[i], options), fileHeader);
            w.writeSource(srcDir, GenTablePk.generate(table[i], options), fileHeader);
            // The same generator instance writes both the DAO interface (impl false) and its
            // implementation (impl true), both in J2EE mode.
            CmpGenTableDao gen = new CmpGenTableDao(db, table[i], options);
            w.writeSource(srcDir, gen.generate(true, false), fileHeader);
            w.writeSource(srcDir, gen.generate(true, true), fileHeader);
            w.writeSource(srcDir, generateDaoFactory(table[i], options), fileHeader);
            w.writeSource(srcDir, GenDaoException.generate(table[i], options), fileHeader);
        }
    }

    /** The package of the entity beans. */
    private static String getEntityPackageName(CommonOptions options) {
        // All four entity classes share this package, and the DAO implementation imports it whole
        // with a wildcard.
        return options.getRootPackageName() + "." + J2eeCodeGenConfig.ENTITY_SUBPACKAGE;
    }

    /** The name stem of the entity bean classes of a table. */
    private static String getEntityName(TableDao dao) {
        // For example, a table whose Java name is "customer" gives the stem "Customer", to which
        // each class adds its own suffix.
        return SourceHelper.capitalize(dao.getJavaName());
    }

    /** The parameters of create/ejbCreate: one per column. */
    private static JParameter[] createColumnParameters(TableDao dao) {
        // Home create, bean ejbCreate and ejbPostCreate all take this list, one parameter per
        // column in column order, so their signatures line up as EJB requires.
        return DaoCodeGenHelper.createParameterList(dao.getColumnList());
    }

    /**
     * The primary-key class: one public field per key column, named as its cmp-field.
     */
    private JClass generateEntityPk(TableDao dao, J2eeProviderOptions options) {
        JClass c = SourceFactory.createClass(getEntityPackageName(options), getEntityName(dao) + J2eeConst.PK_SUFFIX);
        c.setJavaDoc("Primary key of the " + getEntityName(dao) + " entity bean (table " + dao.getSqlName() + ").");
        c.addImport("java.io.Serializable");
        c.addImplements("Serializable");

        // One public field is created per key column, in key-column order. That order fixes the
        // parameter order of the all-fields constructor.
        TableDaoColumn[] pk = dao.getPrimaryKeyColumnList();
        for (int i = 0; i < pk.length; i++) {
            DaoCodeGenHelper.addImport(c, pk[i].getJavaType());
            c.createAttribute(DaoCodeGenHelper.simplify(pk[i].getJavaType()), pk[i].getJavaName()).setPublic();
        }
        c.createConstructor();
        // This constructor takes every key field in order. It is what findByPrimaryKey calls and
        // getEntityPkExpression build with "new", passing the key values in the same order.
        c.createConstructor(c.getAttributeList());
        // The container compares and hashes primary keys, so the key class gets equals and
        // hashCode over its fields.
        c.createEqualsMethod();
        c.createHashCodeMethod();
        return c;
    }

    /**
     * The remote home: create, findByPrimaryKey and the finders ejb-jar.xml gives EJB-QL queries for
     * (those with a where clause; a complete SQL statement has no EJB-QL form).
     */
    private JClass generateEntityHome(TableDao dao, J2eeProviderOptions options) {
        String name = getEntityName(dao);
        String remote = name + J2eeConst.ENTITY_REMOTE_SUFFIX;
        // Every finder on the home, findByPrimaryKey included, declares the finder and remote
        // exceptions.
        String[] finderExceptions = new String[] { J2eeConst.FINDER_EXCEPTION, J2eeConst.REMOTE_EXCEPTION };

        JClass c = SourceFactory.createClass(getEntityPackageName(options), name + J2eeConst.ENTITY_REMOTE_HOME_SUFFIX);
        c.setInterface(true);
        c.addImplements("EJBHome");
        c.addImport("java.rmi.RemoteException");
        c.addImport("java.util.Collection");
        c.addImport("javax.ejb.*");
        DaoCodeGenHelper.addRequiredImports(c, dao);

        // create takes a value for every column, not just the keys, and returns the remote
        // interface.
        c.createMethod(remote, "create", createColumnParameters(dao),
                new String[] { J2eeConst.CREATE_EXCEPTION, J2eeConst.REMOTE_EXCEPTION });
        c.createMethod(remote, "findByPrimaryKey",
                new JParameter[] { new JParameter(name + J2eeConst.PK_SUFFIX, "pk") }, finderExceptions);

        TableDaoFinder[] finder = dao.getFinderList();
        for (int i = 0; i < finder.length; i++) {
            // findByPrimaryKey is skipped because it is already declared above, which avoids a
            // duplicate method. Query type 0 finders are skipped because only finders with EJB-QL
            // can be declared on a CMP home.
            if (!finder[i].getName().equals("findByPrimaryKey") && finder[i].getQueryType() != 0) {
                // A multi-row finder returns a Collection of remote objects, and a single-row
                // finder returns one remote object.
                c.createMethod(finder[i].isMultiFinder() ? "Collection" : remote, finder[i].getName(),
                        DaoCodeGenHelper.createParameterListForCmp(finder[i].getParameterList()), finderExceptions);
            }
        }
        return c;
    }

    /**
     * The remote interface: getters for all cmp-fields, setters for the non-key ones.
     */
    private JClass generateEntityRemote(TableDao dao, J2eeProviderOptions options) {
        JClass c = SourceFactory.createClass(getEntityPackageName(options), getEntityName(dao) + J2eeConst.ENTITY_REMOTE_SUFFIX);
        c.setInterface(true);
        c.addImplements("EJBObject");
        c.addImport("java.rmi.RemoteException");
        c.addImport("javax.ejb.EJBObject");
        DaoCodeGenHelper.addRequiredImports(c, dao);

        String[] exceptions = new String[] { J2eeConst.REMOTE_EXCEPTION };
        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++) {
            String type = DaoCodeGenHelper.simplify(col[i].getJavaType());
            String field = col[i].getJavaName();
            // Every column, key or not, gets a remote getter that throws RemoteException.
            c.createMethod(type, "get" + SourceHelper.capitalize(field), null, exceptions);
            // Key columns get no setter, since a CMP entity's key cannot change after creation.
            // The DAO update therefore sets only the non-key columns.
            if (!dao.isPrimaryKeyColumn(col[i].getSqlName())) {
                c.createMethod("void", "set" + SourceHelper.capitalize(field),
                        new JParameter[] { new JParameter(type, field) }, exceptions);
            }
        }
        return c;
    }

    /**
     * The bean class: abstract CMP 2.x accessors, or public cmp-fields for EJB 1.1.
     */
    JClass generateEntityBean(TableDao dao, J2eeProviderOptions options) {
        String name = getEntityName(dao);
        // The EJB version decides the bean's form: EJB 1.1 uses a concrete class with public
        // fields, and later versions use an abstract class with abstract accessors the container
        // implements.
        boolean ejb11 = options.getEjbVersion() == J2eeProviderOptions.EJB_1_1;

        JClass c = SourceFactory.createClass(getEntityPackageName(options), name + J2eeConst.ENTITY_IMPL_SUFFIX);
        c.setAbstract(!ejb11);
        c.addImplements("EntityBean");
        c.addImport("javax.ejb.*");
        DaoCodeGenHelper.addRequiredImports(c, dao);
        // The context is stored by setEntityContext and cleared by unsetEntityContext, both
        // defined below.
        c.createAttribute("EntityContext", "entityContext");

        TableDaoColumn[] col = dao.getColumnList();
        for (int i = 0; i < col.length; i++) {
            String type = DaoCodeGenHelper.simplify(col[i].getJavaType());
            String field = col[i].getJavaName();
            JMethod getter = c.createMethod(type, "get" + SourceHelper.capitalize(field));
            JMethod setter = c.createMethod("void", "set" + SourceHelper.capitalize(field),
                    new JParameter[] { new JParameter(type, field) });
            if (ejb11) {
                // Under EJB 1.1 the container persists these public fields, so each field is named
                // exactly like its cmp-field and the accessors just read or write it.
                c.createAttribute(type, field).setPublic();
                getter.setImplementation("return " + field + ";");
                setter.setImplementation("this." + field + " = " + field + ";");
            } else {
                getter.setAbstract(true);
                setter.setAbstract(true);
            }
        }

        JMethod m = c.createMethod(name + J2eeConst.PK_SUFFIX, "ejbCreate", createColumnParameters(dao),
                new String[] { J2eeConst.CREATE_EXCEPTION });
        CodeWriter w = m.getCodeWriter();
        // ejbCreate stores each argument through its setter. This works under both EJB versions,
        // because under 2.x the setter is the container's abstract accessor.
        for (int i = 0; i < col.length; i++) {
            w.writeStatement("set" + SourceHelper.capitalize(col[i].getJavaName()) + "( " + col[i].getJavaName() + " )");
        }
        w.writeInlineComment("the container creates the primary key");
        w.writeStatement("return null");
        w.close();
        // ejbPostCreate must take the same parameters as ejbCreate. It is generated with an empty
        // body.
        c.createMethod("void", "ejbPostCreate", createColumnParameters(dao));

        // The remaining methods are the EntityBean callbacks the interface requires. Apart from
        // the context setters they are left empty, since the container does the persistence.
        m = c.createMethod("void", "setEntityContext", new JParameter[] { new JParameter("EntityContext", "ctx") });
        m.setImplementation("this.entityContext = ctx;");
        m = c.createMethod("void", "unsetEntityContext");
        m.setImplementation("this.entityContext = null;");
        c.createMethod("void", "ejbActivate");
        c.createMethod("void", "ejbPassivate");
        c.createMethod("void", "ejbLoad");
        c.createMethod("void", "ejbStore");
        c.createMethod("void", "ejbRemove");
        return c;
    }

    /**
     * The DAO factory whose create() the session beans call.
     */
    private JClass generateDaoFactory(TableDao dao, J2eeProviderOptions options) {
        JClass c = SourceFactory.createClass(options.getFactoryPackageName(), DaoNaming.getDaoFactoryName(dao));
        c.addImport(options.getDaoPackageName() + ".*");
        c.addImport(options.getDaoImplPackageName() + ".*");

        // The static create method always returns a new DAO implementation instance. Its imports
        // cover both the DAO and implementation packages so the simple names resolve.
        JMethod m = c.createMethod(DaoNaming.getDaoName(dao), "create");
        m.setStatic(true);
        m.setImplementation("return new " + DaoNaming.getDaoImplName(dao) + "();");
        return c;
    }

    /**
     * Generates the table DAO interface and its implementation over the entity bean. Finders that
     * are complete SQL statements (query type 0) have no EJB-QL form, so they are left out, and so
     * are the dynamic SQL finders.
     */
    private static class CmpGenTableDao extends GenTableDao {

        public CmpGenTableDao(Database db, TableDao dao, J2eeProviderOptions options) {
            super(db, dao, options);
        }

        @Override
        public JClass generate(boolean j2eeMode, boolean impl) throws CodeGenException {
            // The shared generator builds the interface or implementation with its standard
            // methods. The overridden write*Body methods below fill those bodies, and this method
            // then adds the CMP members.
            JClass c = super.generate(j2eeMode, impl);
            String name = getEntityName(dao);
            String entity = name + J2eeConst.ENTITY_REMOTE_SUFFIX;
            String home = name + J2eeConst.ENTITY_REMOTE_HOME_SUFFIX;
            String dtoName = DaoNaming.getDtoName(dao);

            // The interface only needs declarations of getMaxRows and setMaxRows. The attribute is
            // created on a scratch class, so that only the accessor and mutator reach the
            // interface and no field does.
            if (!impl) {
                JClass tmp = SourceFactory.createClass("not.used");
                c.createAccessorMutatorMethods(tmp.createAttribute("int", "maxRows"));
                return c;
            }

            c.addImport(getEntityPackageName(options) + ".*");
            c.addImport("java.rmi.RemoteException");
            c.addImport("java.util.ArrayList");
            c.addImport("java.util.Collection");
            c.addImport("java.util.Iterator");
            c.addImport("java.util.List");
            c.addImport("javax.ejb.ObjectNotFoundException");
            c.addImport("javax.naming.InitialContext");
            c.addImport("javax.naming.NamingException");
            // Log4j setup is added only when that logging option is chosen.
            if (options.getLogging() == CommonOptions.LOGGING_LOG4J) {
                DaoCodeGenHelper.configureLog4j(c, dao);
            }

            // The JNDI name is fixed by the table's Java name: for "customer" it is
            // "ejb/customerEntity". The deployment must bind the entity home under that name.
            JAttribute jndi = c.createEnumAttribute("String", "JNDI_NAME", "\"ejb/" + dao.getJavaName() + "Entity\"");
            jndi.setJavaDoc("JNDI name of the " + name + " entity bean home");
            // A value of 0 or less means no limit. Only toDtos reads it, so single-row finders
            // ignore it.
            JAttribute maxRows = c.createAttribute("int", "maxRows");
            maxRows.setJavaDoc("Multi-row finders return at most this many rows when it is above 0");
            c.createAccessorMutatorMethods(maxRows);

            // look up the entity home
            JMethod m = c.createMethod(home, "getHome", null, new String[] { "NamingException" });
            m.setProtected();
            m.setJavaDoc("Looks up the home of the " + name + " entity bean");
            // Each call creates a new InitialContext and repeats the lookup, and nothing is cached
            // between DAO calls.
            m.setImplementation("return (" + home + ") new InitialContext().lookup( JNDI_NAME );");

            // copy an entity into a DTO
            m = c.createMethod(dtoName, "toDto", new JParameter[] { new JParameter(entity, "entity") },
                    new String[] { "RemoteException" });
            m.setProtected();
            m.setJavaDoc("Copies the fields of an entity into a new DTO");
            CodeWriter w = m.getCodeWriter();
            w.writeStatement(dtoName + " dto = new " + dtoName + "()");
            TableDaoColumn[] col = dao.getColumnList();
            // Each column is copied through the remote getter, one network call per column, into
            // the DTO setter of the same capitalized name.
            for (int i = 0; i < col.length; i++) {
                String field = SourceHelper.capitalize(col[i].getJavaName());
                w.writeStatement("dto.set" + field + "( entity.get" + field + "() )");
            }
            w.writeStatement("return dto");
            w.close();

            // copy a collection of entities into a DTO array, up to maxRows
            m = c.createMethod(dtoName + "[]", "toDtos", new JParameter[] { new JParameter("Collection", "entities") },
                    new String[] { "RemoteException" });
            m.setProtected();
            m.setJavaDoc("Copies the entities found by a finder into DTOs, at most maxRows if above 0");
            w = m.getCodeWriter();
            w.writeStatement("List ret = new ArrayList()");
            w.writeStatement("Iterator it = entities.iterator()");
            // The loop stops at maxRows when it is above 0. With maxRows 10 and a finder returning
            // 25 entities, the DAO returns 10 DTOs. An empty collection gives an empty array, not
            // null.
            w.writeWhile("it.hasNext() && (maxRows <= 0 || ret.size() < maxRows)");
            w.writeStatement("ret.add( toDto( (" + entity + ") it.next() ) )");
            w.closeBlock();
            w.writeStatement("return (" + dtoName + "[]) ret.toArray( new " + dtoName + "[ ret.size() ] )");
            w.close();
            return c;
        }

        @Override
        protected void generateFinder(JClass c, TableDao dao, TableDaoFinder finder, boolean impl)
                throws CodeGenException {
            // Complete-SQL finders (type 0) have no EJB-QL counterpart on the home, so they are
            // generated neither in the interface nor in the implementation.
            if (finder.getQueryType() != 0) {
                super.generateFinder(c, dao, finder, impl);
            }
        }

        @Override
        public void writeInsertMethodBody(TableDao dao, JMethod method) throws CodeGenException {
            CodeWriter w = method.getCodeWriter();
            w.writeTry();
            // Every column value comes from the DTO, matching the home's create signature. The new
            // entity's remote object is discarded, and the key comes from the DTO itself.
            w.writeStatement("getHome().create( " + getValueList(dao.getColumnList()) + " )");
            w.writeStatement("return dto.createPk()");
            DaoCodeGenHelper.generateExceptionHandling(w, DaoNaming.getDaoExceptionName(dao), options);
            w.closeBlock();
            w.close();
        }

        @Override
        public void writeUpdateMethodBody(TableDao dao, JMethod method) throws CodeGenException {
            String entity = getEntityName(dao) + J2eeConst.ENTITY_REMOTE_SUFFIX;
            CodeWriter w = method.getCodeWriter();
            w.writeTry();
            // The entity is fetched by the key taken from the pk parameter, then each non-key
            // column is set separately. Key columns have no remote setters.
            w.writeStatement(entity + " entity = getHome().findByPrimaryKey( " + getEntityPkExpression(dao) + " )");
            TableDaoColumn[] col = dao.getNonPrimaryKeyColumnList();
            for (int i = 0; i < col.length; i++) {
                w.writeStatement("entity.set" + SourceHelper.capitalize(col[i].getJavaName()) + "( "
                        + getValueList(new TableDaoColumn[] { col[i] }) + " )");
            }
            DaoCodeGenHelper.generateExceptionHandling(w, DaoNaming.getDaoExceptionName(dao), options);
            w.closeBlock();
            w.close();
        }

        @Override
        public void writeDeleteMethodBody(TableDao dao, JMethod method) throws CodeGenException {
            CodeWriter w = method.getCodeWriter();
            w.writeTry();
            // The entity is removed through the home by its primary key object, so no remote
            // object has to be fetched first.
            w.writeStatement("getHome().remove( " + getEntityPkExpression(dao) + " )");
            DaoCodeGenHelper.generateExceptionHandling(w, DaoNaming.getDaoExceptionName(dao), options);
            w.closeBlock();
            w.close();
        }

        @Override
        public void writeFinderMethodBody(TableDao dao, TableDaoFinder finder, JMethod method)
                throws CodeGenException {
            String call;
            // findByPrimaryKey wraps the finder's parameters into the entity key class. Every
            // other finder passes its parameters straight through in their CMP form.
            if (finder.getName().equals("findByPrimaryKey")) {
                call = "findByPrimaryKey( new " + getEntityName(dao) + J2eeConst.PK_SUFFIX + "( "
                        + DaoCodeGenHelper.writeParameterList(finder.getParameterList()) + " ) )";
            } else {
                call = finder.getName() + "( " + DaoCodeGenHelper.writeParameterListForCmp(finder.getParameterList()) + " )";
            }

            CodeWriter w = method.getCodeWriter();
            w.writeTry();
            // A multi-row finder goes through toDtos and so obeys maxRows.
            if (finder.isMultiFinder()) {
                w.writeStatement("return toDtos( getHome()." + call + " )");
            } else {
                // A single-row finder that matches nothing returns null instead of failing. The
                // ObjectNotFoundException the home throws is caught before the general exception
                // handling below.
                w.writeStatement("return toDto( getHome()." + call + " )");
                w.writeCatch("ObjectNotFoundException", "_nf");
                w.writeStatement("return null");
            }
            DaoCodeGenHelper.generateExceptionHandling(w, DaoNaming.getDaoExceptionName(dao), options);
            w.closeBlock();
            w.close();
        }

        /** The expression building the entity primary key from the DAO method's "pk" parameter. */
        private String getEntityPkExpression(TableDao dao) {
            // The expression reads each key column from "pk" through its accessor, in key-column
            // order, and passes them to the key class's all-fields constructor generated by
            // generateEntityPk.
            return "new " + getEntityName(dao) + J2eeConst.PK_SUFFIX + "( "
                    + DaoCodeGenHelper.writeParameterListUsingAccessors("pk", dao.getPrimaryKeyColumnList()) + " )";
        }

        /** The DTO getter calls for the columns, comma separated ("is" for booleans, as the DTO has it). */
        private String getValueList(TableDaoColumn[] col) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < col.length; i++) {
                // The values are comma-separated in the order given. For columns "name" (String)
                // and "active" (boolean) the result is "dto.getName(), dto.isActive()".
                buf.append(i > 0 ? ", " : "");
                buf.append(col[i].getJavaType().equals("boolean") ? "dto.is" : "dto.get");
                buf.append(SourceHelper.capitalize(col[i].getJavaName())).append("()");
            }
            return buf.toString();
        }
    }
}
