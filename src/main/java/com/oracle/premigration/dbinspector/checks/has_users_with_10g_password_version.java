/*
 * Warns about users whose password versions are only 10G or 10G HTTP, by storing one DBA_USERS
 * query for the framework to run.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.SqlUtils;

import java.util.Arrays;

/**
 * Uses the DBA_USERS view to determine if any user's password versions are
 * only 10G (optionally with HTTP).
 **/
public class has_users_with_10g_password_version extends Check {

    /**
     * Limits the check to the NONE and NOT_AUTONOMOUS lockdown profiles, with all four migration
     * methods.
     */
    public has_users_with_10g_password_version() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE,
                                                   LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS,
                                              TargetCloud.ATPD,
                                              TargetCloud.ADWS,
                                              TargetCloud.ADWD,
                                              TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,
                                                   MigrationMethod.DATAPUMP_DBLINK,
                                                   MigrationMethod.GOLDENGATE,
                                                   MigrationMethod.XTTS));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.SOURCE);
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {

        /* Skip the check when the tablespace filter leaves no users */
        if (exeCtx.isNoUsersInTablespaceList())
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY",
                               getName()),
                      CheckResult.PASS);

        // Filter on USERNAME from the context. The query appends ' AND (...)' directly after it,
        // so it has to end in a complete condition.
        String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx,
                                                                 "USERNAME");

        // RTRIM lets a value padded with trailing blanks, such as '10G ', still match. Otherwise
        // the comparisons are exact, so a user with '10G 11G' is not listed. ANONYMOUS is always
        // left out, and ORDER BY 1 sorts by USERNAME.
        String sqlQuery = "SELECT USERNAME, PASSWORD_VERSIONS " //
                + "FROM SYS.DBA_USERS " //
                + whereClause + " AND ( RTRIM(PASSWORD_VERSIONS) = '10G' "//
                + "       OR RTRIM(PASSWORD_VERSIONS) = '10G HTTP') " //
                +  " AND USERNAME <> 'ANONYMOUS' " //
                + " ORDER BY 1";

        setSqlQuery(sqlQuery);
    }
}
