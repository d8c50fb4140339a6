/*
 * Base for checks that list database libraries. The constructor fixes the lockdown profiles,
 * migration methods, schema scope and a blocker result. initFiltrationMetadata maps the query's
 * columns for report filtering, and prepare stores the query text for later execution. Subclasses
 * only add target clouds.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public abstract class has_libraries extends FilterableCheck {
  
  protected has_libraries() {
    
    // Populating 'Lockdown Profiles' fields
    this.getLockdownProfiles().addAll(Arrays.asList(
      LockdownProfile.NONE, 
      LockdownProfile.NOT_AUTONOMOUS));
      
    // Populating 'Migration Methods' fields
    this.getMigrationMethods().addAll(Arrays.asList(
      MigrationMethod.DATAPUMP,
      MigrationMethod.DATAPUMP_DBLINK, 
      MigrationMethod.GOLDENGATE));
      
    // Populating 'Miscellaneous' fields
    this.setScope(Scope.SCHEMA);
    this.setDeclarativeResult(CheckResult.BLOCKER);
    this.setGrouping(Group.TARGET);
  }

  @Override
  public void initFiltrationMetadata() {
    // Column names here must match the SELECT list in prepare, OWNER and LIBRARY_NAME, and every
    // row is reported as type LIBRARY.
    this.setFiltrationMetadata(CheckFiltrationMetadata.builder()
      .schemaOwnerColumn("OWNER")
      .objectNameColumn("LIBRARY_NAME")
      .objectTypeFixed("LIBRARY")
      .build());
  }
  
  @Override
  public void prepare(ExecutionContext exeCtx) {
    
    String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
    // NVL turns a missing file spec into a single space, and rows are ordered by owner, then
    // library name.
    String sqlQuery = "" +
      "SELECT " +
      "OWNER, " +
      "LIBRARY_NAME, " +
      "NVL(FILE_SPEC, ' ') AS FILE_SPEC " +
      "FROM SYS.DBA_LIBRARIES" + whereClause + " " +
      "ORDER BY 1,2";
    
    setSqlQuery(sqlQuery);
  }
}
