/*
 * Stand-in for Oracle's Universal Connection Pool factory (oracle.ucp.jdbc.PoolDataSourceFactory).
 * The pool holds ONE database session, opened through the stand-in oracle.jdbc.OracleDriver on the
 * first getConnection(). Every getConnection() hands out that session; closing a handed-out
 * connection ends only that handle and keeps the session open, so a container switched on one
 * handle (ALTER SESSION SET CONTAINER) stays in force for the next.
 */
package oracle.ucp.jdbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

public final class PoolDataSourceFactory {

    private PoolDataSourceFactory() {
    }

    public static PoolDataSource getPoolDataSource() {
        return new OneSessionPool();
    }

    private static final class OneSessionPool implements PoolDataSource {
        private final Properties properties = new Properties();
        private String url;
        private Connection session;

        /** No effect: the stand-in has no cluster events to react to. */
        @Override
        public void setFastConnectionFailoverEnabled(boolean enabled) {
        }

        /** No effect: connections always come from the stand-in driver. */
        @Override
        public void setConnectionFactoryClassName(String className) {
        }

        @Override
        public void setURL(String url) {
            this.url = url;
        }

        @Override
        public void setUser(String user) {
            properties.setProperty("user", user);
        }

        @Override
        public void setPassword(String password) {
            properties.setProperty("password", password);
        }

        @Override
        public void setConnectionProperties(Properties connectionProperties) {
            properties.putAll(connectionProperties);
        }

        @Override
        public synchronized Connection getConnection() throws SQLException {
            if (session == null || session.isClosed()) {
                session = new OracleDriver().connect(url, properties);
                if (session == null) {
                    throw new SQLException("Invalid Oracle URL specified: " + url, "08001");
                }
            }
            Connection shared = session;
            boolean[] closed = {false};
            return (Connection) Proxy.newProxyInstance(PoolDataSourceFactory.class.getClassLoader(),
                    new Class<?>[] {Connection.class}, (self, method, args) -> {
                        switch (method.getName()) {
                            case "close":
                                closed[0] = true;
                                return null;
                            case "isClosed":
                                return closed[0] || shared.isClosed();
                            case "equals":
                                return self == args[0];
                            case "hashCode":
                                return System.identityHashCode(self);
                            default:
                                if (closed[0] && method.getDeclaringClass() == Connection.class) {
                                    throw new SQLException("Connection handle is closed", "08003");
                                }
                                try {
                                    return method.invoke(shared, args);
                                } catch (InvocationTargetException e) {
                                    throw e.getCause();
                                }
                        }
                    });
        }
    }
}
