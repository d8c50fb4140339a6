/*
 * Stand-in for Oracle built-in functions that the program's SQL calls and H2 lacks. The stand-in
 * database's schema script maps them with these lines (FORCE: the class is looked up when the
 * function is first called, so the script runs with H2 alone on the class path):
 *
 *   CREATE FORCE ALIAS SYS.SYS_CONTEXT FOR 'standin.OracleFunctions.sysContext';
 *   CREATE FORCE ALIAS SYS.DBTIMEZONE FOR 'standin.OracleFunctions.dbTimeZone';
 *   CREATE SCHEMA DBMS_UTILITY;
 *   CREATE FORCE ALIAS DBMS_UTILITY.PORT_STRING FOR 'standin.OracleFunctions.portString';
 *   CREATE FORCE ALIAS SYS.EXTRACTVALUE FOR 'standin.OracleFunctions.extractValue';
 *   CREATE FORCE ALIAS SYS.NLS_CHARSET_NAME FOR 'standin.OracleFunctions.nlsCharsetName';
 *   CREATE SCHEMA UTL_I18N;
 *   CREATE FORCE ALIAS UTL_I18N.VALIDATE_CHARACTER_ENCODING FOR 'standin.OracleFunctions.validateCharacterEncoding';
 *
 * SYS_CONTEXT, DBTIMEZONE, EXTRACTVALUE and NLS_CHARSET_NAME are reached unqualified through the
 * session's schema search path;
 * OracleSql adds the parentheses that DBTIMEZONE and DBMS_UTILITY.PORT_STRING are written without.
 */
package standin;

import java.io.IOException;
import java.io.StringReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.ZoneId;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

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

    /**
     * EXTRACTVALUE(xml, xpath): the text of the one node that the XPath expression selects in the
     * XML document (XMLType columns are XML text in the stand-in), NULL when it selects none or the
     * text is empty; an error when it selects more than one.
     */
    public static String extractValue(String xml, String xpath) throws SQLException {
        if (xml == null || xpath == null) {
            return null;
        }
        NodeList nodes;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath,
                    factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))), XPathConstants.NODESET);
        } catch (ParserConfigurationException | SAXException | IOException | XPathExpressionException e) {
            throw new SQLException("ORA-31011: XML parsing failed: " + e.getMessage(), "99999", 31011, e);
        }
        if (nodes.getLength() > 1) {
            throw new SQLException("ORA-19025: EXTRACTVALUE returns value of only one node", "99999", 19025);
        }
        String text = nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
        return text == null || text.isEmpty() ? null : text;
    }

    /** NLS_CHARSET_NAME(id): the name of the character set with that id in SYS.STANDIN_CHARSETS, or NULL. */
    public static String nlsCharsetName(Connection conn, Long id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT NAME FROM SYS.STANDIN_CHARSETS WHERE CHARSET_ID = ?")) {
            ps.setObject(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * UTL_I18N.VALIDATE_CHARACTER_ENCODING(text): 0 when every character of the text can be encoded
     * in the database character set (NLS_CHARACTERSET, mapped to a Java charset by
     * SYS.STANDIN_CHARSETS), else the 1-based position of the first character that cannot.
     */
    public static Integer validateCharacterEncoding(Connection conn, String text) throws SQLException {
        if (text == null) {
            return null;
        }
        String javaName = null;
        try (PreparedStatement ps = conn.prepareStatement("SELECT C.JAVA_NAME FROM SYS.NLS_DATABASE_PARAMETERS P "
                + "JOIN SYS.STANDIN_CHARSETS C ON C.NAME = P.\"VALUE\" WHERE P.PARAMETER = 'NLS_CHARACTERSET'");
             ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                javaName = rs.getString(1);
            }
        }
        if (javaName == null) {
            throw new SQLException("The database character set has no entry in SYS.STANDIN_CHARSETS", "99999");
        }
        CharsetEncoder encoder = Charset.forName(javaName).newEncoder();
        int position = 1;
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i)), position++) {
            if (!encoder.canEncode(CharBuffer.wrap(text, i, i + Character.charCount(text.codePointAt(i))))) {
                return position;
            }
        }
        return 0;
    }
}
