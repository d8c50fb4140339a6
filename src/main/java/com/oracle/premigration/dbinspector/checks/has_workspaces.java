/*
 * Warns about workspaces recorded in WMSYS.DBA_WORKSPACES for the two Data Pump migration methods.
 * prepare first checks that the view can be selected and skips with a WARNING result if it cannot.
 * Otherwise it stores a query listing OWNER, WORKSPACE_ID and WORKSPACE outside the default
 * excluded schemas, ordered by creation time. initFiltrationMetadata maps those columns for the
 * filtering base class. A CommonException during preparation becomes a FATAL skip instead of a
 * query.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_workspaces extends FilterableCheck
{
    /**
     * Receives the SEVERE entry when preparation fails.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_workspaces.class.getName());

    public has_workspaces() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,
                                                   LockdownProfile.ADW_ADWD,
                                                   LockdownProfile.OLTP_ATPS,
                                                   LockdownProfile.DWCS_ADWS,
                                                   LockdownProfile.ADB_UNSUPPORTED,
                                                   LockdownProfile.NOT_AUTONOMOUS,
                                                   LockdownProfile.NONE));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD,
                                              TargetCloud.ADWS,
                                              TargetCloud.ATPD,
                                              TargetCloud.ATPS,
                                              TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,
                                                   MigrationMethod.DATAPUMP_DBLINK));

        /**
         * This check uses the wmsys view DBA_WORKSPACES to determine whether any workspaces
         * were found.
         **/
        setScope(Check.Scope.SCHEMA_ONLY);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Check.Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata()
    {
        // Rows are filtered with OWNER as the schema column and carry the fixed type WORKSPACE.
        setFiltrationMetadata(CheckFiltrationMetadata.builder().
                schemaOwnerColumn("OWNER").
                objectNameColumn("WORKSPACE_ID").
                objectNameColumn("WORKSPACE").
                objectTypeFixed("WORKSPACE").
                build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {

        try {
            /* Check if the workspaces view is accessible to the user */
            boolean canSelectWorkspaces = exeCtx.canSelectDatabaseObject(
                    DatabaseObject.builder()
                                  .schema("WMSYS")
                                  .view("DBA_WORKSPACES")
                                  .build());

            // Without select access the check is skipped with a WARNING result, not PASS.
            if (!canSelectWorkspaces) {
                String message = lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_NOT_ACCESSIBLE",
                                          getName(),
                                          "WMSYS.DBA_WORKSPACES");
                skipCheck(message,
                          CheckResult.WARNING);

                // Returning here leaves no SQL query set for this check.
                return;
            }

            // The NOT IN clause on OWNER drops the default excluded schemas for this context.
            // ORDER BY CREATETIME lists the oldest workspace first.
            String sqlQuery = "SELECT OWNER, WORKSPACE_ID, WORKSPACE " //
                    + " FROM WMSYS.DBA_WORKSPACES " //
                    + SqlUtils.createWhereNotInClause("OWNER",
                                                      SqlUtils.getExcludedSchemaDefaults(exeCtx)) + " ORDER BY CREATETIME";
            setSqlQuery(sqlQuery);

        } catch (CommonException e) {

            // A CommonException from any call in the try block is logged at SEVERE under ERROR2000
            // and ends the check as FATAL.
            String msg = Utilities.getPremigrationErrorText("ERROR2000",
                                                            e,
                                                            getName());
            log.severe(msg,
                       e);
            skipCheck(msg,
                      CheckResult.FATAL);
        }
    }
}
