/*
 * Reports, as informational, tables in the in-scope schemas that belong to a cluster, meaning
 * DBA_TABLES shows a cluster name for them. The constructor sets applicability for Autonomous
 * targets, the filtration metadata maps OWNER and TABLE_NAME to report objects of type TABLE, and
 * prepare builds the query.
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

public class has_clustered_tables extends FilterableCheck {

    public has_clustered_tables() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ATPS));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.INFORMATIONAL);
        setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER").objectNameColumn("TABLE_NAME").objectTypeFixed("TABLE").build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        final String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        // The cluster condition is joined with AND right after the owner filter, so that filter
        // must supply the WHERE keyword; rows come back ordered by owner, then table.
        final String sqlQuery = "SELECT OWNER, " +
                "TABLE_NAME  " +
                "FROM SYS.DBA_TABLES " +
                whereClause + " " +
                "AND CLUSTER_NAME IS NOT NULL " +
                "ORDER BY 1,2";

        setSqlQuery(sqlQuery);
    }
}
