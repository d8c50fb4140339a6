/*
 * Builds a schema-scoped informational check that lists database users whose default tablespace is
 * anything other than DATA, for serverless ATP and ADW targets reached through Data Pump or
 * GoldenGate. The constructor fixes where the check applies. prepare turns the execution context
 * into one query over SYS.DBA_USERS. The filtration metadata tells the report that each row is a
 * USER identified by USERNAME.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_default_tablespace_not_data extends FilterableCheck {

    public has_default_tablespace_not_data() {
        this.getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        this.getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS));
        this.getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        this.setScope(Check.Scope.SCHEMA);
        this.setDeclarativeResult(CheckResult.INFORMATIONAL);
        this.setGrouping(Check.Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        // USERNAME serves as both owner and object name because each row describes the user
        // itself, not an object inside a schema.
        this.setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("USERNAME")
                .objectNameColumn("USERNAME")
                .objectTypeFixed("USER")
                .build());
    }

    public void prepare(ExecutionContext exeCtx) {
        // The helper's clause is placed straight after the table name, so it has to open the WHERE
        // clause. The tablespace test is then appended as an extra AND condition.
        String whereOwner = SqlUtils.createWhereClauseForColumn(exeCtx, "USERNAME") + " AND DEFAULT_TABLESPACE != 'DATA'";
        String sqlQuery = "SELECT USERNAME, DEFAULT_TABLESPACE FROM SYS.DBA_USERS " + whereOwner;
        this.setSqlQuery(sqlQuery);
    }
}
