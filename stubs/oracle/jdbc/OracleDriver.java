/*
 * Stand-in for Oracle's JDBC driver (oracle.jdbc.OracleDriver). It accepts jdbc:oracle:thin:@,
 * jdbc:oracle:oci:@ and jdbc:oracle:oci8:@ URLs and opens, instead of a network connection, the H2
 * stand-in database named by the URL's service name or SID (see standin.StandinSession). Host and
 * port are ignored. Connect strings understood:
 *   @//host:port/service, @host:port/service, @host/service (optionally tcp:// or tcps://,
 *   :server or /instance after the service, and ?parameters), @host:port:SID,
 *   @(DESCRIPTION=...(SERVICE_NAME=service)...) or (SID=sid), and a bare @alias (taken as the name).
 * With the oci driver and nothing after @, the name is the environment variable ORACLE_SID.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.StandinSession;

public class OracleDriver implements Driver {

    private static final Pattern URL = Pattern.compile("^jdbc:oracle:(thin|oci8?):@(.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern DESCRIPTOR_NAME = Pattern.compile("\\(\\s*(?:SERVICE_NAME|SID)\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The version of this driver: the stand-in and the H2 engine under it. */
    public static String getDriverVersion() {
        return "stand-in on H2 " + org.h2.engine.Constants.FULL_VERSION;
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = url == null ? null : URL.matcher(url.trim());
        if (m == null || !m.matches()) {
            return null;
        }
        String name = databaseName(m.group(1).toLowerCase(Locale.ROOT), m.group(2).trim());
        if (name == null || name.isEmpty()) {
            throw new SQLException("No service name or SID in the connect string: " + url, "08001");
        }
        return StandinSession.open(name, info == null ? new Properties() : info);
    }

    /** The service name or SID of a connect string (the part after '@'). */
    static String databaseName(String driver, String connect) {
        if (connect.isEmpty()) {
            return driver.startsWith("oci") ? System.getenv("ORACLE_SID") : null;
        }
        if (connect.startsWith("(")) {
            Matcher d = DESCRIPTOR_NAME.matcher(connect);
            return d.find() ? d.group(1) : null;
        }
        String s = connect.replaceFirst("^[A-Za-z]+://", "").replaceFirst("^//", "").replaceFirst("\\?.*$", "");
        s = s.replaceFirst("^\\[[^\\]]*\\]", "host");
        int slash = s.indexOf('/');
        if (slash >= 0) {
            return s.substring(slash + 1).split("[:/]")[0];
        }
        String[] parts = s.split(":");
        if (parts.length == 3) {
            return parts[2];
        }
        return parts.length == 1 ? parts[0] : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && URL.matcher(url.trim()).matches();
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return org.h2.engine.Constants.VERSION_MAJOR;
    }

    @Override
    public int getMinorVersion() {
        return org.h2.engine.Constants.VERSION_MINOR;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }
}
