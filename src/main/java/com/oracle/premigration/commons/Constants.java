/*
 * Gathers the tool's shared values in a class that cannot be instantiated from outside: resource
 * paths, message and error keys, report widths and characters, object type names and two SQL
 * texts. Fields set from literals or from concatenations of constants are compile-time constants,
 * which Java copies into every class that reads them, so changing one needs those classes
 * recompiled. The 19c query's common table expression joins the internal all-tables view to obj$,
 * dba_users and tab$. It drops gensby -1, maps 3, 2 and 0 to NONE, PLSQL and ID KEY and any other
 * value to FULL, and excludes the listed internal schemas, name patterns and modeltab$ tables. The
 * traditional query returns the same three columns from a dictionary view.
 */
package com.oracle.premigration.commons;

/** General constants used throughout the tool */
public class Constants {

    /**
     * The only constructor is private, so code outside this class can neither create an instance
     * nor extend it; every member is static.
     */
    private Constants() {}

    // Resources
    public static final String GENERAL_MESSAGE_RESOURCE_PATH =
            "/general_messages";
    /**
     * The leading slash means that, if one of these names is passed to Class.getResource or
     * getResourceAsStream, it resolves from the classpath root rather than from this class's
     * package.
     */
    public static final String CHECK_MESSAGE_RESOURCE_PATH =
            "/check_messages";
    public static final String ERROR_MESSAGE_RESOURCE_PATH =
            "/error_messages";
    public static final String EXCEPTION_MESSAGE_RESOURCE_PATH =
            "/exceptions_messages";
    public static final String TEXT_REPORT_RESOURCE_PATH =
            "/text_report";
    public static final String HTML_REPORT_RESOURCE_PATH =
            "/html_report";

    // General
    public static final String TRUE = "TRUE";
    /**
     * Flags are spelled in upper case, and String.equals is case-sensitive, so a value read as
     * "true" equals TRUE only after upper-casing it or when compared with equalsIgnoreCase.
     */
    public static final String FALSE = "FALSE";
    public static final String YES = "YES";
    public static final String NO = "NO";
    public static final String NONE = "NONE";
    /**
     * Character set names are plain upper-case text; UTF8 and AL32UTF8 are different strings, so
     * an equality test against one never matches the other.
     */
    public static final String AL32UTF8 = "AL32UTF8";
    public static final String AL16UTF16 = "AL16UTF16";
    public static final String UTF8 = "UTF8";
    public static final String EXTENDED = "EXTENDED";
    public static final String STANDARD = "STANDARD";
    /**
     * Contains a literal dollar sign, which needs no escaping in a Java literal but must be quoted
     * if the value is used as a regex or as a replacement string in String.replaceAll.
     */
    public static final String CDB_ROOT = "CDB$ROOT";
    public static final String VALID = "VALID";

    // Handy
    public static final String NEW_LINE = System.lineSeparator();
    /**
     * NEW_LINE above calls System.lineSeparator() when the class is initialized, so it is not a
     * compile-time constant and differs by platform, for example CRLF on Windows and LF on Unix;
     * SPACE and the fields after it are fixed literals.
     */
    public static final String SPACE = " ";
    public static final String EMPTY_STRING = "";
    /**
     * Holds a plain day count with no unit conversion; 90 days in milliseconds is 7,776,000,000,
     * which is above Integer.MAX_VALUE, so such a product must be computed in long.
     */
    public static final int MAXIMUM_AGE_BUILD_DAYS = 90;
    public static final String NOT_DEFINED = "N/A";

    /**
     * Holds a file name only, with no leading slash or folder, so the location it resolves against
     * depends on how it is loaded.
     */
    public static final String REPORT_JSON_SCHEMA = "CPATReportSchema.json";

