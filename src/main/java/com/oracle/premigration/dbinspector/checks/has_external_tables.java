/*
 * Base for the external-table checks: it lists external tables in the selected schemas from
 * SYS.DBA_EXTERNAL_TABLES as a schema-scoped warning. The class is abstract and its constructor
 * adds no target clouds. Each subclass supplies those clouds and inherits the lockdown profiles,
 * migration methods, filtration metadata and prepare. prepare joins the base query, the owner
 * clause, an optional cloud-storage exclusion and the ordering, in that fixed order.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public abstract class has_external_tables extends FilterableCheck {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_external_tables.class.getName());
    /**
     * Ends with a space so the owner clause can follow directly. Both constants are protected, so
     * subclasses can reach them.
     */
    protected static final String BASE_EXTERNAL_TABLES_QUERY = "SELECT OWNER,TABLE_NAME,TYPE_OWNER,TYPE_NAME,DEFAULT_DIRECTORY_OWNER,DEFAULT_DIRECTORY_NAME FROM SYS.DBA_EXTERNAL_TABLES ";
    protected static final String BASE_EXTERNAL_TABLES_ORDER_BY = " ORDER BY 1, 2";

    protected has_external_tables() {
        this.getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        this.getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        this.setScope(Check.Scope.SCHEMA);
        this.setDeclarativeResult(CheckResult.WARNING);
        this.setGrouping(Check.Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        this.setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("TABLE_NAME")
                .objectTypeFixed("TABLE")
                .build());
    }

    public void prepare(ExecutionContext exeCtx) {

        final String excludeCloudStorageExternalTables;
        // Leave out external tables located in cloud storage when DBMS_CLOUD is installed.
        if (exeCtx.hasDbmsCloudPkg()) {
            // The exclusion starts with AND, so it depends on whereOwner having opened the WHERE
            // clause. Without DBMS_CLOUD the exclusion is empty, and every external table in scope
            // is reported.
            excludeCloudStorageExternalTables = " AND TABLE_NAME NOT IN (SELECT TABLE_NAME FROM SYS.DBA_EXTERNAL_LOCATIONS WHERE LOCATION LIKE 'https://%')";
        } else {
            excludeCloudStorageExternalTables = "";
        }

        String whereOwner = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        String sqlQuery = BASE_EXTERNAL_TABLES_QUERY + whereOwner + excludeCloudStorageExternalTables + BASE_EXTERNAL_TABLES_ORDER_BY;
        this.setSqlQuery(sqlQuery);

    }

}
