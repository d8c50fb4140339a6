/*
 * Stand-in for Oracle built-in functions that the program's SQL calls and H2 lacks. The stand-in
 * database's schema script maps them with these lines (FORCE: the class is looked up when the
 * function is first called, so the script runs with H2 alone on the class path):
 *
 *   CREATE FORCE ALIAS SYS.SYS_CONTEXT FOR 'standin.OracleFunctions.sysContext';
 *   CREATE FORCE ALIAS SYS.DBTIMEZONE FOR 'standin.OracleFunctions.dbTimeZone';
 *   CREATE SCHEMA DBMS_UTILITY;
 *   CREATE FORCE ALIAS DBMS_UTILITY.PORT_STRING FOR 'standin.OracleFunctions.portString';
 *
 * SYS_CONTEXT and DBTIMEZONE are reached unqualified through the session's schema search path;
 * OracleSql adds the parentheses that DBTIMEZONE and DBMS_UTILITY.PORT_STRING are written without.
 */
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;

public final class OracleFunctions {

    private OracleFunctions() {
    }

    /**
     * SYS_CONTEXT(namespace, parameter): the value stored for them in SYS.STANDIN_SYS_CONTEXT
     * (names compared case-insensitively), or NULL when none is stored.
     */
    public static String sysContext(Connection conn, String namespace, String parameter) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT \"VALUE\" FROM SYS.STANDIN_SYS_CONTEXT "
                + "WHERE UPPER(NAMESPACE) = UPPER(?) AND UPPER(PARAMETER) = UPPER(?)")) {
            ps.setString(1, namespace);
            ps.setString(2, parameter);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** DBMS_UTILITY.PORT_STRING: the hardware and operating system this stand-in runs on, as "arch/os". */
    public static String portString() {
        return System.getProperty("os.arch") + "/" + System.getProperty("os.name");
    }

    /** DBTIMEZONE: the current offset of the default time zone, as +HH:MM or -HH:MM. */
    public static String dbTimeZone() {
        int seconds = ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds();
        int minutes = Math.abs(seconds) / 60;
        return String.format("%s%02d:%02d", seconds < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }
}