    /**
     * Both base names have no extension, and the summary name begins with the full
     * OUTPUT_BASE_FILENAME followed by an underscore, so a prefix match on the plain base name
     * also matches summary file names.
     */
    public static final String OUTPUT_BASE_FILENAME = "premigration_advisor";
    public static final String SUMMARY_OUTPUT_BASE_FILENAME = "premigration_advisor_summary";
    /**
     * Counts characters of a path string; String.length counts UTF-16 code units, so each
     * character outside the Basic Multilingual Plane counts as two against the 200 limit.
     */
    public static final int MAX_LENGTH_PATH = 200;
    /**
     * These parameter names are lower case, unlike most constants here, so a case-sensitive
     * comparison against upper-case names misses them unless case is normalized first.
     */
    public static final String STREAMS_POOL_SIZE = "streams_pool_size";
    public static final String SHARED_POOL_SIZE = "shared_pool_size";
    public static final String SGA_TARGET = "sga_target";
    public static final String MEMORY_TARGET = "memory_target";
    /**
     * The two launcher script names differ only in their extension, .sh versus .cmd.
     */
    public static final String CPAT_COMMAND_UNIX = "premigration.sh";
    public static final String CPAT_COMMAND_WINDOWS = "premigration.cmd";

    // Messages
    public static final String CPAT_TERMINAL_WIDTH = "CPAT_TERMINAL_WIDTH";

    // General tool messages
    public static final String APP_BANNER_MSG = "APP_BANNER_MSG";
    /**
     * Each message key's value repeats its field name exactly, so renaming the field alone leaves
     * the key text unchanged, and only editing the value changes the key.
     */
    public static final String APP_COMPLETED_MSG = "APP_COMPLETED_MSG";
    public static final String APP_REPORT_LOCATION_MSG =
            "APP_REPORT_LOCATION_MSG";
    public static final String APP_PROPERTIES_LOCATION_MSG =
            "APP_PROPERTIES_LOCATION_MSG";
    public static final String APP_ZIPFILE_LOCATION_MSG =
            "APP_ZIPFILE_LOCATION_MSG";
    public static final String APP_POSSIBLE_EXPIRED_ACCOUNT_MSG =
            "APP_POSSIBLE_EXPIRED_ACCOUNT_MSG";
    public static final String APP_LOG_FILE_DETAILS_MSG =
            "APP_LOG_FILE_DETAILS_MSG";
    public static final String APP_VERSION_MSG = "APP_VERSION_MSG";
    public static final String APP_BUILD_DATE_MSG = "APP_BUILD_DATE_MSG";
    public static final String APP_BUILD_HASH_MSG = "APP_BUILD_HASH_MSG";
    public static final String APP_ALLOW_UNSUPPORTED_VERSION =
            "APP_ALLOW_UNSUPPORTED_VERSION";
    public static final String APP_PROGRESS_SPAWNED_TASKS =
            "APP_PROGRESS_SPAWNED_TASKS";
    public static final String APP_CLI_PROGRESS_SPAWNED_TASKS =
            "APP_CLI_PROGRESS_SPAWNED_TASKS";

    // CLI Mode
    public static final String APP_CLI_MODE_BANNER_MSG =
            "APP_CLI_MODE_BANNER_MSG";
    public static final String APP_CLI_MODE_SYMBOL =
            "APP_CLI_MODE_SYMBOL";
    public static final String APP_CLI_MODE_EXIT =
            "APP_CLI_MODE_EXIT";
    public static final String APP_CLI_MODE_INVALID_COMMAND =
            "APP_CLI_MODE_INVALID_COMMAND";
    public static final String APP_CLI_MODE_HELP_INFO =
            "APP_CLI_MODE_HELP_INFO";

