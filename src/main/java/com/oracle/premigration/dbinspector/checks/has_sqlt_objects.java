/*
 * An abstract informational check that lists SQLT-related items; subclasses decide which target
 * clouds it runs against. prepare picks a query by analysis mode. FULL scans the whole database
 * for SYS objects named SQLT$, the SQLTXPLAIN and SQLTXADMIN users, and SQLT_USER_ROLE grants to
 * anyone but SYS. Any other mode lists only grants of that role to the analysed grantees. Every
 * branch aliases its columns to OWNER, OBJECT_NAME and OBJECT_TYPE to match the filtration
 * metadata.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public abstract class has_sqlt_objects extends FilterableCheck {

  /**
   * This constructor adds no target cloud, so each subclass must supply one.
   */
  protected has_sqlt_objects () {
    getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
    getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
    setScope(Check.Scope.UNIVERSAL);
    setDeclarativeResult(CheckResult.INFORMATIONAL);
    setGrouping(Check.Group.TARGET);
  }

  @Override
  public void initFiltrationMetadata(){
    setFiltrationMetadata(CheckFiltrationMetadata.builder()
        .schemaOwnerColumn("OWNER")
        .objectNameColumn("OBJECT_NAME")
        .objectTypeColumn("OBJECT_TYPE")
        .build());
  }

  @Override
  public void prepare(ExecutionContext exeCtx) {

    // We can run this for both schema and full, behaviour is different for each
    String queryStr;

    // Only FULL takes this branch; every other analysis mode uses the grantee-filtered query.
    if (exeCtx.getAnalysisMode() == AnalysisMode.FULL) {
      // Full analysis - list SYS objects beginning SQLT$, the SQLTXPLAIN and SQLTXADMIN users and SQLT_USER_ROLE grants
      queryStr =
        "SELECT OWNER, OBJECT_NAME, OBJECT_TYPE " + 
        "FROM SYS.DBA_OBJECTS " + 
        "WHERE OWNER='SYS' AND OBJECT_NAME LIKE 'SQLT$%' " + 
        "UNION ALL " + 
        "SELECT USERNAME AS OWNER, USERNAME AS OBJECT_NAME, 'USER' AS OBJECT_TYPE " + 
        "FROM SYS.DBA_USERS " + 
        "WHERE USERNAME IN ('SQLTXPLAIN','SQLTXADMIN') " + 
        "UNION ALL " + 
        "SELECT GRANTEE AS OWNER, GRANTED_ROLE AS OBJECT_NAME, 'ROLE GRANT' AS OBJECT_TYPE " + 
        "FROM SYS.DBA_ROLE_PRIVS " + 
        "WHERE GRANTED_ROLE='SQLT_USER_ROLE' AND GRANTEE<>'SYS'";
    } else {
      // Schema analysis - list SQLT_USER_ROLE grants to users being migrated
      String whereClauseStr = SqlUtils.createWhereClauseForColumn(exeCtx,"GRANTEE");
      // whereClauseStr is followed by AND here, so it has to be a WHERE condition on GRANTEE.
      queryStr =
        "SELECT GRANTEE AS OWNER, GRANTED_ROLE AS OBJECT_NAME, 'ROLE GRANT' AS OBJECT_TYPE " + 
        "FROM SYS.DBA_ROLE_PRIVS " + 
        whereClauseStr+
        " AND GRANTED_ROLE='SQLT_USER_ROLE'";
    }
    // Both branches produce the same three column names, so one filtration metadata fits either
    // query.
    setSqlQuery(queryStr);
  }

}
