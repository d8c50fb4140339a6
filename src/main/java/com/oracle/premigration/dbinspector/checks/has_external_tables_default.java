/*
 * Builds the external-table check for the DEFAULT target cloud, reported as a schema-only BLOCKER
 * and also covering XTTS. It does not extend has_external_tables and repeats that query text.
 * prepare first sets a query listing every external table in the selected schemas. When the
 * analysis properties give target directories, it narrows that query by DEFAULT_DIRECTORY_NAME,
 * using the source directories that SqlUtils reports missing on the target.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.SourceAnalysisProp;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * checks for external tables - default target cases
 *
 */
public class has_external_tables_default extends FilterableCheck {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_external_tables_default.class.getName());

    public has_external_tables_default() {
        this.getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS,
                LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        this.getTargetCloud().add(TargetCloud.DEFAULT);
        this.getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE, MigrationMethod.XTTS));
        this.setScope(Check.Scope.SCHEMA_ONLY);
        this.setDeclarativeResult(CheckResult.BLOCKER);
        this.setGrouping(Check.Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        this.setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("TABLE_NAME")
                .objectTypeFixed("TABLE")
                .build());
    }

    public void prepare(ExecutionContext exeCtx) {
        // When the execution context reports no users in the tablespace list, the check is skipped
        // with a localized message and a PASS result.
        if (exeCtx.isNoUsersInTablespaceList()) {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
        }
        String whereOwner = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        String sqlQuery = "SELECT OWNER,TABLE_NAME,TYPE_OWNER,TYPE_NAME,DEFAULT_DIRECTORY_OWNER,DEFAULT_DIRECTORY_NAME FROM SYS.DBA_EXTERNAL_TABLES " + whereOwner + " ORDER BY 1, 2";
        // Set before the directory lookup, so an absent DIRECTORIES property, equal list sizes or
        // a CommonException all leave this unnarrowed query in place.
        this.setSqlQuery(sqlQuery);

        String targetDirectoriesString = exeCtx.getAnalysisProperty(SourceAnalysisProp.DIRECTORIES.getKey());

        if (targetDirectoriesString == null || targetDirectoriesString.trim().length() == 0) {
            return;
        }

        try {
            // Passed in empty. The size comparison below depends on the helper filling it with the
            // source directory names.
            List<String> srcDirectoryList = new ArrayList<>();
            List<String> dirsNotOnTarget = SqlUtils.getDirectoryNamesNotOnTarget(exeCtx, srcDirectoryList);

            // If all source directories match target directories, there's no reason to test it, pass
            if (srcDirectoryList.size() == dirsNotOnTarget.size()) {
                return;
            }

            List<String> dirList;
            boolean andIn;

            // If some source directories do NOT exist on target, the failure list will be the name of those directories
            // Otherwise the failure list will be the source directory names that specified for proposed migration
            if (!dirsNotOnTarget.isEmpty()) {
                andIn = true;
                dirList = dirsNotOnTarget;
            } else {
                andIn = false;
                dirList = srcDirectoryList;
            }
            // createAndClause is used because whereOwner has already opened the WHERE clause.
            // Example: source [DP, LOGS] with [LOGS] missing gives andIn true and the list [LOGS].
            // With nothing missing, andIn is false and the list is [DP, LOGS]. The helper decides
            // how the flag shapes the clause.
            sqlQuery =
                    "SELECT OWNER,TABLE_NAME,TYPE_OWNER,TYPE_NAME,DEFAULT_DIRECTORY_OWNER,DEFAULT_DIRECTORY_NAME FROM SYS.DBA_EXTERNAL_TABLES " +
                            whereOwner + SqlUtils.createAndClause("DEFAULT_DIRECTORY_NAME", andIn, dirList) + " ORDER BY 1, 2";
            this.setSqlQuery(sqlQuery);
        } catch (CommonException ce) {
            // The failure is logged as a warning only, and the check proceeds with the first
            // query.
            log.warning("Unexpected exception querying directory names", ce);
            return;
        }
    }
}