    // Notifications
    public static final String APP_LATEST_VERSION_JSON_FILE =
            "cpat.json";
    /**
     * The last path segment of this address spells out the same name as
     * APP_LATEST_VERSION_JSON_FILE as literal text instead of referencing it, so editing one
     * leaves the other unchanged.
     */
    public static final String APP_LATEST_VERSION_URL =
            "https://www.oracle.com/a/tech/docs/cpat.json";
    public static final String APP_MOS_NOTE_ID = "2758371.1";
    /**
     * Concatenates a literal with APP_MOS_NOTE_ID; because both parts are constants, the result is
     * still a compile-time constant and follows any change to the ID constant.
     */
    public static final String APP_MOS_NOTE_URL =
            "https://support.oracle.com/epmos/faces/" +
            "DocumentDisplay?id=" + APP_MOS_NOTE_ID;
    /**
     * JSON object keys are case-sensitive, so these names must match the version document's keys
     * letter for letter, including the camel case.
     */
    public static final String APP_LATEST_VERSION_JSON_FIELD =
            "latestVersion";
    public static final String APP_MOS_URL_JSON_FIELD =
            "mosNoteURL";
    /**
     * The port is kept as a String so it joins into APP_LATEST_VERSION_LRG_URL without conversion;
     * changing it moves that local address too, whose file name part is again literal text.
     */
    public static final String APP_LATEST_VERSION_LRG_PORT = "8675";
    public static final String APP_LATEST_VERSION_LRG_URL =
            "http://localhost:" + APP_LATEST_VERSION_LRG_PORT + "/cpat.json";

    // Properties
    public static final String DEFAULT_PROPERTY_SCREEN_REGEX =
            "[^a-zA-Z0-9.,_#\\s]";
    /**
     * A dot separates namespace parts; the negated class in the regex above matches any character
     * that is not an ASCII letter, digit, period, comma, underscore, # or whitespace, so a.b_c has
     * no match while a.b;c matches at the semicolon.
     */
    public static final String PROPERTY_NAMESPACE_SEPARATOR =
            ".";

    // Constants for Txt Report
    // Maximum width of txt report
    public static final int TEXT_REPORT_WIDTH_DEFAULT = 132;
    /**
     * Placeholder label text; the angle brackets are literal characters, which show as-is in plain
     * text but need escaping to display in HTML.
     */
    public static final String TEXT_REPORT_NO_LABEL = "<none>";
    /**
     * DASH_CHAR holds a tilde, not a hyphen; the hyphen is LINE_CHAR and the equals sign is
     * PARALLEL_DASH_CHAR.
     */
    public static final char DASH_CHAR = '~';
    public static final char PARALLEL_DASH_CHAR = '=';
    public static final char LINE_CHAR = '-';

    /**
     * A width in characters that is separate from and smaller than TEXT_REPORT_WIDTH_DEFAULT (74
     * versus 132), so changing the report width leaves this limit as it is.
     */
    public static final int MAX_FIXUP_LINE_WIDTH = 74;

    // HTML report
    public static final String HTML_COMMON_BASE_PATH =
            "common/HtmlReport/";

    /**
     * These relative folder paths end in a slash so a file name can be appended directly; for
     * example, DEFAULT_PROPERTIES_PATH plus x.properties gives
     * common/defaultProperties/x.properties.
     */
    public static final String DEFAULT_PROPERTIES_PATH =
            "common/defaultProperties/";

    // Base path to output database specific file for OEE
    public static final String OEE_COMMON_BASE_PATH =
            "common/oee/";

    // SQL line comment prefixes
    public static final String SQL_LINE_COMMENT = "--";
    /**
     * The digit in each name counts the spaces after the two dashes: _1 has one, _4 has four, and
     * SQL_LINE_COMMENT has none.
     */
    public static final String SQL_LINE_COMMENT_1 = "-- ";
    public static final String SQL_LINE_COMMENT_4 = "--    ";

    public static final String JAVAVM_FIXUP_NAME = "enable_javavm";

