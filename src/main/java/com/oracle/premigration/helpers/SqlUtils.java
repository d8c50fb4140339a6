package com.oracle.premigration.helpers;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.SourceAnalysisProp;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.SQLU100;
import com.oracle.premigration.exceptions.SQLU101;
import com.oracle.premigration.exceptions.SQLU102;
import com.oracle.premigration.exceptions.SQLU103;
import com.oracle.premigration.exceptions.SQLU104;
import com.oracle.premigration.logger.PremigrationLogger;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Static helpers that run queries through an ExecutionContext and build SQL clause text.
 * executePlSqlBlock closes the Connection it is given before returning; getDbmsOutputFromPlSql
 * leaves closing it to the caller.
 */
public class SqlUtils {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(SqlUtils.class.getName());

    private SqlUtils(){
        // Static class does not need an instance
    }

    /**
     * getSingleString: works with any query which selects a single string
     * @param sqlQuery
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static String getSingleString(String sqlQuery, ExecutionContext exeCtx) throws CommonException{
        // An empty string is returned when the query finds no row.
        return getSingleString(sqlQuery, "", exeCtx);
    }


    /**
     * getSingleString: works with any query which selects a single string
     *
     * parameter {@code defaultValue} is the default value to be returned in cases where a result is not found
     * @param sqlQuery
     * @param defaultValue
     * @param exeCtx
     * @return The String value retrieved from by running {@code sqlQuery}, or {@code defaultValue} if no result
     * is found.
     * @throws CommonException
     */
    public static String getSingleString(String sqlQuery, String defaultValue, ExecutionContext exeCtx) throws CommonException{

        String result = defaultValue;
        Connection conn = null;
        java.sql.PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, sqlQuery);
            rs = stmt.executeQuery();

