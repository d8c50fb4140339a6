/*
 * Lists index-organized tables in the in-scope schemas as INFORMATIONAL findings, for
 * non-autonomous profiles and the four autonomous clouds. initFiltrationMetadata maps the OWNER
 * and TABLE_NAME columns with a fixed TABLE type. prepare sets a single query on
 * SYS.DBA_ALL_TABLES.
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

public class has_index_organized_tables extends FilterableCheck {

    public has_index_organized_tables() {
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
        setDeclarativeResult(CheckResult.INFORMATIONAL);
        setGrouping(Group.OTHER);
    }

    @Override
    public void initFiltrationMetadata() {
        super.setFiltrationMetadata(
                CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER")
                        .objectNameColumn("TABLE_NAME")
                        .objectTypeFixed("TABLE")
                        .build());
    }

    @Override public void prepare(ExecutionContext exeCtx) {

        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        String indexedOrganizedTableSql =
                "SELECT OWNER, TABLE_NAME FROM SYS.DBA_ALL_TABLES " + whereClause +
                " AND IOT_TYPE='IOT'" +
                " AND TABLE_NAME NOT LIKE 'AQ$%' " +
                " AND TABLE_NAME NOT LIKE 'DR$%' " +
                " AND TABLE_NAME NOT LIKE 'DM$%' " +
                " ORDER BY 1,2";
        setSqlQuery(indexedOrganizedTableSql);
    }

}