    // Object types
    public static final String WILDCARD_DATATYPE = "ALL";
    /**
     * Object type names keep their inner spaces, as in DATABASE LINK, JAVA SOURCE, ROLE GRANT and
     * XML SCHEMA, so they equal only type strings written with a space, never with an underscore;
     * WILDCARD_DATATYPE above is the text ALL.
     */
    public static final String DB_LINK_FIXED_DATATYPE = "DATABASE LINK";
    public static final String DIRECTORY_FIXED_DATATYPE = "DIRECTORY";
    public static final String GRANT_FIXED_DATATYPE = "GRANT";
    public static final String INDEX_FIXED_DATATYPE = "INDEX";
    public static final String JAVA_SOURCE_FIXED_DATATYPE = "JAVA SOURCE";
    public static final String JOB_FIXED_DATATYPE = "JOB";
    public static final String LIBRARY_FIXED_DATATYPE = "LIBRARY";
    public static final String ROLE_GRANT_FIXED_DATATYPE = "ROLE GRANT";
    public static final String SYNONYM_FIXED_DATATYPE = "SYNONYM";
    public static final String TABLE_FIXED_DATATYPE = "TABLE";
    public static final String USER_FIXED_DATATYPE = "USER";
    public static final String XML_SCHEMA_FIXED_DATATYPE = "XML SCHEMA";

    // Checks
    // Common
    public static final String CHK_CHECK_PREFIX = "CHECK.";
    /**
     * The prefix ends with a dot and each suffix starts with one, so joining CHK_CHECK_PREFIX, a
     * name X and a suffix gives CHECK.X.RULE with single separators; CHK_STATIC_FIXUP follows the
     * same pattern even without _SUFFIX in its name.
     */
    public static final String CHK_TITLE_SUFFIX = ".SHORT_TITLE";
    public static final String CHK_RULE_SUFFIX = ".RULE";
    public static final String CHK_IMPACT_SUFFIX = ".IMPACT";
    public static final String CHK_ACTION_SUFFIX = ".ACTION";
    public static final String CHK_STATIC_FIXUP = ".STATIC_FIXUP";

    // Summary Messages
    public static final String CHECK_SUMMARY_SCHEMAS =
            "CHECK_SUMMARY_SCHEMAS";
    /**
     * Summary keys repeat their field names; RESULT_INNER and RESULT_INNER_CAPPED are distinct
     * keys with different text.
     */
    public static final String CHECK_SUMMARY_RESULT_GROUP =
            "CHECK_SUMMARY_RESULT_GROUP";
    public static final String CHECK_SUMMARY_EMPTY_RESULT_GROUP =
            "CHECK_SUMMARY_EMPTY_RESULT_GROUP";
    public static final String CHECK_SUMMARY_RESULT_INNER =
            "CHECK_SUMMARY_RESULT_INNER";
    public static final String CHECK_SUMMARY_RESULT_INNER_CAPPED =
            "CHECK_SUMMARY_RESULT_INNER_CAPPED";
    public static final String CHECK_SUMMARY_CHECK_COUNT =
            "CHECK_SUMMARY_CHECK_COUNT";
    public static final String CHECK_SUMMARY_FIXUP_COUNT =
            "CHECK_SUMMARY_FIXUP_COUNT";

    // Reason check was skipped
    public static final String CHECK_SKIPPED_BECAUSE_OBJECT_MISSING =
            "CHECK_SKIPPED_BECAUSE_OBJECT_MISSING";
    /**
     * All ten skip-reason keys share the CHECK_SKIPPED_BECAUSE_ prefix, and no other key here
     * does, so a startsWith test on that text picks out exactly these.
     */
    public static final String CHECK_SKIPPED_BECAUSE_SCHEMA_EXCLUDED =
            "CHECK_SKIPPED_BECAUSE_SCHEMA_EXCLUDED";
    public static final String CHECK_SKIPPED_BECAUSE_DATABASE_SETTING =
            "CHECK_SKIPPED_BECAUSE_DATABASE_SETTING";
    public static final String CHECK_SKIPPED_BECAUSE_NOT_FULL_MODE =
            "CHECK_SKIPPED_BECAUSE_NOT_FULL_MODE";
    public static final String CHECK_SKIPPED_BECAUSE_TARGET_SUPPORTS =
            "CHECK_SKIPPED_BECAUSE_TARGET_SUPPORTS";
    public static final String CHECK_SKIPPED_BECAUSE_TARGET_UNKNOWN =
            "CHECK_SKIPPED_BECAUSE_TARGET_UNKNOWN";
    public static final String CHECK_SKIPPED_BECAUSE_SKIP_PROPERTY =
            "CHECK_SKIPPED_BECAUSE_SKIP_PROPERTY";
    public static final String CHECK_SKIPPED_BECAUSE_SCHEMA_PLUS_PROPERTY =
            "CHECK_SKIPPED_BECAUSE_SCHEMA_PLUS_PROPERTY";
    public static final String CHECK_SKIPPED_BECAUSE_UNSUPPORTED_VERSION =
            "CHECK_SKIPPED_BECAUSE_UNSUPPORTED_VERSION";
    public static final String CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY =
            "CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY";

