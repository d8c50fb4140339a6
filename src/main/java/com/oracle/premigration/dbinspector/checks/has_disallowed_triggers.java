/*
 * Builds a schema-scoped warning check that finds enabled database-level triggers fired on STARTUP
 * or SHUTDOWN, for serverless ADW and ATP targets. It extends Check directly rather than
 * FilterableCheck, so it declares no filtration metadata. prepare assembles one query from the
 * schema WHERE clause plus fixed conditions.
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

public class has_disallowed_triggers extends Check {

    public has_disallowed_triggers() {
        this.getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.NONE, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NOT_AUTONOMOUS));
        this.getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWS, TargetCloud.ATPS));
        this.getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.GOLDENGATE, MigrationMethod.DATAPUMP_DBLINK));
        this.setScope(Scope.SCHEMA);
        this.setDeclarativeResult(CheckResult.WARNING);
        this.setGrouping(Group.TARGET);
    }

    public void prepare(ExecutionContext exeCtx) {
        String whereOwner = SqlUtils.createWhereClauseForColumn(exeCtx, "OWNER");
        // LIKE with a trailing wildcard lets extra text after the event or object-type keyword
        // still match, and TRIM tidies those columns in the output. The owner clause must open
        // with WHERE for the appended AND conditions to be valid.
        String sqlQuery = "SELECT OWNER, TRIGGER_NAME, TRIM(TRIGGERING_EVENT) AS TRIGGERING_EVENT, TRIM(BASE_OBJECT_TYPE) AS BASE_OBJECT_TYPE, STATUS FROM SYS.DBA_TRIGGERS "
                + whereOwner + " AND STATUS = 'ENABLED' AND BASE_OBJECT_TYPE LIKE 'DATABASE%' AND (TRIGGERING_EVENT LIKE 'STARTUP%' OR TRIGGERING_EVENT LIKE 'SHUTDOWN%')";
        this.setSqlQuery(sqlQuery);
    }
}
