/*
 * Reports scheduler jobs and programs in the in-scope schemas whose type falls outside a small
 * allowed set, as a WARNING grouped under target issues. initFiltrationMetadata maps owner and
 * name and fixes the object type to JOB. prepare builds a single query that merges both scheduler
 * views.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_incompatible_jobs extends FilterableCheck {

    public has_incompatible_jobs() {

        getLockdownProfiles().addAll(
                Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ADWD,
                TargetCloud.ADWS,
                TargetCloud.ATPD,
                TargetCloud.ATPS
        ));
        getMigrationMethods().addAll(Arrays.asList(
                MigrationMethod.DATAPUMP,
                MigrationMethod.DATAPUMP_DBLINK,
                MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);

        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.TARGET);
    }

    /**
     * The type is fixed as JOB even for rows that come from DBA_SCHEDULER_PROGRAMS.
     */
    @Override
    public void initFiltrationMetadata() {
        super.setFiltrationMetadata(
                CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER")
                        .objectNameColumn("NAME")
                        .objectTypeFixed("JOB")
                        .build());
    }
    @Override
    public void prepare(ExecutionContext exeCtx) {

        // The same owner clause is placed in both branches, each followed by its own AND
        // condition.
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        // Jobs of type CHAIN, STORED_PROCEDURE or PLSQL_BLOCK are excluded, but for programs only
        // STORED_PROCEDURE and PLSQL_BLOCK are excluded, so an EXECUTABLE job or program is
        // reported. LOCUS records which view a row came from. The outer SELECT lets ORDER BY sort
        // the combined rows by owner, name and type.
        String sqlQuery =
                "SELECT OWNER, NAME, TYPE, LOCUS FROM (" +
                "    SELECT OWNER, JOB_NAME AS NAME, JOB_TYPE AS TYPE, 'DBA_SCHEDULER_JOBS' AS LOCUS " +
                "    FROM SYS.DBA_SCHEDULER_JOBS " + whereClause +
                "    AND JOB_TYPE NOT IN ('CHAIN','STORED_PROCEDURE','PLSQL_BLOCK') " +
                "  UNION ALL " +
                "  SELECT OWNER, PROGRAM_NAME AS NAME, PROGRAM_TYPE AS TYPE, 'DBA_SCHEDULER_PROGRAMS' AS LOCUS " +
                "    FROM SYS.DBA_SCHEDULER_PROGRAMS " + whereClause +
                "    AND PROGRAM_TYPE NOT IN ('STORED_PROCEDURE','PLSQL_BLOCK') ) " +
                "ORDER BY 1, 2, 3";
        setSqlQuery(sqlQuery);
    }
}