    // Errors
    public static final String ERR_ERROR_SUFFIX = ".ERROR";
    public static final String ERR_CAUSE_SUFFIX = ".CAUSE";
    /**
     * ERR_ACTION_SUFFIX and CHK_ACTION_SUFFIX hold the same text, .ACTION, so keys built with
     * either are told apart only by what precedes the suffix.
     */
    public static final String ERR_ACTION_SUFFIX = ".ACTION";

    // Exception
    public static final String COMMON_EXCEPTION = "CommonException";
    /**
     * Exception names are plain strings rather than class references, so renaming an exception
     * class does not update them.
     */
    public static final String PREMIGRATION_EXCEPTION =
            "PremigrationException";

    // General
    public static final String ERROR1000 = "ERROR1000";
    /**
     * Error codes are grouped by thousands, following the block comments: 1000s for general and
     * parameter problems, 2000s for connecting and SQL execution, 3000s for database objects and
     * sessions, 4000s for version handling and setup, and 5000s for storage; every value equals
     * its field name.
     */
    public static final String ERROR1001 = "ERROR1001";
    public static final String ERROR1002 = "ERROR1002";
    public static final String ERROR1003 = "ERROR1003";
    public static final String ERROR1004 = "ERROR1004";

    // Invalid/null parameters
    public static final String ERROR1005 = "ERROR1005";
    public static final String ERROR1006 = "ERROR1006";
    public static final String ERROR1007 = "ERROR1007";
    public static final String ERROR1008 = "ERROR1008";

    // Invalid Connection
    public static final String ERROR1009 = "ERROR1009";
    public static final String ERROR1010 = "ERROR1010";
    // Things that should not happen
    public static final String ERROR1011 = "ERROR1011";

    /**
     * Codes run without gaps inside each block (1000 to 1028, 2000 to 2012, 3000 to 3006, 4000 to
     * 4009, 5000 to 5002), so the next free number in a block is one above its last code.
     */
    public static final String ERROR1012 = "ERROR1012";
    public static final String ERROR1013 = "ERROR1013";

    public static final String ERROR1014 = "ERROR1014";
    public static final String ERROR1015 = "ERROR1015";
    public static final String ERROR1016 = "ERROR1016";
    public static final String ERROR1017 = "ERROR1017";
    public static final String ERROR1018 = "ERROR1018";
    public static final String ERROR1019 = "ERROR1019";
    public static final String ERROR1020 = "ERROR1020";
    public static final String ERROR1021 = "ERROR1021";
    public static final String ERROR1022 = "ERROR1022";
    public static final String ERROR1023 = "ERROR1023";
    public static final String ERROR1024 = "ERROR1024";
    public static final String ERROR1025 = "ERROR1025";
    public static final String ERROR1026 = "ERROR1026";
    public static final String ERROR1027 = "ERROR1027";
    public static final String ERROR1028 = "ERROR1028";

    // Connecting to database
    public static final String ERROR2000 = "ERROR2000";

    public static final String ERROR2001 = "ERROR2001";
    public static final String ERROR2002 = "ERROR2002";
    public static final String ERROR2003 = "ERROR2003";
    public static final String ERROR2004 = "ERROR2004";