            // Only the first row is read and any further rows are ignored. defaultValue is
            // returned only when there is no row at all; a row holding SQL NULL gives null.
            if (rs.next()) {
                result = rs.getString(1);
            }
        }
        catch (SQLException ex) {
            throw new SQLU100(ex,"Failed to fetch a single string from the database",ex.getErrorCode());
        }
        finally{
            exeCtx.closeIfNotNull(rs,stmt,conn);
        }
        return result;
    }

    /**
     * getSingleLong: works with any query which selects a single number; 0 is returned if no row is found
     * @param sqlQuery
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static long getSingleLong(String sqlQuery, ExecutionContext exeCtx) throws CommonException{

        long result = 0L;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, sqlQuery);
            rs = stmt.executeQuery();

            if (rs.next()) {
                // getLong returns 0 for SQL NULL, so a NULL value and a missing row both give 0.
                result = rs.getLong(1);
            }
        }
        catch (SQLException ex) {
            throw new SQLU100(ex,"Failed to fetch a single long from the database",ex.getErrorCode());
        }
        finally{
            exeCtx.closeIfNotNull(rs,stmt,conn);
        }
        return result;
    }


    /**
     * getSingleDate: works with any query which selects a single date
     * @param sqlQuery
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static Date getSingleDate(String sqlQuery, ExecutionContext exeCtx) throws CommonException{

        Date result = null;

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, sqlQuery);
            rs = stmt.executeQuery();

            // Both a missing row and a NULL date give null. Otherwise the result is a
            // java.util.Date with the same millisecond value.
            if (rs.next()) {
                java.sql.Date sqlDate = rs.getDate(1);
                if (sqlDate != null) {
                    result = new Date (sqlDate.getTime());
                }
            }
        }
        catch (SQLException ex) {
            throw new SQLU100(ex,"Failed to fetch a single date from the database",ex.getErrorCode());
        }
        finally{
            exeCtx.closeIfNotNull(rs,stmt,conn);
        }

        return result;
    }

    /**
     * getStringList: runs a sql query and returns the first column
     * as a list of strings.
     * @param sqlQuery
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static List<String> getStringList(String sqlQuery, ExecutionContext exeCtx) throws CommonException{
        Connection conn = null;
        try {
            conn = exeCtx.getConnection();
            // The statement and result set are closed by the private overload, so only the
            // connection is closed here.
            return SqlUtils.getStringList(sqlQuery, conn);
        }
        finally{
            exeCtx.closeIfNotNull(null,null,conn);
        }
    }

    /**
     * Get a list of strings, used when DBMS_METADATA is to be used for the DDL
     *
     * @param sqlQuery
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static List<String> getDDLStringList(String sqlQuery, ExecutionContext exeCtx) throws CommonException {
        // DBMS_METADATA transform parameters set with SESSION_TRANSFORM belong to the session. The
        // setup and the query must therefore share this one connection, which is why the private
        // overload takes a Connection.
        Connection conn = null;
        try {
            conn = exeCtx.getConnection();

            // Set the DBMS_METADATA parameters on this connection
            SqlUtils.initMetaDataAPIForGetDDL(conn);

            // Get the DDL string list, with the DBMS_METADATA parameters set.
            return SqlUtils.getStringList(sqlQuery, conn);
        }
        finally{
            exeCtx.closeIfNotNull(null,null,conn);
        }
    }

    /**
     * getStringList: runs a sql query and returns the first column
     * as a list of strings.
     * @param sqlQuery
     * @param conn
     * @return
     * @throws CommonException
     */
    private static List<String> getStringList(String sqlQuery, Connection conn) throws CommonException {
        List<String> result = new ArrayList<>();
        try (PreparedStatement stmt = SqlUtils.createPreparedStatement(conn, sqlQuery);
            ResultSet rs = stmt.executeQuery();
        ) {
            while (rs.next()) {
                result.add(rs.getString(1));
            }
        }
        catch (SQLException ex) {
            throw new SQLU100(ex,"Failed to fetch a list of strings from the database",ex.getErrorCode());
        }
        return result;
    }

    /**
     * Call this once per connection when we want external wrappers (e.g. DBMS_METADATA.GET_DDL) to produce
     * pretty output with SQL terminators
     */
    private static void initMetaDataAPIForGetDDL(Connection conn) throws CommonException {
        final String metadataApiInitForGetDDL =
            "BEGIN" +
            "   DBMS_METADATA.SET_TRANSFORM_PARAM(" +
            "DBMS_METADATA.SESSION_TRANSFORM," +
            "'PRETTY'," +
            "TRUE" +
            ");" +
            "" +
            "   DBMS_METADATA.SET_TRANSFORM_PARAM(" +
            "DBMS_METADATA.SESSION_TRANSFORM," +
            "'SQLTERMINATOR'," +
            "TRUE" +
            ");" +
            " END;";

        // Both SET_TRANSFORM_PARAM calls run in a single block, and any failure is raised as
        // SQLU101.
        try(CallableStatement cStmt = conn.prepareCall(metadataApiInitForGetDDL)){
            cStmt.execute();
        }
        catch (SQLException ex) {
            throw new SQLU101(ex);
        }
    }

    /**
     * Convert a ResultSet to a List<Map<String,String>>
     * @param rs
     * @return
     * @throws SQLException
     */
    public static List<Map<String,String>> resultSetToListMap(ResultSet rs) throws SQLException{
        // This method neither opens nor closes rs; the caller owns it.
        ResultSetProcessor.RSProcessorInputs inputs =
                ResultSetProcessor.RSProcessorInputs.builder()
                        .resultSet(rs)
                        .filter(null)
                        .filterCriteria(null)
                        .build();
        ResultSetProcessor.RSProcessorOutputs outputs = ResultSetProcessor.processResultSet(inputs);
        return outputs.getRelevantObjects();
    }

    /**
     * Run the sql query supplied and process the result set into a List<Map<String,String>>
     *
     * This method is responsible for closing the database resources, otherwise we will run out of cursors.
     *
     * @param exeCtx
     * @param sqlQuery
     * @return
     * @throws CommonException
     */
    public static List<Map<String,String>> getMaps(ExecutionContext exeCtx,String sqlQuery) throws CommonException{

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, sqlQuery);
            rs = stmt.executeQuery();
            // resultSetToListMap must finish reading rs here, before the finally block closes it.
            return resultSetToListMap(rs);
        }
        catch (SQLException ex) {
                throw new SQLU100(ex,"Failed to fetch maps from the database",ex.getErrorCode());
        }
        finally {
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }

    }

    /**
     * Fetch the names of the analysed schemas present in the source database
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static List<String> getAnalysedSchemaNames(ExecutionContext exeCtx) throws CommonException {

        // If no schemas have been specified, then we skip it when the migration methods include XTTS
        if (exeCtx.getParsedArgs().getMigrationMethods() != null &&
                exeCtx.getParsedArgs().getMigrationMethods().contains(MigrationMethod.XTTS) &&
                (exeCtx.getParsedArgs().getSchemas() == null || exeCtx.getParsedArgs().getSchemas().isEmpty())) {

            // When the methods include XTTS and no schemas are given, no query runs and an empty
            // list is returned.
            return new ArrayList<>();
        }

        // The filter is an IN on the source schemas if any are given, otherwise a NOT IN on the
        // exclude list, otherwise no filter at all.
        String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "USERNAME");
        String sqlQuery = "SELECT USERNAME FROM SYS.DBA_USERS " + whereClause;
        return SqlUtils.getStringList(sqlQuery, exeCtx);
    }

    /**
     * List of schemas that should be excluded when querying the database
     * if the schemas list in the command line is empty.
     *
     * In effect this excludes the Oracle maintained users
     * and some other system schemas.
     *
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static List<String> getExcludedSchemaDefaults(ExecutionContext exeCtx) throws CommonException{

        List<String> excludeList;
        // When hasOracleMaintained() is true, the ORACLE_MAINTAINED flag in DBA_USERS supplies the
        // system users. Otherwise a fixed name list stands in for that flag.
        if (exeCtx.hasOracleMaintained()) {

            String sqlQuery = "" +
                    "SELECT NAME AS USERNAME FROM SYS.KU_NOEXP_VIEW WHERE OBJ_TYPE='SCHEMA' " +
                    "UNION " +
                    "SELECT USERNAME FROM SYS.DBA_USERS WHERE ORACLE_MAINTAINED = 'Y'";

            excludeList = SqlUtils.getStringList(sqlQuery, exeCtx);
        }
        else{
            final List<String> noOracleMaintainedNames = Arrays.asList(
                "ANONYMOUS" ,
                "CTXSYS"    ,
                "DBSNMP"    ,
                "DIP"       ,
                "EXFSYS"    ,
                "FLOWS_040100",
                "LBACSYS"    ,
                "MDDATA"     ,
                "MDSYS"      ,
                "MGMT_VIEW"  ,
                "OLAPSYS"    ,
                "ORACLE_OCM" ,
                "ORDDATA"    ,
                "ORDPLUGINS" ,
                "ORDSYS"     ,
                "OUTLN"      ,
                "SI_INFORMTN_SCHEMA"  ,
                "SPATIAL_WFS_ADMIN_USR",
                "SYS"       ,
                "SYSMAN"    ,
                "SYSTEM"    ,
                "WKPROXY"   ,
                "WKSYS"     ,
                "WK_TEST"   ,
                "WMSYS"     ,
                "XDB"       ,
                "XS$NULL"
            );

            /*
             *  SYS.KU_NOEXP_VIEW is used by Data Pump.
             */
            String sqlQuery = "" +
                "SELECT NAME AS USERNAME FROM SYS.KU_NOEXP_VIEW WHERE OBJ_TYPE='SCHEMA'";

            excludeList = SqlUtils.getStringList(sqlQuery, exeCtx);
            // Removing and then re-adding the fixed names leaves each of them once, after the
            // queried names. getStringList returns a new ArrayList, so it can be modified here.
            excludeList.removeAll(noOracleMaintainedNames);
            excludeList.addAll(noOracleMaintainedNames);
        }

        if(exeCtx.isAutonomousSource()){
            // Additional users which are only excluded when the source is an Autonomous DB
            final List<String> adbExludedNames = Arrays.asList(
                    "ADMIN",
                    "DS$ADMIN",
                    "GGADMIN",
                    "ORDS_METADATA"
            );

            // Also exclude these schemas which are maintained and managed within the Autonomous DB
            for(String schemaName : adbExludedNames){
                // The contains check stops an ADB name from being added a second time.
                if(!excludeList.contains(schemaName)){
                    excludeList.add(schemaName);
                }
            }
        }

        List<String> implicitSystemSchemas = getImplicitSystemSchemas(exeCtx);

        // The implicit system schemas are moved to the end of the list
        excludeList.removeAll(implicitSystemSchemas);
        // Implicit system schemas are first removed wherever they occur and then appended, so
        // together they form the tail of the list.
        excludeList.addAll(implicitSystemSchemas);

        return excludeList;
    }

    /**
     * Implicit system schemas: APEX schemas, unsupported schemas
     * and system users which are not Oracle maintained.
     *
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    private static List<String> getImplicitSystemSchemas(ExecutionContext exeCtx) throws CommonException{

        List<String> excludeList = new ArrayList<>();

        final List<String> unsupportedSchemaList = Collections.singletonList("CSMIG");
        // LIKE '%APEX%' matches any user with APEX anywhere in its name. The returned list is a
        // new ArrayList, so adding to it is allowed.
        List<String> apexSchemas = SqlUtils.getStringList("SELECT USERNAME FROM SYS.DBA_USERS WHERE USERNAME LIKE '%APEX%'", exeCtx);
        // FLOWS_FILES is also in nonMaintainedSystemUsers, so it appears twice in the result.
        apexSchemas.addAll(Arrays.asList("FLOWS_FILES"));

        final List<String> nonMaintainedSystemUsers = Arrays.asList(
                "RQSYS",
                "ODMRSYS",
                "SPATIAL_CSW_ADMIN_USR",
                "FLOWS_FILES",
                "OWBSYS",
                "OWBSYS_AUDIT",
                "SQLTXADMIN",
                "SQLTXPLAIN");

        excludeList.addAll(apexSchemas);
        excludeList.addAll(unsupportedSchemaList);
        excludeList.addAll(nonMaintainedSystemUsers);

        return excludeList;
    }

    /**
     * Get the patching data
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static List<Map<String, String>> getPatchInfo(ExecutionContext exeCtx) throws CommonException {
        final String dbaRegistryHistory =
                "SELECT " +
                        "RH.COMMENTS, " +
                        "RH.VERSION AS SOURCE_VERSION, " +
                        "NULL AS TARGET_VERSION, "+
                        "RH.ACTION, " +
                        "TO_CHAR(RH.ACTION_TIME, 'DD-MON-YYYY HH24:MI:SS') AS ACTION_TIME " +
                        "FROM SYS.DBA_REGISTRY_HISTORY RH";

        // DBA_REGISTRY_SQLPATCH is joined in only when the view exists, because otherwise the
        // union query would fail to parse.
        long count = getSingleLong("SELECT COUNT(*) AS COUNT FROM SYS.DBA_VIEWS WHERE VIEW_NAME='DBA_REGISTRY_SQLPATCH' AND OWNER='SYS'", exeCtx);

        String patchInfoQuery;
        if (count > 0L) {

            /*
             * The columns of DBA_REGISTRY_SQLPATCH differ between versions:
             *      VERSION versus SOURCE_VERSION
             *      TARGET_VERSION may not be present
             * so the column names are looked up before building the query.
             */
            String versionColumn;
            count = getSingleLong("SELECT COUNT(*) AS COUNT FROM SYS.DBA_TAB_COLS WHERE TABLE_NAME='DBA_REGISTRY_SQLPATCH' AND COLUMN_NAME='VERSION' AND OWNER='SYS'", exeCtx);
            if (count > 0L) {
                versionColumn = "RSP.VERSION AS SOURCE_VERSION";
            } else {
                count = getSingleLong("SELECT COUNT(*) AS COUNT FROM SYS.DBA_TAB_COLS WHERE TABLE_NAME='DBA_REGISTRY_SQLPATCH' AND COLUMN_NAME='SOURCE_VERSION' AND OWNER='SYS'", exeCtx);
                if (count > 0L) {
                    versionColumn = "RSP.SOURCE_VERSION";
                } else {
                    // When neither version column exists, a NULL column still fills the second
                    // position, so the union keeps five columns.
                    versionColumn = "NULL AS SOURCE_VERSION";
                }
            }

            String targetVersionColumn;
            count = getSingleLong("SELECT COUNT(*) AS COUNT FROM SYS.DBA_TAB_COLS WHERE TABLE_NAME='DBA_REGISTRY_SQLPATCH' AND COLUMN_NAME='TARGET_VERSION' AND OWNER='SYS'", exeCtx);
            if (count > 0L) {
                targetVersionColumn = "RSP.TARGET_VERSION";
            } else {
                targetVersionColumn = "NULL AS TARGET_VERSION";
            }

            final String dbaRegistrySqlPatch =
                "SELECT " +
                "RSP.DESCRIPTION, " + versionColumn + "," + targetVersionColumn +
                ",RSP.ACTION, " +
                "TO_CHAR(RSP.ACTION_TIME, 'DD-MON-YYYY HH24:MI:SS') AS ACTION_TIME " +
                "FROM SYS.DBA_REGISTRY_SQLPATCH RSP";

            final String sqsPatchUNion = " UNION ALL ";
            // UNION ALL requires both branches to return five columns in the same order. Result
            // column names come from the first SELECT, so DESCRIPTION values appear under the
            // COMMENTS key. Duplicate rows are kept.
            patchInfoQuery = dbaRegistryHistory + sqsPatchUNion + dbaRegistrySqlPatch;
        } else {
            patchInfoQuery = dbaRegistryHistory;
        }

        return SqlUtils.getMaps(exeCtx, patchInfoQuery);
    }


    public static List<Map<String, String>> getVersionData(ExecutionContext exeCtx) throws CommonException {

        // VERSION_FULL is selected only when the column exists. Otherwise the returned maps have
        // no VERSION_FULL key.
        long count = getSingleLong("SELECT COUNT(*) AS COUNT FROM SYS.DBA_TAB_COLS WHERE TABLE_NAME='PRODUCT_COMPONENT_VERSION' AND COLUMN_NAME='VERSION_FULL' AND OWNER='SYS'", exeCtx);

        String versionDataSQL;
        if (count > 0L) {
            versionDataSQL =
                    "SELECT " +
                    "PRODUCT, " +
                    "VERSION, " +
                    "VERSION_FULL, " +
                    "STATUS " +
                    "FROM SYS.PRODUCT_COMPONENT_VERSION";
        } else {
            versionDataSQL =
                    "SELECT " +
                    "PRODUCT, " +
                    "VERSION, " +
                    "STATUS " +
                    "FROM SYS.PRODUCT_COMPONENT_VERSION";
        }
        return SqlUtils.getMaps(exeCtx, versionDataSQL);
    }

    /**
     * getDatabaseForceLogging
     * @param exeCtx {@code ExecutionContext}
     * @return A String with a value of 'YES' or 'NO' for Force Logging, or 'NO' if an exception is encountered.
     */
    public static String getDatabaseForceLogging(ExecutionContext exeCtx) {
        String dbForceLogging;
        try {
            // NVL covers a NULL column and the "NO" default covers a missing row. Any
            // CommonException also becomes "NO", so this method never throws.
            dbForceLogging = getSingleString("SELECT NVL(FORCE_LOGGING,'NO') FROM V$DATABASE", "NO", exeCtx);
        } catch (CommonException e) {
            log.warning("Error encountered querying FORCE_LOGGING; defaulting to 'NO'", e);
            dbForceLogging = "NO";
        }
        return dbForceLogging;
    }

    public static List<String> getInvalidSchemaNames(List<String> schemaNames, ExecutionContext exeCtx) throws CommonException {

        // A single "ALL" means every schema, so nothing can be invalid. No query runs for null or
        // empty input either.
        if (schemaNames == null || schemaNames.isEmpty() || (schemaNames.size() == 1 && "ALL".equals(schemaNames.get(0)))) {
            return Collections.emptyList();
        }

        List<String> bindPlaceholders = Collections.nCopies(schemaNames.size(), "?");
        String whereClause = SqlUtils.createWhereClause("USERNAME", true, bindPlaceholders);
        // Each placeholder passes through createClause as a quoted literal, so 3 names give "
        // WHERE USERNAME IN ('?','?','?')". Removing every single quote turns that into " WHERE
        // USERNAME IN (?,?,?)". This works only because the clause holds nothing but the column
        // name, the operator and the placeholders.
        String whereClauseBind = whereClause.replace("'", "");

        // The second branch is unfiltered, so any schema listed in KU_NOEXP_VIEW counts as found
        // and is never reported invalid.
        final String sqlQuery = "SELECT USERNAME FROM SYS.DBA_USERS " + whereClauseBind +
                " UNION " +
                "SELECT NAME AS USERNAME FROM SYS.KU_NOEXP_VIEW WHERE OBJ_TYPE='SCHEMA'";

        log.fine("Query to fetch usernames: " + sqlQuery);

        List<String> foundNames = bindAndExecuteQuery(schemaNames, exeCtx, sqlQuery);

        List<String> schemaNamesList = new ArrayList<>(schemaNames);
        // removeAll drops every occurrence of each found name. Matching is exact and
        // case-sensitive, so a name whose case differs from DBA_USERS is reported invalid.
        schemaNamesList.removeAll(foundNames);

        return schemaNamesList;
    }

    /**
     * Binds the list of values in {@code bindValues} with the query in {@code sqlQuery} and executes the query
     *
     * @param bindValues The values to be bound to the query
     * @param exeCtx The current {@code ExecutionContext}
     * @param sqlQuery The query to be bound and execute
     * @return The first column of each row of the result
     * @throws CommonException
     */
    public static List<String> bindAndExecuteQuery(List<String> bindValues, ExecutionContext exeCtx, String sqlQuery) throws CommonException {
        Connection conn = null;
        try {
            conn = exeCtx.getConnection();
            return SqlUtils.bindAndExecuteQuery(bindValues, conn, sqlQuery);
        } finally {
            exeCtx.closeIfNotNull(null, null, conn);
        }
    }

    /**
     * Runs the bound query on the given connection, which stays open.
     */
    private static List<String> bindAndExecuteQuery(List<String> bindValues, Connection conn, String sqlQuery) throws CommonException {
        List<String> foundStrings = new ArrayList<>();
        try (PreparedStatement stmt = SqlUtils.createPreparedStatement(conn, sqlQuery)) {
            int index = 1;
            // Bind indexes start at 1 and follow the order of bindValues, so the query must
            // contain exactly one ? per value.
            for (String bindValue : bindValues) {
                stmt.setString(index++, bindValue);
            }
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    foundStrings.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new SQLU103(e);
        }
        return foundStrings;
    }

    /**
     * Switches the session of the given connection to the PDB. Any failure to switch containers,
     * such as an unknown PDB name, raises SQLU104.
     */
    private static void switchContainer(Connection conn, String pdbName) throws CommonException {
        try (Statement stmt = conn.createStatement()) {
            stmt.execute("ALTER SESSION SET CONTAINER = " + pdbName);
        } catch (SQLException e) {
            throw new SQLU104(e);
        }
    }


    /**
     * quotifySqlNames: make a single-quoted version of a list of names, with embedded single
     * quotes doubled. This is useful for constructing clauses such as
     *
     *      WHERE USERNAME IN ('<raw sql name 1>','<raw sql name 2>')
     *
     * @param rawSqlNames
     * @return
     */
    public static List<String> quotifySqlNames(Collection<String> rawSqlNames){

        if(rawSqlNames == null || rawSqlNames.isEmpty()){
            // The empty result is Collections.emptyList(), which cannot be modified.
            return Collections.emptyList();
        }

        List<String> quotedSqlNames = new ArrayList<>();

        for(String name : rawSqlNames){
            // For example, O'NEIL becomes 'O''NEIL'. A null element throws NullPointerException.
            String quotedName = "'" + name.replace("'","''") + "'";
            quotedSqlNames.add(quotedName);
        }

        return quotedSqlNames;
    }

    /**
     * Populate a clause of the form
     *    <conjunction> <column> IN(<comma separated list>)
     *
     * The parentheses around the list are always included. If the list of names is empty or null
     * the following is returned:
     *
     *    <conjunction> 1=1
     *
     * The list is split into blocks of at most 1000 names, joined with OR for IN and AND for NOT IN.
     *
     * @param conjunction The conjunction (often AND or WHERE) to prepend to the clause
     * @param columnName  The name of the column to apply the clause to
     * @param inClause    if True the IN sql operator is used, otherwise the NOT IN
     *                    operator is used
     * @param rawSqlNames The names to be listed in the clause
     * @return
     */
    private static String createClause(String conjunction,String columnName, boolean inClause, List<String> rawSqlNames){

        // Base case i.e. fail safe (when there are no names)
        if(rawSqlNames == null || rawSqlNames.isEmpty()){
            // Null or empty input yields a condition that filters nothing, so callers can append
            // the result unconditionally. With NOT IN this means nothing is excluded.
            return " " + conjunction + " 1=1 ";
        }

        // Max number of names in a single IN list
        int maxTermsAllowed = 1000;
        // Number of terms which are in the list
        int numberOfTerms = rawSqlNames.size();
        // Names are quoted, with embedded quotes doubled, before they are joined into the list.
        List<String> enquotedNames = SqlUtils.quotifySqlNames(rawSqlNames);
        StringBuilder sqlClauseBuilder = new StringBuilder (" ").append(conjunction).append(" ");
        // Put parentheses around the blocks when there is more than one
        if (numberOfTerms > maxTermsAllowed) {
            // The outer parentheses appear only when there are several joined blocks. Without
            // them, an AND placed before the clause would bind to the first block alone.
            sqlClauseBuilder.append("(");
        }

        // Iterate over the blocks of the query
        int termCounter = 0;
        int numberRemaining = numberOfTerms;
        // Oracle rejects an IN list of more than 1000 expressions, so the names are emitted in
        // blocks of at most 1000, each with its own IN. For 2500 names and WHERE, this gives "
        // WHERE (COL IN (<1000 names>) OR COL IN (<1000 names>) OR COL IN (<500 names>))". The
        // do-while always runs at least once, which is sound because the empty case has already
        // returned.
        do {
            sqlClauseBuilder.append(columnName);
            sqlClauseBuilder.append(inClause ? " IN " : " NOT IN ").append("(");
            final int subListCount = Math.min(maxTermsAllowed,numberRemaining);
            // The subList end index never passes the list size, because subListCount is capped at
            // numberRemaining.
            String commaSeparatedList = Utilities.join(",", enquotedNames.subList(termCounter, termCounter + subListCount));
            sqlClauseBuilder.append(commaSeparatedList);
            sqlClauseBuilder.append(")");

            termCounter += subListCount;
            numberRemaining -= subListCount;
            // OR between IN blocks, AND between NOT IN blocks
            if (termCounter < numberOfTerms) {
                sqlClauseBuilder.append(inClause ? " OR " : " AND ");
            }
        }
        while (numberRemaining > 0);
        if (numberOfTerms > maxTermsAllowed) {
            sqlClauseBuilder.append(")");
        }
        String sqlClause = sqlClauseBuilder.toString();
        log.trace("createClause: " + sqlClause);
        return sqlClause;
    }

    /**
     * See {@code createClause} for full documentation.
     *
     * Create an AND <column> IN (value1,value1)
     * clause. If the list of names is empty or null then a clause of 1=1 is returned.
     * This means that this method can be used to produce IN clauses that can be used
     * in queries regardless of the filter source.
     *
     * For example producing the following out of an input list
     *
     *     AND column_name IN (<comma separated list>)
     *
     * @param columnName
     * @param andIn
     * @param rawSqlNames
     * @return
     */
    public static String createAndClause(String columnName, boolean andIn, List<String> rawSqlNames){
        return createClause("AND",columnName,andIn,rawSqlNames);
    }


    /**
     * See {@code createClause} for full documentation.
     *
     * Create a WHERE <column> IN (value1,value1)
     * clause. If the list of names is empty or null then a clause of 1=1 is returned.
     * This means that this method can be used to produce IN clauses that can be used
     * in queries regardless of the filter source.
     *
     * For example producing the following out of an input list
     *
     *     WHERE column_name IN (<comma separated list>)
     *
     * @param columnName
     * @param whereIn
     * @param rawSqlNames
     * @return
     */
    public static String createWhereClause(String columnName, boolean whereIn, List<String> rawSqlNames){
        return createClause("WHERE",columnName,whereIn,rawSqlNames);
    }

    public static String createStartWithClause(String columnName, boolean whereIn, List<String> rawSqlNames) {

        return createClause("START WITH", columnName, whereIn, rawSqlNames);
    }

    /**
     * See {@code createWhereClause }
     *
     * Convenience method to produce a WHERE IN clause.
     *
     * @param columnName The column name to be used in the WHERE IN clause
     * @param rawSqlNames The value to be used in the WHERE IN clause
     * @return
     */
    public static String createWhereInClause(String columnName, List<String> rawSqlNames){
        return createWhereClause(columnName,true,rawSqlNames);
    }

    /**
     * See {@code createWhereClause }
     *
     * Convenience method to produce a WHERE NOT IN clause.
     *
     * @param columnName The column name to be used in the WHERE NOT IN clause
     * @param rawSqlNames The value to be used in the WHERE NOT IN clause
     * @return
     */
    public static String createWhereNotInClause(String columnName,List<String> rawSqlNames){
        return createWhereClause(columnName,false,rawSqlNames);
    }

    /**
     * Creates a Where clause on the OWNER column from the source schema names and exclude schemas list for the {@code ExecutionContext}
     *
     * If the ExecutionContext source schema names is valid, then the clause "WHERE OWNER IN([comma-separated source schemas)"
     * is returned. Otherwise, "WHERE OWNER NOT IN(comma-separated exclude-schema names)" is returned.
     * @param exeCtx
     * @return
     */
    public static String createWhereClauseForOwnerColumn(ExecutionContext exeCtx) {
        return createWhereClauseForColumn(exeCtx, "OWNER");
    }

    /**
     * Creates a Where clause, from {@code columnText} and the source schema names and exclude schemas list
     * for the {@code ExecutionContext}
     *
     * If the ExecutionContext source schema names is valid, then the clause "WHERE {@code columnText} IN([comma-separated source schemas)"
     * is returned. Otherwise, "WHERE {@code columnText} NOT IN(comma-separated exclude-schema names)" is returned.
     *
     * @param exeCtx - The {@code ExecutionContext} object
     * @param columnText - The column name for the where clause
     * @return
     */
    public static String createWhereClauseForColumn(ExecutionContext exeCtx, String columnText) {
        List<String> targetSchemas = exeCtx.getSourceSchemas();
        List<String> excludeSchemas = exeCtx.getExcludeSchemas();
        boolean includeWhere = (targetSchemas != null && !targetSchemas.isEmpty());
        // When the source schema list is non-empty, the exclude list is ignored entirely.
        return includeWhere ?
                SqlUtils.createWhereInClause(columnText, targetSchemas) :
                SqlUtils.createWhereNotInClause(columnText, excludeSchemas);
    }

    /**
     * Create an and clause of one or more or/in clauses such as
     *
     *     AND (TABLE_OWNER IN (<comma separated list>) OR OWNER IN (<comma separated list>) )
     *
     * See {@code createClause} for full documentation.
     * If the list of names is empty or null then each of the or clauses is 1=1.
     *
     * @param columnNames
     * @param orIn
     * @param rawSqlNames
     * @return
     */
    public static String createAndOfOrClauses(List<String> columnNames,boolean orIn, List<String> rawSqlNames){

        List<String> orClauses = new ArrayList<>();
        for(String columnName : columnNames){
            // An empty conjunction gives a bare IN clause, or " 1=1 " when there are no names,
            // ready to be joined with OR. For columns TABLE_OWNER and OWNER with the single name
            // A, the result is, ignoring spacing, AND ( TABLE_OWNER IN ('A') OR OWNER IN ('A')).
            String orClause = createClause("",columnName,orIn,rawSqlNames);
            orClauses.add(orClause);
        }

        String joinedOrClauses = Utilities.join(" OR " , orClauses);
        String completeClause =  " AND ( " + joinedOrClauses + ")";
        log.trace("createAndOfOrClauses: " + completeClause);
        return completeClause;
    }

    /**
     * Creates a forward only, read only prepared statement
     * @param conn
     * @param sqlQuery
     * @return
     * @throws CommonException
     */
    public static PreparedStatement createPreparedStatement(Connection conn, String sqlQuery) throws CommonException {
        try{
            // Every caller here reads each row once, in order, and never updates through the
            // result set.
            return conn.prepareStatement(sqlQuery
                    ,ResultSet.TYPE_FORWARD_ONLY
                    ,ResultSet.CONCUR_READ_ONLY
            );
        }catch (SQLException e) {
            throw new SQLU102(e);
        }
    }

    /**
     * Fetches the Directory names from the source database and stores them in {@code srcDirectories}.
     * Returns the list of directory names that would need to be created on the target database as the
     * target configuration does not have the directory names present.
     *
     * @param exeCtx
     * @param srcDirectories
     * @return
     */
    public static List<String> getDirectoryNamesNotOnTarget(ExecutionContext exeCtx, List<String> srcDirectories) throws CommonException {

        // Get and save the directory names from dba_directories
        List<String> srcDirectoryList = SqlUtils.getStringList("SELECT DIRECTORY_NAME FROM SYS.DBA_DIRECTORIES", exeCtx);
        // srcDirectories is an output parameter: it is cleared and refilled, so it must be mutable
        // and its previous contents are lost.
        srcDirectories.clear();
        srcDirectories.addAll(srcDirectoryList);

        // Get the directories defined on target
        String targetDirectoriesString = exeCtx.getAnalysisProperty(SourceAnalysisProp.DIRECTORIES.getKey());
        return Utilities.getNamesNotInString(srcDirectoryList,targetDirectoriesString);
    }

    /**
     * Trim the tablespace names and compare them with the Tablespaces names on the source database
     * @param tablespaceList
     * @param exeCtx
     * @param propertyName This is passed in so that warning message can contain this information
     * @return
     */
    public static List<String> cleanAndValidateTablespaceNamesValue(List<String> tablespaceList, ExecutionContext exeCtx,String propertyName){

        List<String> cleanTablespaceNames = new ArrayList<>();
        List<String> invalidNames  = new ArrayList<>();
        for(String tablespace : tablespaceList){
            // Names are trimmed before lookup, and the match against getTablespacesNames() is
            // exact. Invalid names are only logged, not thrown, and valid names keep their input
            // order.
            String trimTablespace = tablespace.trim();
            if(exeCtx.getTablespacesNames().contains(trimTablespace)){
                cleanTablespaceNames.add(trimTablespace);
            }
            else{
                invalidNames.add(trimTablespace);
            }
        }

        //If there are non existent tablespace name, log warning message
        if(!invalidNames.isEmpty()){
            String invalidTablespaces = Utilities.join(",",invalidNames);
            String errorMessage = "Tablespace name(s) in analysis property '" + propertyName + "' not found on source instance: " + invalidTablespaces;
            log.warning(errorMessage);
        }
        return cleanTablespaceNames;
    }

    /**
     * List of PDB names which have been given by the user (and also exist in the database)
     * and are open in READ ONLY or READ WRITE mode.
     *
     * @param pdbNames
     * @param exeCtx
     * @return
     */
    public static List<String> cleanAndValidateOpenPDBNames(List<String> pdbNames, ExecutionContext exeCtx) throws CommonException {
        // Check if pdb list empty or is null, if it is return early
        if (pdbNames == null || pdbNames.isEmpty()) {
            // Null or empty input returns an unmodifiable empty list without running a query.
            return Collections.emptyList();
        }

        List<String> bindPlaceholders = Collections.nCopies(pdbNames.size(), "?");
        String whereClause = SqlUtils.createWhereClause("NAME", true, bindPlaceholders);
        // This uses the same quote removal as getInvalidSchemaNames, so each '?' literal becomes a
        // bare bind marker, bound in list order.
        String whereClauseBind = whereClause.replace("'", "");

        // UNIQUE removes repeated names. PDBs that do not exist or are not open for reading are
        // simply missing from the result rather than reported.
        final String sqlQuery = "SELECT UNIQUE NAME FROM V$PDBS " + whereClauseBind +
            " AND OPEN_MODE IN ('READ ONLY', 'READ WRITE') ORDER BY NAME";

        log.fine("Query to fetch PDB names: " + sqlQuery);

        List<String> pdbNameList =  bindAndExecuteQuery(pdbNames, exeCtx, sqlQuery);
        return pdbNameList;
    }
    
    public static String getTableAndColumnNameQuery(DatabaseObject dbObj) {
        // Create the query
        StringBuilder sqlQueryBuilder = new StringBuilder("SELECT COUNT(*) AS COUNT FROM ");
        // COUNT(*) is 0 when nothing matches. Without a schema, matching columns under any owner
        // are counted.
        sqlQueryBuilder.append(" SYS.DBA_TAB_COLS WHERE TABLE_NAME='").append(dbObj.getTable()).append("' ");
        if (dbObj.getColumn() != null) {
            // If table and column exist
            sqlQueryBuilder.append(" AND COLUMN_NAME='").append(dbObj.getColumn()).append("'");
        }
        if (dbObj.getSchema() != null) {
            // If schema exists
            sqlQueryBuilder.append(" AND OWNER='").append(dbObj.getSchema()).append("'");
        }
        return sqlQueryBuilder.toString();
    }
    
    public static String getViewAndColumnNameQuery(DatabaseObject dbObj) {
        // Create the query
        StringBuilder sqlQueryBuilder = new StringBuilder("SELECT COUNT(*) AS COUNT FROM ");
        if (dbObj.getColumn() == null) {
            // If only view name is present
            sqlQueryBuilder.append(" SYS.DBA_VIEWS WHERE VIEW_NAME='").append(dbObj.getView()).append("' ");
            if (dbObj.getSchema() != null) {
                // If schema is also present
                sqlQueryBuilder.append(" AND OWNER='").append(dbObj.getSchema()).append("'");
            }
        } else {
            // If view and column are present
            sqlQueryBuilder.append(" SYS.DBA_VIEWS V, SYS.DBA_TAB_COLS C WHERE V.VIEW_NAME='")
                    .append(dbObj.getView()).append("' ");
            // A view's columns are listed in DBA_TAB_COLS with TABLE_NAME equal to the view name,
            // which is what this join relies on.
            sqlQueryBuilder.append(" AND C.TABLE_NAME=V.VIEW_NAME");
            sqlQueryBuilder.append(" AND C.COLUMN_NAME='").append(dbObj.getColumn()).append("'");
            if (dbObj.getSchema() != null) {
                sqlQueryBuilder.append(" AND C.OWNER='").append(dbObj.getSchema()).append("'");
                sqlQueryBuilder.append(" AND V.OWNER='").append(dbObj.getSchema()).append("'");
            }
        }
        return sqlQueryBuilder.toString();
    }

    /**
     * Runs a PL/SQL block and returns the VARCHAR value of its first out parameter
     * @param plSqlBlock
     * @param exeCtx
     * @return
     */
    public static String getSingleStringPlSql(String plSqlBlock, ExecutionContext exeCtx) throws CommonException{
        return getSingleStringPlSql(plSqlBlock,"", exeCtx);
    }

    /**
     * Runs a PL/SQL block and returns the VARCHAR value of its first out parameter,
     * or {@code defaultValue} if the block fails
     * @param plSqlBlock
     * @param defaultValue
     * @param exeCtx
     * @return
     */
    public static String getSingleStringPlSql(String plSqlBlock, String defaultValue, ExecutionContext exeCtx) throws CommonException{
        Connection conn = null;
        CallableStatement cst = null;

        try {
            conn = exeCtx.getConnection();
            // The out value must be the block's first bind marker. SQL errors are logged and
            // turned into defaultValue rather than thrown.
            cst = conn.prepareCall(plSqlBlock);
            cst.registerOutParameter(1, Types.VARCHAR);
            cst.executeQuery();
            String result = cst.getString(1);
            return result;
        } catch (SQLException e) {
            log.warning("Unexpected exception executing PL/SQL block: " + plSqlBlock, e);
            return defaultValue;
        } finally {
            exeCtx.closeIfNotNull(null, cst, conn);
        }
    }

    /**
     * getSingleClobPlSql: Runs a PL/SQL block and returns the CLOB value of its first out parameter
     * @param plSqlBlock
     * @param exeCtx
     * @return
     * @throws CommonException
     */
    public static String getSingleClobPlSql(String plSqlBlock, ExecutionContext exeCtx) throws CommonException{
        return getSingleClobPlSql(plSqlBlock,"", exeCtx);
    }

    /**
     * getSingleClobPlSql: Runs a PL/SQL block and returns the CLOB value of its first out parameter,
     * or {@code defaultValue} if there is no value or the block fails
     * @param plSqlBlock
     * @param defaultValue
     * @param exeCtx
     * @return
     */
    public static String getSingleClobPlSql(String plSqlBlock, String defaultValue, ExecutionContext exeCtx) throws CommonException{
        String result = defaultValue;
        Connection conn = null;
        CallableStatement cst = null;

        try {
            conn = exeCtx.getConnection();
            cst = conn.prepareCall(plSqlBlock);
            cst.registerOutParameter(1, Types.CLOB);
            cst.execute();
            Clob clob  = cst.getClob(1);
            if (null != clob) {
                // The whole CLOB is copied into one String; getSubString positions start at 1.
                // free() releases the CLOB once it has been copied. A null CLOB leaves
                // defaultValue in place.
                result = clob.getSubString(1, (int) clob.length());
                clob.free();
            }
        } catch (SQLException e) {
            // On failure the warning is logged and defaultValue is returned.
            log.warning("Unexpected exception executing PL/SQL block: " + plSqlBlock + "\n" + e.getMessage());
        } finally {
            exeCtx.closeIfNotNull(null, cst, conn);
        }
        return result;
    }

    /**
     * Runs a simple anonymous PL/SQL block and closes the connection
     * @param plSqlBlock
     * @param conn
     */
    public static void executePlSqlBlock(String plSqlBlock, Connection conn) throws CommonException{
        // resources
        CallableStatement stmt = null;

        try{
            stmt = conn.prepareCall(plSqlBlock);
            stmt.executeUpdate();
            stmt.close();
        }
        catch (SQLException ex) {
            throw new SQLU100(ex,"Failed to execute anonymous PL/SQL block",ex.getErrorCode());
        }
        finally {
            try{
                if (stmt != null)
                    stmt.close();
                // The connection passed in is closed here even on success, so the caller must not
                // use it afterwards.
                conn.close();
            }
            catch (SQLException ex) {
                throw new SQLU100(ex,"Failed to close a CallableStatement resource",ex.getErrorCode());
            }
        }

    }

    /**
     * Runs a simple DBMS_OUTPUT PL/SQL block and return the output, one output line per line.
     * The connection stays open; the caller closes it (through ExecutionContext.closeIfNotNull).
     *
     * @param plSqlBlock
     * @param conn
     * @return
     */
    public static String getDbmsOutputFromPlSql(String plSqlBlock, Connection conn) throws CommonException{

        // Result
        String output = "";

        // Resources
        CallableStatement enableOut = null;
        CallableStatement stmt = null;
        CallableStatement getLines = null;
        CallableStatement disableOut = null;

        try{
            // Enable 
            enableOut = conn.prepareCall("BEGIN DBMS_OUTPUT.enable(null); END;");
            // enable(null) sets no buffer limit. It must run on the same connection before the
            // block so that the block's output is buffered for get_line.
            enableOut.executeUpdate();
            enableOut.close();

            // Execute the block
            stmt = conn.prepareCall(plSqlBlock);
            stmt.executeUpdate();
            stmt.close();

            // Fetch results
            getLines = conn.prepareCall("BEGIN DBMS_OUTPUT.get_line(:1, :2); END;");

            boolean hasMore = true;
            getLines.registerOutParameter(1, Types.VARCHAR);
            getLines.registerOutParameter(2, Types.INTEGER);
            while (hasMore) {
                getLines.execute();
                // get_line sets status 0 when a line was returned and non-zero when the buffer is
                // empty, so the loop ends at the first non-zero status. Each line ends with a line
                // separator, and the whole result is trimmed.
                hasMore = getLines.getInt(2) == 0;
                if (hasMore)
                    output += getLines.getString(1) + System.lineSeparator();
            }

            getLines.close();
            // Disable 
            disableOut = conn.prepareCall("BEGIN DBMS_OUTPUT.disable; END;");
            disableOut.executeUpdate();
            disableOut.close();
        }
        catch (SQLException e) {
            throw new SQLU100(e,"Failed to retrieve DBMS output", e.getErrorCode());
        }
        finally {
            // close stmt resource
            try{
                if (enableOut != null)
                    enableOut.close();
                if (stmt != null)
                    stmt.close();
                if (getLines != null)
                    getLines.close();
                if (disableOut != null)
                    disableOut.close();
            }
            catch (SQLException e) {
                throw new SQLU100(e,"Failed to close a CallableStatement resource",e.getErrorCode());
            }
        }

        return output.trim();
    }

    public static void validateSourceEdition(ExecutionContext exeCtx, List<String> notes) throws CommonException {
        EnvironmentContext envCtx = exeCtx.getEnvCtx();
        // When this system property is set, its value replaces the banner query.
        String databaseVersionBanner = System.getProperty("cpat.edition", null);

        if (databaseVersionBanner == null) {
            // The LIKE picks the database banner row from V$VERSION. If no row matches,
            // getSingleString returns "" and the edition counts as unsupported.
            final String sqlQuery = "SELECT BANNER FROM V$VERSION WHERE BANNER LIKE '%Oracle%Database%'";
            databaseVersionBanner = getSingleString(sqlQuery,exeCtx);
        }
        // Banners naming neither Enterprise Edition nor EE are reported as unsupported
        databaseVersionBanner = databaseVersionBanner.toLowerCase();
        // Lower-casing first makes both checks case-insensitive. The spaces around ee stop it from
        // matching inside words such as "free".
        boolean unsupportedEdition = !(databaseVersionBanner.contains("enterprise") || databaseVersionBanner.contains(" ee "));
        if (unsupportedEdition) {
            String sqlGenerationOn = Utilities.getPremigrationErrorText("ERROR4008");
            // An unsupported edition only adds a note and logs a warning; nothing is thrown.
            notes.add(Utilities.getAnalysisNoteText("ERROR4008"));
            Utilities.printAndLogErrorMessage(sqlGenerationOn, envCtx, Level.WARNING);
        }
    }

    public static String createConjunctionClauseForColumn(ExecutionContext exeCtx, String columnText, String conjunctionName) {
        List<String> targetSchemas = exeCtx.getSourceSchemas();
        List<String> excludeSchemas = exeCtx.getExcludeSchemas();
        // This follows the same rule as createWhereClauseForColumn, but with a conjunction chosen
        // by the caller.
        boolean includeWhere = (targetSchemas != null && !targetSchemas.isEmpty());
        return includeWhere ?
                SqlUtils.createConjunctionInClause(columnText, targetSchemas, conjunctionName) :
                SqlUtils.createConjunctionNotInClause(columnText, excludeSchemas, conjunctionName);
    }


    public static String createConjunctionClause(String columnName, boolean whereIn, List<String> rawSqlNames, String conjunctionName){
        return createClause(conjunctionName,columnName,whereIn,rawSqlNames);
    }

    /**
     * See {@code createWhereClause }
     *
     * Convenience method to produce a WHERE/START WITH/AND etc. NOT IN clause.
     *
     * @param columnName The column name to be used in the IN clause
     * @param rawSqlNames The value to be used in the IN clause
     * @return
     */
    public static String createConjunctionNotInClause(String columnName, List<String> rawSqlNames, String conjunctionName){
        return createClause(conjunctionName,columnName,false,rawSqlNames);
    }

    /**
     * See {@code createWhereClause }
     *
     * Convenience method to produce a WHERE/START WITH/AND etc. IN clause.
     *
     * @param columnName The column name to be used in the IN clause
     * @param rawSqlNames The value to be used in the IN clause
     * @return
     */
    public static String createConjunctionInClause(String columnName, List<String> rawSqlNames, String conjunctionName){
        return createConjunctionClause(columnName,true,rawSqlNames,conjunctionName);
    }

    public static List<String> getValidSchemaNamesInPdb(String pdbName, ExecutionContext exeCtx) throws CommonException {
        // Check if schema list empty or is null, if it is return early
        List<String> schemaNames = exeCtx.getSourceSchemas();
        // With no schemas, or a single "ALL", an empty list is returned and no container switch
        // happens.
        if (schemaNames == null || schemaNames.isEmpty() || (schemaNames.size() == 1 && "ALL".equals(schemaNames.get(0)))) {
            return Collections.emptyList();
        }

        // The container switch belongs to the session, so the query below shares this connection.
        Connection conn = null;
        try {
            conn = exeCtx.getConnection();
            switchContainer(conn, pdbName);

            List<String> bindPlaceholders = Collections.nCopies(schemaNames.size(), "?");
            String whereClause = SqlUtils.createWhereClause("USERNAME", true, bindPlaceholders);
            // The quote removal turns each '?' into a bind marker, and the markers are filled from
            // schemaNames in list order.
            String whereClauseBind = whereClause.replace("'", "");

            final String sqlQuery = "SELECT USERNAME FROM SYS.DBA_USERS " + whereClauseBind;

            log.fine("Query to fetch usernames: " + sqlQuery);

            return bindAndExecuteQuery(schemaNames, conn, sqlQuery);
        } finally {
            exeCtx.closeIfNotNull(null, null, conn);
        }
    }

    public static List<String> getValidSchemasInTablespaceList(List<String> tablespaceList, ExecutionContext exeCtx) throws CommonException {

        // An empty tablespaceList makes every inner filter WHERE 1=1, so owners from all
        // tablespaces are returned. UNION removes duplicate owners, and the outer NOT IN drops the
        // default excluded schemas.
        String sqlQuery= "SELECT OWNER FROM " +
                "( SELECT OWNER FROM SYS.DBA_TABLES " + SqlUtils.createWhereClause("TABLESPACE_NAME", true, tablespaceList) +
                " UNION " +
                "SELECT OWNER FROM SYS.DBA_INDEXES " + SqlUtils.createWhereClause("TABLESPACE_NAME", true, tablespaceList) +
                " UNION " +
                "SELECT OWNER FROM SYS.DBA_LOBS " + SqlUtils.createWhereClause("TABLESPACE_NAME", true, tablespaceList) +
                " UNION " +
                "SELECT OWNER FROM SYS.DBA_SEGMENTS " + SqlUtils.createWhereClause("TABLESPACE_NAME", true, tablespaceList) +
                " UNION " +
                "SELECT OWNER FROM SYS.DBA_CLUSTERS " + SqlUtils.createWhereClause("TABLESPACE_NAME", true, tablespaceList) +
                ") " +  SqlUtils.createWhereClause("OWNER", false, SqlUtils.getExcludedSchemaDefaults(exeCtx));

        return SqlUtils.getStringList(sqlQuery, exeCtx);
    }

    public static List<String> getValidTablespaceNamesInPdb(String pdbName, ExecutionContext exeCtx) throws CommonException {
        // The container switch belongs to the session, so the queries below share this connection.
        Connection conn = null;
        try {
            conn = exeCtx.getConnection();
            switchContainer(conn, pdbName);

            List<String> tablespaces = exeCtx.getParsedArgs().getTablespaces();
            List<String> excludeTablespaces = exeCtx.getParsedArgs().getExcludeTablespaces();
            if (tablespaces == null || tablespaces.isEmpty()) {
                // SYSAUX and SYSTEM are always excluded
                if (!excludeTablespaces.contains("SYSAUX")) {
                    excludeTablespaces.add("SYSAUX");
                }
                if (!excludeTablespaces.contains("SYSTEM")) {
                    excludeTablespaces.add("SYSTEM");
                }

                // The NOT IN exclusions are appended after the PERMANENT filter using AND.
                return SqlUtils.getStringList("SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES WHERE CONTENTS = 'PERMANENT' " +
                        SqlUtils.createAndClause("TABLESPACE_NAME", false, excludeTablespaces), conn);
            }

            // If this is reached, then tablespace list must not be empty
            if (tablespaces.size() == 1 && "ALL".equals(tablespaces.get(0))) {
                // A single "ALL" selects every permanent tablespace except SYSTEM and SYSAUX.
                return SqlUtils.getStringList("SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES WHERE CONTENTS = 'PERMANENT' " +
                        "AND TABLESPACE_NAME NOT IN ('SYSTEM', 'SYSAUX')", conn);
            }

            List<String> matchingTablespaces = new ArrayList<>();
            List<String> pdbTablespaces = SqlUtils.getStringList("SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES WHERE CONTENTS = 'PERMANENT'", conn);
            for (String tablespaceName : tablespaces) {
                if (pdbTablespaces.contains(tablespaceName)) {
                    matchingTablespaces.add(tablespaceName);
                }
            }

            // Return the matching tablespaces, if there are any
            if (!matchingTablespaces.isEmpty()) {
                return matchingTablespaces;
            }

            // Otherwise, return all permanent tablespaces except SYSTEM and SYSAUX
            return SqlUtils.getStringList("SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES WHERE CONTENTS = 'PERMANENT' " +
                    "AND TABLESPACE_NAME NOT IN ('SYSTEM', 'SYSAUX')", conn);
        } finally {
            exeCtx.closeIfNotNull(null, null, conn);
        }
    }
}
