/*
 * Lists enabled ILM (Automatic Data Optimization) policies on tables in the in-scope schemas, with
 * a declarative WARNING result. prepare first checks that SYS.DBA_ILMOBJECTS exists. If it does,
 * prepare sets a query on that view; if not, it skips the check with a PASS result.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;

public class has_ilm_ado_policies extends Check {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_ilm_ado_policies.class.getName());

    /**
     * This check applies only to the NONE and NOT_AUTONOMOUS lockdown profiles, the four
     * autonomous target clouds and three migration methods.
     */
    public has_ilm_ado_policies() {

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
                MigrationMethod.GOLDENGATE
        ));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.OTHER);
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {

        // Checking for the view first keeps the query from being run against a database that lacks
        // DBA_ILMOBJECTS, where it would fail.
        boolean hasILMObjectView = exeCtx.hasDatabaseObject(
                DatabaseObject.builder().schema("SYS").view("DBA_ILMOBJECTS").build());

        if (hasILMObjectView) {
            // The owner filter is built on OBJECT_OWNER, because that is the owner column this
            // view exposes.
            String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "OBJECT_OWNER");
            // Only enabled policies on tables are returned, sorted by owner, policy name and
            // object name.
            String sqlQuery =
                    "SELECT OBJECT_OWNER, POLICY_NAME, OBJECT_NAME, OBJECT_TYPE " +
                            " FROM SYS.DBA_ILMOBJECTS " +
                            whereClause +
                            " AND OBJECT_TYPE = 'TABLE' " +
                            " AND ENABLED = 'YES' " +
                            "ORDER BY 1,2,3";
            setSqlQuery(sqlQuery);
        } else {
            // The skip message names the missing DBA_ILMOBJECTS, and the check is recorded as
            // PASS.
            skipCheck(
                    lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_MISSING", getName(),"DBA_ILMOBJECTS","TABLE"),
                    CheckResult.PASS);
        }
    }
}