    // executing SQL statement
    public static final String ERROR2005 = "ERROR2005";
    public static final String ERROR2006 = "ERROR2006";

    // executing SQL query
    public static final String ERROR2007 = "ERROR2007";
    public static final String ERROR2008 = "ERROR2008";

    // executing SQL Result Set/Metadata
    public static final String ERROR2009 = "ERROR2009";
    public static final String ERROR2010 = "ERROR2010";
    public static final String ERROR2011 = "ERROR2011";

    // closing SQL objects
    public static final String ERROR2012 = "ERROR2012";

    // Database Object
    public static final String ERROR3000 = "ERROR3000";
    public static final String ERROR3001 = "ERROR3001";
    public static final String ERROR3002 = "ERROR3002";
    public static final String ERROR3003 = "ERROR3003";
    public static final String ERROR3004 = "ERROR3004";
    // Session is closed
    public static final String ERROR3005 = "ERROR3005";
    // Connection pool closed
    public static final String ERROR3006 = "ERROR3006";

    // Version Manager
    // No supported version found in file
    public static final String ERROR4000 = "ERROR4000";
    // Invalid Major number
    public static final String ERROR4001 = "ERROR4001";
    // Invalid Medium number
    public static final String ERROR4002 = "ERROR4002";
    // Invalid String version
    public static final String ERROR4003 = "ERROR4003";
    // Invalid Database Version
    public static final String ERROR4004 = "ERROR4004";
    // Invalid Platform
    public static final String ERROR4005 = "ERROR4005";
    // MultiTenancy Status
    public static final String ERROR4006 = "ERROR4006";

    // Font size is invalid for reports
    public static final String ERROR4007 = "ERROR4007";

    // No thread pool
    public static final String ERROR4008 = "ERROR4008";

    // Database bundle is empty
    public static final String ERROR4009 = "ERROR4009";

    // Storage Exception
    public static final String ERROR5000 = "ERROR5000";
    public static final String ERROR5001 = "ERROR5001";
    public static final String ERROR5002 = "ERROR5002";

    /**
     * Named booleans for whether a parameter is required: PARAM_IS_REQUIRED is true and
     * PARAM_NOT_REQUIRED is false.
     */
    public static final boolean PARAM_NOT_REQUIRED = false;
    public static final boolean PARAM_IS_REQUIRED = true;

