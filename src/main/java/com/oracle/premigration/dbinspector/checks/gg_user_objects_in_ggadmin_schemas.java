/*
 * Blocks GoldenGate migrations when objects exist in the schemas of GoldenGate admin users.
 * prepare reads the ADMIN_USER analysis property; if it is empty, the owner list comes from a
 * subquery over all users in SYS.DBA_GOLDENGATE_PRIVILEGES, otherwise from that single name as a
 * quoted literal. The query selects the owner, name and type of matching rows in SYS.DBA_OBJECTS,
 * which are the same columns the filtration metadata names.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.MigrationMethodProp;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class gg_user_objects_in_ggadmin_schemas extends FilterableCheck {
    public gg_user_objects_in_ggadmin_schemas() {

        getLockdownProfiles()
          .addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,
                                LockdownProfile.ADW_ADWD,
                                LockdownProfile.OLTP_ATPS,
                                LockdownProfile.DWCS_ADWS,
                                LockdownProfile.ADB_UNSUPPORTED,
                                LockdownProfile.NONE,
                                LockdownProfile.NOT_AUTONOMOUS));

        getTargetCloud()
          .addAll(Arrays.asList(TargetCloud.ATPS,
                                TargetCloud.ATPD,
                                TargetCloud.ADWS,
                                TargetCloud.ADWD,
                                TargetCloud.DEFAULT));

        getMigrationMethods().add(MigrationMethod.GOLDENGATE);

        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.MIGRATION_METHOD);
    }

    /**
     * Unlike the table-only GoldenGate checks, the object type is read from each row, since any
     * kind of object can be reported here.
     */
    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("OBJECT_NAME")
                .objectTypeColumn("OBJECT_TYPE")
                .build());
    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        /*Select DBA objects owned by OGG Admin users*/

        final String oggAdminUserForMigration =
            exeCtx.getAnalysisProperty(MigrationMethodProp.ADMIN_USER.getKey(), "");

        // if user did not specify an OGG admin user, then use all users with GoldenGate privileges
        final String adminUserClause = (oggAdminUserForMigration.isEmpty()) ?
                "SELECT USERNAME FROM SYS.DBA_GOLDENGATE_PRIVILEGES" :
                "'" + oggAdminUserForMigration.replace("'", "''") + "'";

        // The appended condition starts with AND, so the query depends on this clause already
        // opening the WHERE.
        final String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        // For ADMIN_USER GGADMIN this ends in OWNER IN ('GGADMIN'), matched exactly as given with
        // no case change. A name such as A'B is sent as 'A''B', because doubling the quote keeps
        // the literal intact.
        final String sqlQuery = "SELECT OWNER, OBJECT_NAME, OBJECT_TYPE" +
                                " FROM SYS.DBA_OBJECTS " + whereClause +
                                " AND OWNER IN (" + adminUserClause + ")";

        this.setSqlQuery(sqlQuery);
    }
}
