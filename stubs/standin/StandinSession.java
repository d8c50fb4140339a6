/*
 * Stand-in for an Oracle database session, the server end of an Oracle JDBC connection. The
 * database is an H2 database in the folder named by the system property oracle.standin.dir
 * (default: the folder "standin" under the working directory): the service, SID or container name
 * names the file <name>.mv.db (an exact name first, else one differing only in case). H2 checks user
 * and password. Each session searches the schemas SYS, XDB and WMSYS (those that exist) for
 * unqualified names, so DBA_USERS and SYS.DBA_USERS name the same view.
 *
 * The Connection handed out is a proxy of the H2 connection that
 * - rewrites each statement with OracleSql before H2 sees it (PL/SQL blocks given to prepareCall are
 *   passed on as written, so H2 rejects them with its own error);
 * - runs ALTER SESSION SET CONTAINER = X by moving the session to the stand-in database X;
 * - hands out, for a statement that H2 cannot prepare, a prepared statement that raises H2's error
 *   when it is executed: Oracle's driver parses a statement on its first execution, so that is
 *   where an error in it (a missing view, say) shows;
 * - reports H2's "table or view not found" and "schema not found" as Oracle error 942.
 */
package standin;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLSyntaxErrorException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.h2.api.ErrorCode;

public final class StandinSession implements InvocationHandler {

    /** System property naming the folder of the stand-in databases. */
    public static final String DIR_PROPERTY = "oracle.standin.dir";

    private static final String H2_SETTINGS = ";MODE=Oracle;NON_KEYWORDS=VALUE;IFEXISTS=TRUE;AUTO_SERVER=TRUE";
    private static final String[] SEARCH_PATH = {"SYS", "XDB", "WMSYS"};
    private static final Set<Integer> NOT_FOUND = Set.of(ErrorCode.TABLE_OR_VIEW_NOT_FOUND_1,
            ErrorCode.TABLE_OR_VIEW_NOT_FOUND_WITH_CANDIDATES_2, ErrorCode.TABLE_OR_VIEW_NOT_FOUND_DATABASE_EMPTY_1,
            ErrorCode.SCHEMA_NOT_FOUND_1);
    private static final Set<String> SQL_METHODS = Set.of("execute", "executeQuery", "executeUpdate", "executeLargeUpdate");

    private final Properties login = new Properties();
    private final Connection proxy;
    private Connection h2;

    private StandinSession(String database, Properties info) throws SQLException {
        login.setProperty("user", info.getProperty("user", ""));
        login.setProperty("password", info.getProperty("password", ""));
        h2 = connect(database);
        proxy = (Connection) Proxy.newProxyInstance(StandinSession.class.getClassLoader(),
                new Class<?>[] {Connection.class}, this);
    }

    /** Opens a session on the stand-in database named database, logging on with info's user and password. */
    public static Connection open(String database, Properties info) throws SQLException {
        return new StandinSession(database, info).proxy;
    }