    // 19c GoldenGate support mode query (replacement for
    // SYS.DBA_GOLDENGATE_SUPPORT_MODE)
    public static final String GG_SUPPORT_MODE_19C_QUERY =
        "with GGSM as " +
            " (select unsupp.owner owner, unsupp.table_name object_name, " +
            "   ( " +
            "   case " +
            "      when (unsupp.gensby = 3) then " +
            "     'NONE' " +
            "    when (unsupp.gensby = 2) then " +
            "     'PLSQL' " +
            "    when (unsupp.gensby = 0) then " +
            "     'ID KEY' " +
            "    else 'FULL' " +
            "   end " +
            "   ) support_mode " +
            "   from SYS.\"_DBA_OGG_ALL_TABLES\" unsupp, " +
            "   sys.obj$ o, " +
            "   sys.dba_users u, " +
            "    sys.tab$ t " +
            "   where o.owner# = u.user_id and o.obj# = t.obj# and o.name = unsupp.table_name and " +
            "       u.username = unsupp.owner and unsupp.gensby != -1 " +
            "       /* These schemas are special to OGG */ " +
            "       and unsupp.owner not in " +
            "           ('AURORA$JIS$UTILITY$', " +
            "            'AURORA$ORB$UNAUTHENTICATED', " +
            "            'DSSYS', " +
            "            'OSE$HTTP$ADMIN', " +
            "            'PERFSTAT', " +
            "            'REPADMIN', " +
            "            'TRACESVR', " +
            "            'VECSYS', " +
            "       /* exclude internal schemas from " +
            "           system.logstdby$skip_support where action = 0 */ " +
            "            'ANONYMOUS', " +
            "            'APPQOSSYS', " +
            "            'AUDSYS', " +
            "            'BI', " +
            "            'CTXSYS', " +
            "            'DBSFWUSER', " +
            "            'DBSNMP', " +
            "            'DIP', " +
            "            'DMSYS', " +
            "            'DVF', " +
            "            'DVSYS', " +
            "            'EXDSYS', " +
            "            'EXFSYS', " +
            "            'GGSYS', " +
            "            'GSMADMIN_INTERNAL', " +
            "            'GSMCATUSER', " +
            "            'GSMROOTUSER', " +
            "            'GSMUSER', " +
            "            'LBACSYS', " +
            "            'MDSYS', " +
            "            'MGMT_VIEW', " +
            "            'MTSSYS', " +
            "            'ODM', " +
            "            'ODM_MTR', " +
            "            'OJVMSYS', " +
            "            'OLAPSYS', " +
            "            'ORACLE_OCM', " +
            "            'ORDDATA', " +
            "            'ORDPLUGINS', " +
            "            'ORDSYS', " +
            "            'OUTLN', " +
            "            'REMOTE_SCHEDULER_AGENT', " +
            "            'SI_INFORMTN_SCHEMA', " +
            "            'SPATIAL_CSW_ADMIN', " +
            "            'SPATIAL_CSW_ADMIN_USR', " +
            "            'SPATIAL_WFS_ADMIN', " +
            "            'SPATIAL_WFS_ADMIN_USR', " +
            "            'SYS', " +
            "            'SYS$UMF', " +
            "            'SYSBACKUP', " +
            "            'SYSDG', " +
            "            'SYSKM', " +
            "            'SYSMAN', " +
            "            'SYSRAC', " +
            "            'SYSTEM', " +
            "            'TSMSYS', " +
            "            'WKPROXY', " +
            "            'WKSYS', " +
            "            'WK_TEST', " +
            "            'WMSYS', " +
            "            'XDB', " +
            "            'XS$NULL', " +
            "            'XTISYS') " +
            "       /* exclude internal tables */ " +
            "       and unsupp.table_name not like 'AQ$%' " +
            "       and unsupp.table_name not like 'DR$%$%' " +
            "       and unsupp.table_name not like 'M%_%$$' " +
            "       and unsupp.table_name not like 'MLOG$%' " +
            "       and unsupp.table_name not like 'OGGQT$%' " +
            "       and unsupp.table_name not like 'OGG$%' " +
            "       and unsupp.table_name not like 'RUPD$%' " +
            "       and unsupp.table_name not like 'SYS_C%' " +
            "       and unsupp.table_name not like 'MDR%_%$' " +
            "       and unsupp.table_name not like 'SYS_IMPORT_TABLE%' " +
            "       and unsupp.table_name not like 'ET$%' " +
            "       and unsupp.table_name not like 'CMP%$%' " +
            "       and unsupp.table_name not like 'DBMS_TABCOMP_TEMP_%' " +
            "       and unsupp.table_name not like 'SCHEDULER$_%_ARG' " +
            "       and unsupp.table_name not like 'MDXT_%$%' " +
            "        and unsupp.table_name not like 'VECTOR$%' " +
            "       /* Excluding DT$_ tables */ " +
            "       and unsupp.table_name not like 'DT$_%' " +
            "       /* Exclude DM$ tables */ " +
            "      and t.obj# not in (select obj# from sys.modeltab$ where t.obj#=obj#)) " +
            "SELECT GGSM.owner, GGSM.object_name, GGSM.support_mode " +
            " FROM GGSM";

    // Traditional GoldenGate check query
    public static final String GG_SUPPORT_MODE_TRADITIONAL_QUERY =
            "SELECT GGSM.OWNER, GGSM.OBJECT_NAME, GGSM.SUPPORT_MODE " +
                " FROM SYS.DBA_GOLDENGATE_SUPPORT_MODE GGSM";

}
