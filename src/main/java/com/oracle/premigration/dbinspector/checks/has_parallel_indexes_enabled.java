/*
 * Declares a schema-scoped informational check that lists indexes whose parallel degree is set
 * above one, for ATPD and ATPS targets only. Its filtration metadata tells the FilterableCheck
 * base which result columns hold the schema and the object name. prepare builds the SQL from the
 * owner filter in the execution context.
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

public class has_parallel_indexes_enabled extends FilterableCheck {

    public has_parallel_indexes_enabled() {

        this.getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.PAAS_ATPD,
                LockdownProfile.ADW_ADWD,
                LockdownProfile.OLTP_ATPS,
                LockdownProfile.DWCS_ADWS,
                LockdownProfile.ADB_UNSUPPORTED,
                LockdownProfile.NONE,
                LockdownProfile.NOT_AUTONOMOUS
        )); 

        this.getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ATPD,
                TargetCloud.ATPS
        ));

        this.getMigrationMethods().addAll(Arrays.asList(
                MigrationMethod.DATAPUMP,
                MigrationMethod.DATAPUMP_DBLINK,
                MigrationMethod.GOLDENGATE
        ));

        this.setScope(Scope.SCHEMA);
        this.setDeclarativeResult(CheckResult.INFORMATIONAL);
        this.setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        // OWNER and INDEX_NAME must match the column names selected in prepare, and every row is
        // typed as INDEX.
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
            .schemaOwnerColumn("OWNER")
            .objectNameColumn("INDEX_NAME")
            .objectTypeFixed("INDEX")
            .build());
    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        
        // The helper's clause is followed directly by AND conditions, so it has to supply the
        // WHERE keyword with at least one condition.
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        // DEGREE is compared as text, so '8' > '1' holds, and DEFAULT is ruled out by its own
        // condition. GROUP BY lists each owner and index pair only once.
        String sqlQuery = "SELECT OWNER, INDEX_NAME "
                + " FROM SYS.DBA_INDEXES " + whereClause
                + " AND DEGREE > '1' " 
                + " AND DEGREE NOT IN ('DEFAULT') " 
                + " GROUP BY OWNER, INDEX_NAME ";
        this.setSqlQuery(sqlQuery);
    }

}
