/*
 * Lists tables, table partitions and table subpartitions whose COMPRESSION is 'DISABLED' for the
 * selected owners, as an informational check for ADWD and ADWS targets. The constructor registers
 * the lockdown profiles, targets and migration methods the check applies to.
 * initFiltrationMetadata tells the report filter which result columns hold the owner and object
 * name. prepare builds the one SQL query the framework runs.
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

public class has_compression_disabled_for_objects extends FilterableCheck {

    public has_compression_disabled_for_objects(){
        //Initialise Check in constructor
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,LockdownProfile.ADW_ADWD,LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE,LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD, TargetCloud.ADWS));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.INFORMATIONAL);
        setGrouping(Check.Group.MIGRATION_METHOD);
    }

    @Override
    public void initFiltrationMetadata() {
        // Filtering uses OWNER and TABLE_NAME with the type fixed to TABLE, so partition and
        // subpartition rows are matched through their parent table, not through OBJECT_NAME.
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("TABLE_NAME")
                .objectTypeFixed("TABLE")
                .build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // DBA_TABLES names its owner column OWNER while the partition views call it TABLE_OWNER,
        // so two clauses are built from the same context.
        String ownerWhereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        String tableOwnerWhereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "TABLE_OWNER");
        // Each branch appends " AND COMPRESSION" right after its where clause, so the query needs
        // a full WHERE condition from the helper; all three branches alias the same four columns
        // so UNION ALL lines them up.
        String sqlQuery =
                "SELECT OWNER AS OWNER, TABLE_NAME, TABLE_NAME AS OBJECT_NAME, 'TABLE' AS OBJECT_TYPE " +
                " FROM SYS.DBA_TABLES " + ownerWhereClause + " AND COMPRESSION = 'DISABLED' " +
                " UNION ALL " +
                "SELECT TABLE_OWNER AS OWNER, TABLE_NAME, PARTITION_NAME AS OBJECT_NAME, 'TABLE PARTITION' AS OBJECT_TYPE " +
                " FROM SYS.DBA_TAB_PARTITIONS " + tableOwnerWhereClause + " AND COMPRESSION = 'DISABLED' " +
                " UNION ALL " +
                "SELECT TABLE_OWNER AS OWNER, TABLE_NAME, SUBPARTITION_NAME AS OBJECT_NAME, 'TABLE SUBPARTITION' AS OBJECT_TYPE" +
                " FROM SYS.DBA_TAB_SUBPARTITIONS " + tableOwnerWhereClause + " AND COMPRESSION = 'DISABLED'";

        setSqlQuery(sqlQuery);

    }


}
