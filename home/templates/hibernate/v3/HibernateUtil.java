package @package@;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.mapping.PersistentClass;

/**
 * Builds the Hibernate session factory from hibernate.cfg.xml and the
 * settings given at generation time, and hands out one session per thread.
 * A save or delete made outside a transaction is committed at once.
 */
public class HibernateUtil
{
    private static final Configuration CONFIGURATION = configure();
    private static final SessionFactory SESSION_FACTORY = CONFIGURATION.buildSessionFactory();
    private static final ThreadLocal SESSION = new ThreadLocal();

    private static Configuration configure()
    {
        Configuration cfg = new Configuration().configure();
        set(cfg, "hibernate.dialect", "@dialect@");
        set(cfg, "hibernate.connection.driver_class", @jdbc.driver@);
        set(cfg, "hibernate.connection.url", @jdbc.url@);
        set(cfg, "hibernate.connection.username", @jdbc.user@);
        set(cfg, "hibernate.connection.password", @jdbc.password@);
        return cfg;
    }

    private static void set(Configuration cfg, String name, String value)
    {
        if (value != null) {
            cfg.setProperty(name, value);
        }
    }

    /**
     * Returns the current thread's session, opening one if needed.
     */
    public static Session currentSession()
    {
        return (Session) Proxy.newProxyInstance(Session.class.getClassLoader(),
                new Class[] { Session.class }, new CommitHandler(openSession()));
    }

    private static Session openSession()
    {
        Session session = (Session) SESSION.get();
        if (session == null || !session.isOpen()) {
            session = SESSION_FACTORY.openSession();
            SESSION.set(session);
        }
        return session;
    }

    /**
     * Runs SELECT * on the table with the optional WHERE clause (with ?
     * placeholders bound to params) and returns the entities mapped to
     * that table. The DTO class cls is not needed to find them.
     */
    public static List executeSQLQuery(String sqlTableName, Class cls, String whereSql, Object[] params)
    {
        String sql = "SELECT * FROM " + sqlTableName;
        if (whereSql != null) {
            sql += " WHERE " + whereSql;
        }
        SQLQuery query = openSession().createSQLQuery(sql);
        query.addEntity(getEntityName(sqlTableName));
        for (int i = 0; params != null && i < params.length; i++) {
            query.setParameter(i, params[i]);
        }
        return query.list();
    }

    private static String getEntityName(String sqlTableName)
    {
        for (Iterator i = CONFIGURATION.getClassMappings(); i.hasNext();) {
            PersistentClass pc = (PersistentClass) i.next();
            if (pc.getTable().getName().equalsIgnoreCase(sqlTableName)) {
                return pc.getEntityName();
            }
        }
        throw new IllegalArgumentException("No class is mapped to table " + sqlTableName);
    }

    /**
     * Wraps save and delete in a transaction when none is active.
     */
    private static class CommitHandler implements InvocationHandler
    {
        private final Session session;

        CommitHandler(Session session)
        {
            this.session = session;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            String name = method.getName();
            boolean write = name.equals("save") || name.equals("delete");
            Transaction tx = null;
            if (write && !session.getTransaction().isActive()) {
                tx = session.beginTransaction();
            }
            try {
                Object result = method.invoke(session, args);
                if (tx != null) {
                    tx.commit();
                }
                return result;
            } catch (InvocationTargetException e) {
                if (tx != null) {
                    tx.rollback();
                }
                throw e.getCause();
            }
        }
    }
}
