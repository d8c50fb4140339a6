/*
 * Lists table columns that use TDE column encryption, as a schema-scoped blocker for XTTS
 * migrations toward ATPD, ADWD or the default target. The constructor sets the lockdown profiles,
 * target clouds and method the check applies to, initFiltrationMetadata marks each result row as a
 * table owned by OWNER, and prepare builds the query over DBA_ENCRYPTED_COLUMNS.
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

public class has_columns_with_tde_encryption extends FilterableCheck {

  public has_columns_with_tde_encryption() {
    getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD,
                                               LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS,
                                               LockdownProfile.ADB_UNSUPPORTED,
                                               LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
    getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ADWD, TargetCloud.DEFAULT));
    getMigrationMethods().add(MigrationMethod.XTTS);
    setScope(Scope.SCHEMA);
    setDeclarativeResult(CheckResult.BLOCKER);
    setGrouping(Group.SOURCE);
  }

  @Override
  public void initFiltrationMetadata() {
    setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER").objectNameColumn("TABLE_NAME")
        .objectTypeFixed("TABLE").build());
  }
  
  @Override
  public void prepare(ExecutionContext exeCtx) {
    // When no users fall in the tablespace list, the check is marked skipped with PASS.
    if (exeCtx.isNoUsersInTablespaceList()) {
      skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
    }
    

    // The clause goes straight after the view name, so it must supply its own WHERE keyword.
    String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
    // Sorting by owner, table and column keeps each table's encrypted columns together in the
    // report.
    String sqlQuery = "SELECT OWNER, TABLE_NAME, COLUMN_NAME "
                      + " FROM DBA_ENCRYPTED_COLUMNS " + whereClause
                      + " ORDER BY 1,2,3";
    
    setSqlQuery(sqlQuery);
  }
}
