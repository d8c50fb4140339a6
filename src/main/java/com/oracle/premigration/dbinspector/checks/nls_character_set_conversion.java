/*
 * Checks whether converting the source database character set to the target one would cause
 * problems. The checks use the DUM$DATABASE and DUM$COLUMNS tables found under SYS or SYSTEM.
 * prepare runs a chain of gates, and each failed gate ends the work through skipCheck with PASS,
 * WARNING, BLOCKER or FATAL. Only when every gate passes does it store the main column query with
 * setSqlQuery and fetch the earliest scan time into scanDateTime. determineResult then reads the
 * rows gathered for that query and puts scanDateTime into its message, so prepare must run first.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class nls_character_set_conversion extends FilterableCheck {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(nls_character_set_conversion.class.getName());

    private static final String SYS = "SYS";
    private static final String SYSTEM = "SYSTEM";
    private static final String DUM$DATABASE = "DUM$DATABASE";
    private static final String DUM$COLUMNS = "DUM$COLUMNS";

    /**
     * Earliest SCAN_START of the filtered DUM$COLUMNS rows as 'YYYY-MM-DD HH24:MI:SS' text. It
     * stays null when prepare exits before the lookup or the lookup fails, and determineResult
     * passes it to its messages as is.
     */
    private String scanDateTime = null;

    public nls_character_set_conversion() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE, MigrationMethod.XTTS));
        setScope(Scope.SCHEMA);
        setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        // Rows of the main query are matched through its OWNER and TABLE_NAME columns, each
        // treated as a TABLE, so these names must match the aliases in the SELECT built in
        // prepare.
        setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER").objectNameColumn("TABLE_NAME").objectTypeFixed("TABLE").build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // With no users in the tablespace list there is nothing to inspect, so the check passes
        // without querying the database.
        if (exeCtx.isNoUsersInTablespaceList()) {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
            return;
        }
        String sourceDatabaseCharacterSet;
        try {
            String sqlQuery = "SELECT VALUE FROM NLS_DATABASE_PARAMETERS WHERE PARAMETER = 'NLS_CHARACTERSET'";
            sourceDatabaseCharacterSet = SqlUtils.getSingleString(sqlQuery, exeCtx);
        } catch (Exception e) {
            log.severe("error fetching NLS_CHARACTERSET", e);
            // Without the source character set no comparison is possible, so any query failure is
            // reported as FATAL.
            skipCheck(e.getMessage(), CheckResult.FATAL);
            return;
        }
        String targetDatabaseCharacterSet = exeCtx.getAnalysisProperty(TargetInstanceProp.NLS_CHARACTERSET.getKey(), "AL32UTF8");
        String databaseCharsetMessage = lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.SOURCE_TARGET_DBCS", sourceDatabaseCharacterSet, targetDatabaseCharacterSet);
        // Identical character sets need no conversion and pass. A missing target property has
        // already fallen back to AL32UTF8.
        if (targetDatabaseCharacterSet.equals(sourceDatabaseCharacterSet)) {
            String message = lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.SAME_DBCS", targetDatabaseCharacterSet);
            skipCheck(message, CheckResult.PASS);
        } else if (!"AL32UTF8".equals(targetDatabaseCharacterSet) && !"UTF8".equals(targetDatabaseCharacterSet)) {
            // Reached for any target other than AL32UTF8 or UTF8 that differs from the source. The
            // result is only a WARNING, and no DUM$ lookups run.
            String message = MessageFormat.format("{0} {1}", databaseCharsetMessage, lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.NON_UNICODE_TARGET"));
            skipCheck(message, CheckResult.WARNING);
        } else {
            //find DUM$*
            String schemaDUM$DATABASE;
            // SYS is probed before SYSTEM, so if both hold a DUM$DATABASE with DDBCS_ID the SYS
            // copy is used. The chosen qualified name is later concatenated into the FROM clauses.
            if (exeCtx.hasDatabaseObject(DatabaseObject.builder().schema(SYS).table(DUM$DATABASE).column("DDBCS_ID").build())) {
                schemaDUM$DATABASE = "SYS.DUM$DATABASE";
            } else if (exeCtx.hasDatabaseObject(DatabaseObject.builder().schema(SYSTEM).table(DUM$DATABASE).column("DDBCS_ID").build())) {
                schemaDUM$DATABASE = "SYSTEM.DUM$DATABASE";
            } else {
                //we cannot check further
                String message = MessageFormat.format("{0} {1}", databaseCharsetMessage, lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.DMU_REPO_NOT_FOUND"));
                skipCheck(message, CheckResult.BLOCKER);
                return;
            }

            String schemaDUM$COLUMNS;
            // Looked up independently of DUM$DATABASE, so the two tables may come from different
            // schemas. SCAN_STATUS must exist because later queries filter on it.
            if (exeCtx.hasDatabaseObject(DatabaseObject.builder().schema(SYS).table(DUM$COLUMNS).column("SCAN_STATUS").build())) {
                schemaDUM$COLUMNS = "SYS.DUM$COLUMNS";
            } else if (exeCtx.hasDatabaseObject(DatabaseObject.builder().schema(SYSTEM).table(DUM$COLUMNS).column("SCAN_STATUS").build())) {
                schemaDUM$COLUMNS = "SYSTEM.DUM$COLUMNS";
            } else {
                //we cannot check further
                String message = MessageFormat.format("{0} {1}", databaseCharsetMessage, lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.DMU_REPO_NOT_FOUND"));
                skipCheck(message, CheckResult.BLOCKER);
                return;
            }

            // For any target cloud other than DEFAULT, a note is appended to the action text and
            // the check keeps going.
            if (exeCtx.getParsedArgs().getTargetCloud() != TargetCloud.DEFAULT) {
                String dropRepositoryMessage = lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.DROP_REPO_BEFORE_MIGRATION");
                setAction(getAction() + dropRepositoryMessage);
            }

            //First check target DBCS configured in DUM
            try {
                // NLS_CHARSET_NAME turns the stored UDBCS_ID into a name. A null result never
                // equals the target string, so it counts as a mismatch and gives BLOCKER.
                String sqlQuery = "SELECT NLS_CHARSET_NAME(UDBCS_ID) FROM " + schemaDUM$DATABASE;
                String dmuTargetCharacterSet = SqlUtils.getSingleString(sqlQuery, exeCtx);
                if (!targetDatabaseCharacterSet.equals(dmuTargetCharacterSet)) {
                    String message = MessageFormat.format("{0} {1}", databaseCharsetMessage, lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.TARGET_DBCS_MISMATCH", dmuTargetCharacterSet, targetDatabaseCharacterSet));
                    skipCheck(message, CheckResult.BLOCKER);
                    return;
                }
            } catch (Exception e) {
                log.severe(e.toString(), e);
                skipCheck(e.getMessage(), CheckResult.FATAL);
                return;
            }
            //Then check whether DUM has assumed any DBCS, could be not supported
            try {
                // Any non-empty name from DDBCS_ID blocks; null or an empty string lets the check
                // continue.
                String sqlQuery = "SELECT NLS_CHARSET_NAME(DDBCS_ID) FROM " + schemaDUM$DATABASE;
                String assumedCharacterSet = SqlUtils.getSingleString(sqlQuery, exeCtx);
                if (assumedCharacterSet != null && assumedCharacterSet.length() > 0) {
                    String message = MessageFormat.format("{0} {1}", databaseCharsetMessage, lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.ASSUMED_DBCS", assumedCharacterSet));
                    skipCheck(message, CheckResult.BLOCKER);
                    return;
                }
            } catch (Exception e) {
                log.severe(e.toString(), e);
                skipCheck(e.getMessage(), CheckResult.FATAL);
                return;
            }

            //check for zero not scanned objects
            try {
                String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "O.OWNER");
                // The text after whereClause starts with AND, so the clause built for O.OWNER must
                // already open a WHERE. Rows with a null SCAN_STATUS fail the != 1 test in SQL and
                // are not counted; a count of 3, for instance, gives BLOCKER.
                String sqlQuery = "SELECT COUNT(*) FROM " + schemaDUM$COLUMNS + " DC, DBA_OBJECTS O" + whereClause + " AND DC.OBJ# = O.OBJECT_ID AND DC.SCAN_STATUS != 1";
                long notScannedColumnCount = SqlUtils.getSingleLong(sqlQuery, exeCtx);
                if (notScannedColumnCount != 0) {
                    String message = MessageFormat.format("{0} {1}", databaseCharsetMessage, lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.DMU_NOT_SCANNED"));
                    skipCheck(message, CheckResult.BLOCKER);
                    return;
                }
            } catch (Exception e) {
                log.severe(e.toString(), e);
                skipCheck(e.getMessage(), CheckResult.FATAL);
                return;
            }

            //Check permission DUM requires
            boolean canSelectSysCol$ = exeCtx.canSelectDatabaseObject(DatabaseObject.builder().schema("SYS").table("COL$").build());
            // The main query joins SYS.COL$ for column names, so without SELECT access the check
            // ends as WARNING with no query set.
            if (!canSelectSysCol$) {
                String message = lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_NOT_ACCESSIBLE", getName(), "SYS.COL$");
                skipCheck(message, CheckResult.WARNING);
            } else {
                //Main query
                String whereClauseMain = SqlUtils.createWhereClauseForColumn(exeCtx, "O.OWNER");
                // A column is listed when DCCS_ID is above zero (null read as 0), or when
                // TOO_LARGE, OVER_LIMIT and INVALID add up above zero. For example, 0, 2 and 0 sum
                // to 2, so the row is kept, while a null among the three makes that sum null.
                // SCHEDULED_ISSUES adds the three SCHEDULED_ counts for determineResult.
                String sqlQueryMain = "SELECT O.OWNER, O.OBJECT_NAME TABLE_NAME, C.NAME COLUMN_NAME, DC.DCCS_ID, DC.TOO_LARGE, DC.OVER_LIMIT, DC.INVALID, (DC.SCHEDULED_TOO_LARGE+DC.SCHEDULED_OVER_LIMIT+DC.SCHEDULED_INVALID) SCHEDULED_ISSUES" +
                        " FROM " + schemaDUM$COLUMNS + " DC, DBA_OBJECTS O, SYS.COL$ C" + whereClauseMain + " AND DC.OBJ# = O.OBJECT_ID AND DC.OBJ# = C.OBJ# AND DC.INTCOL# = C.INTCOL# AND (NVL(DC.DCCS_ID,0) > 0 OR DC.TOO_LARGE + DC.OVER_LIMIT + DC.INVALID > 0)";
                setSqlQuery(sqlQueryMain);

                //Extra-Query to get lastscanned data
                try {
                    String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "O.OWNER");
                    // A failure here marks the check FATAL even though the main query was already
                    // set.
                    String sqlQuery = "SELECT TO_CHAR(MIN(DC.SCAN_START),'YYYY-MM-DD HH24:MI:SS') FROM " + schemaDUM$COLUMNS + " DC, DBA_OBJECTS O" + whereClause + " AND DC.OBJ# = O.OBJECT_ID";
                    scanDateTime = SqlUtils.getSingleString(sqlQuery, exeCtx);
                } catch (Exception e) {
                    log.severe(e.toString(), e);
                    skipCheck(e.getMessage(), CheckResult.FATAL);
                }

            }
        }
    }

    @Override
    public CheckResult determineResult() {
        // Any row means at least one column still has conversion issues, so the result is BLOCKER,
        // and only the message depends on the scheduled counts.
        List<Map<String, String>> relevantObjectsData = getRelevantObjectsData();
        CheckResult result;
        if (!relevantObjectsData.isEmpty()) {
            result = CheckResult.BLOCKER;
            boolean scheduledClean = true;
            for (Map<String, String> map : relevantObjectsData) {
                // SCHEDULED_ISSUES arrives as text and must be exactly "0". A null or any other
                // value, such as "3", marks the scheduled state not clean and stops the loop.
                if (!"0".equals(map.get("SCHEDULED_ISSUES"))) {
                    scheduledClean = false;
                    break;
                }
            }
            if (scheduledClean) {
                setErrorMessage(lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.SCHEDULED_CLEAN", scanDateTime));
            } else {
                setErrorMessage(lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.NOT_SCHEDULED_CLEAN", scanDateTime));
            }
        } else {
            result = CheckResult.PASS;
            setErrorMessage(lang.txt("CHECK.NLS_CHARACTER_SET_CONVERSION.NO_ISSUES", scanDateTime));
        }
        return result;
    }
}
