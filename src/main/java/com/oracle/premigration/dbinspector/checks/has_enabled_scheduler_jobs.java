/*
 * Builds an instance-wide informational check that lists enabled scheduler jobs from
 * SYS.DBA_SCHEDULER_JOBS for every target cloud including DEFAULT, when migrating with Data Pump
 * or XTTS. prepare uses the analysis mode in the execution context to choose between setting the
 * query and skipping the check.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;

public class has_enabled_scheduler_jobs extends Check {

    public has_enabled_scheduler_jobs() {
        this.getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        this.getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.DEFAULT));
        this.getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.XTTS));
        this.setScope(Scope.INSTANCE);
        this.setDeclarativeResult(CheckResult.INFORMATIONAL);
        this.setGrouping(Group.SOURCE);
    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        // Only FULL mode sets a query. In any other mode no query is set, and the check is skipped
        // with a localized message and a PASS result.
        if (exeCtx.getAnalysisMode() == AnalysisMode.FULL) {
            this.setSqlQuery("SELECT OWNER, JOB_NAME, ENABLED, COMMENTS FROM SYS.DBA_SCHEDULER_JOBS WHERE ENABLED='TRUE'");
        } else {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_NOT_FULL_MODE", getName()), CheckResult.PASS);
        }
    }
}