    private Connection connect(String database) throws SQLException {
        Path dir = Paths.get(System.getProperty(DIR_PROPERTY, "standin")).toAbsolutePath().normalize();
        if (!database.matches("[A-Za-z0-9_$#][A-Za-z0-9_$#.-]*")) {
            throw new SQLException("No stand-in database may be named \"" + database + "\"", "08001");
        }
        String file = database;
        if (!Files.exists(dir.resolve(database + ".mv.db"))) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.mv.db")) {
                for (Path path : files) {
                    String name = path.getFileName().toString();
                    name = name.substring(0, name.length() - ".mv.db".length());
                    if (name.equalsIgnoreCase(database)) {
                        file = name;
                    }
                }
            } catch (IOException e) {
                // No readable folder: H2 reports the database as not found below.
            }
        }
        Connection c = new org.h2.Driver().connect("jdbc:h2:" + dir.resolve(file) + H2_SETTINGS, login);
        try {
            setSearchPath(c);
        } catch (SQLException e) {
            c.close();
            throw e;
        }
        return c;
    }

    private static void setSearchPath(Connection c) throws SQLException {
        Set<String> present = new HashSet<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA")) {
            while (rs.next()) {
                present.add(rs.getString(1));
            }
        }
        List<String> path = new ArrayList<>();
        for (String schema : SEARCH_PATH) {
            if (present.contains(schema)) {
                path.add('"' + schema + '"');
            }
        }
        if (!path.isEmpty()) {
            try (Statement st = c.createStatement()) {
                st.execute("SET SCHEMA_SEARCH_PATH " + String.join(", ", path));
            }
        }
    }

    /** Moves this session to the stand-in database named container. */
    private synchronized void switchTo(String container) throws SQLException {
        Connection next = connect(container);
        Connection previous = h2;
        h2 = next;
        previous.close();
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        try {
            switch (method.getName()) {
                case "close":
                    h2.close();
                    return null;
                case "isClosed":
                    return h2.isClosed();
                case "nativeSQL":
                    return OracleSql.rewrite((String) args[0], h2);
                case "prepareStatement":
                    String container = OracleSql.container((String) args[0]);
                    if (container != null) {
                        return containerSwitch(container);
                    }
                    args = args.clone();
                    args[0] = OracleSql.rewrite((String) args[0], h2);
                    break;
                default:
                    if (method.getDeclaringClass() == Object.class) {
                        return objectMethod(self, method, args);
                    }
            }
            Object result;
            try {
                result = call(h2, method, args);
            } catch (SQLException e) {
                if (!"prepareStatement".equals(method.getName()) || h2.isClosed()) {
                    throw e;
                }
                return failedStatement(oracleError(e));
            }
            return result instanceof Statement ? statement((Statement) result, method.getReturnType()) : result;
        } catch (SQLException e) {
            throw oracleError(e);
        }
    }

    /** A statement of this session: SQL given to execute* is rewritten, ALTER SESSION SET CONTAINER run. */
    private Object statement(Statement st, Class<?> type) {
        return Proxy.newProxyInstance(StandinSession.class.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return objectMethod(self, m, a);
            }
            if ("getConnection".equals(m.getName())) {
                return proxy;
            }
            try {
                if (a != null && a.length > 0 && a[0] instanceof String && SQL_METHODS.contains(m.getName())) {
                    String container = OracleSql.container((String) a[0]);
                    if (container != null) {
                        return switchResult(m, container);
                    }
                    a = a.clone();
                    a[0] = OracleSql.rewrite((String) a[0], h2);
                }
                return call(st, m, a);
            } catch (SQLException e) {
                throw oracleError(e);
            }
        });
    }

    /** A prepared statement whose preparation failed: parameters are taken, running it raises error. */
    private PreparedStatement failedStatement(SQLException error) {
        return statement((m, a) -> {
            if (m.getName().startsWith("set") && m.getReturnType() == void.class) {
                return null;
            }
            throw error;
        });
    }

    /** The prepared form of ALTER SESSION SET CONTAINER: execute() switches the session. */
    private PreparedStatement containerSwitch(String container) {
        return statement((m, a) -> {
            if (a == null && SQL_METHODS.contains(m.getName())) {
                return switchResult(m, container);
            }
            throw new SQLFeatureNotSupportedException(m.getName() + " on ALTER SESSION SET CONTAINER");
        });
    }

    private interface StatementCall {
        Object call(Method m, Object[] args) throws Throwable;
    }

    /** A prepared statement that the stand-in answers itself: close() and getConnection() as usual, the rest by call. */
    private PreparedStatement statement(StatementCall call) {
        boolean[] closed = {false};
        return (PreparedStatement) Proxy.newProxyInstance(StandinSession.class.getClassLoader(),
                new Class<?>[] {PreparedStatement.class}, (self, m, a) -> {
                    if (m.getDeclaringClass() == Object.class) {
                        return objectMethod(self, m, a);
                    }
                    switch (m.getName()) {
                        case "close":
                            closed[0] = true;
                            return null;
                        case "isClosed":
                            return closed[0];
                        case "getConnection":
                            return proxy;
                        default:
                            if (closed[0]) {
                                throw new SQLException("Statement is closed");
                            }
                            return call.call(m, a);
                    }
                });
    }

    private Object switchResult(Method m, String container) throws SQLException {
        if ("executeQuery".equals(m.getName())) {
            throw new SQLException("ALTER SESSION returns no result set");
        }
        switchTo(container);
        if (m.getReturnType() == boolean.class) {
            return Boolean.FALSE;
        }
        return m.getReturnType() == long.class ? (Object) 0L : (Object) 0;
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static Object objectMethod(Object self, Method m, Object[] args) {
        switch (m.getName()) {
            case "equals":
                return self == args[0];
            case "hashCode":
                return System.identityHashCode(self);
            default:
                return "stand-in " + self.getClass().getInterfaces()[0].getSimpleName();
        }
    }

    /** H2's "table or view not found" (and "schema not found") as Oracle's ORA-00942. */
    static SQLException oracleError(SQLException e) {
        if (NOT_FOUND.contains(e.getErrorCode())) {
            return new SQLSyntaxErrorException("ORA-00942: table or view does not exist\n" + e.getMessage(), "42000", 942, e);
        }
        return e;
    }
}
