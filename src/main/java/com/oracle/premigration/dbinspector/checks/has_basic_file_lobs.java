/*
 * Lists LOB columns stored as BasicFile rather than SecureFile in permanent tables of the in-scope
 * schemas, as an informational finding for Autonomous targets. The constructor sets when the check
 * applies, initFiltrationMetadata tells the report which result columns give the owner and table,
 * and prepare builds the query the framework runs.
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

public class has_basic_file_lobs extends FilterableCheck {

    public has_basic_file_lobs() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ATPS));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.INFORMATIONAL);
        setGrouping(Group.OTHER);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER").objectNameColumn("TABLE_NAME").objectTypeFixed("TABLE").build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        final String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "LOBS.OWNER");

        // Joins DBA_LOBS to DBA_TABLES on owner and table name so temporary tables can be dropped,
        // with NVL treating a null TEMPORARY flag as permanent. The AND conditions follow the
        // generated owner filter directly, so that filter must open the WHERE clause.
        String sqlQuery = "SELECT LOBS.OWNER, LOBS.TABLE_NAME, LOBS.COLUMN_NAME"
                + " FROM SYS.DBA_LOBS LOBS, SYS.DBA_TABLES TABS "
                + whereClause
                + " AND LOBS.SECUREFILE = 'NO' "
                + " AND TABS.OWNER=LOBS.OWNER AND TABS.TABLE_NAME = LOBS.TABLE_NAME "
                + " AND NVL(TABS.TEMPORARY, 'N') <>'Y' "
                + " ORDER BY 1,2,3";

        setSqlQuery(sqlQuery);
    }
}
