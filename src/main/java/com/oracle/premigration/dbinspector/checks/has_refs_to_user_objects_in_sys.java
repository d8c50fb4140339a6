/*
 * A schema-scoped blocker check that finds objects in the analysed schemas which depend on
 * user-created objects owned by SYS or SYSTEM. prepare builds a single query from three branches:
 * direct dependencies, synonyms that point at such objects, and dependencies made through private
 * synonyms. It stores that query with setSqlQuery. initFiltrationMetadata names the result columns
 * for owner, name and type. When the context lacks ORACLE_MAINTAINED, the check is skipped and no
 * query is set.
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
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_refs_to_user_objects_in_sys extends FilterableCheck {

  private static final PremigrationLogger log = PremigrationLogger.getLogger(has_refs_to_user_objects_in_sys.class.getName());

  /**
   * Any finding is a blocker. The check applies only to the NONE and NOT_AUTONOMOUS lockdown
   * profiles, the four listed autonomous target clouds, and the Data Pump and GoldenGate methods.
   */
  public has_refs_to_user_objects_in_sys() {
    getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
    getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ADWD));
    getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));
    setScope(Check.Scope.SCHEMA);
    setDeclarativeResult(CheckResult.BLOCKER);
    setGrouping(Check.Group.SOURCE);
  }

  /**
   * All three query branches alias their columns to OWNER, TYPE and NAME, so these names fit every
   * row; the synonym branch gets them by renaming SYNONYM_NAME and using a literal 'SYNONYM'.
   */
  @Override
  public void initFiltrationMetadata(){
    setFiltrationMetadata(CheckFiltrationMetadata.builder()
        .schemaOwnerColumn("OWNER")
        .objectNameColumn("NAME")
        .objectTypeColumn("TYPE")
        .build());
  }

  @Override
  public void prepare(ExecutionContext exeCtx) {
    if (exeCtx.hasOracleMaintained()) {
      // Can't run this check without ORACLE_MAINTAINED
      String whereClauseStr = SqlUtils.createWhereClauseForColumn(exeCtx, "A.OWNER");

      // The CTE reuses has_user_defined_objects' query limited to SYS and SYSTEM. Each branch
      // follows whereClauseStr with AND, so that clause must be a WHERE condition on A.OWNER.
      String sqlQueryStr = 
      "WITH USER_OBJECTS_IN_SYS AS " + 
      "  ( " + has_user_defined_objects.getQueryForUserObjects(Arrays.asList("SYS","SYSTEM")) +
      " "
      + " ) "
      + "SELECT A.OWNER, A.TYPE, A.NAME, A.REFERENCED_OWNER, A.REFERENCED_TYPE, A.REFERENCED_NAME " + 
      "  FROM SYS.DBA_DEPENDENCIES A, USER_OBJECTS_IN_SYS B "+whereClauseStr+
      "  AND B.OWNER = A.REFERENCED_OWNER " + 
      "  AND B.OBJECT_NAME = A.REFERENCED_NAME " + 
      "UNION " + 
      "SELECT A.OWNER, 'SYNONYM' AS TYPE, SYNONYM_NAME AS NAME, A.TABLE_OWNER REFERENCED_OWNER, B.OBJECT_TYPE REFERENCED_TYPE, A.TABLE_NAME REFERENCED_NAME " + 
      "  FROM SYS.DBA_SYNONYMS A, USER_OBJECTS_IN_SYS B "+whereClauseStr+
      "  AND A.TABLE_OWNER = B.OWNER " + 
      "  AND A.TABLE_NAME = B.OBJECT_NAME " + 
      "UNION ALL "+
      // Catch references made through private synonyms that point at user objects in SYS or SYSTEM
      "SELECT A.OWNER, A.TYPE, A.NAME, A.REFERENCED_OWNER, A.REFERENCED_TYPE, A.REFERENCED_NAME " + 
      "   FROM SYS.DBA_DEPENDENCIES A, SYS.DBA_SYNONYMS B, USER_OBJECTS_IN_SYS C "+
      whereClauseStr +
      "  AND B.OWNER NOT IN ('SYS','SYSTEM','PUBLIC') " + 
      "  AND B.TABLE_OWNER IN ('SYS','SYSTEM') " + 
      "  AND B.OWNER = A.REFERENCED_OWNER " + 
      "  AND B.SYNONYM_NAME = A.REFERENCED_NAME " + 
      "  AND C.OWNER = B.TABLE_OWNER " + 
      "  AND C.OBJECT_NAME = B.TABLE_NAME "; 

      // The query is only set on this branch, so a context without ORACLE_MAINTAINED never runs
      // it.
      setSqlQuery(sqlQueryStr);
    } else {
      // The skip message names the check and the missing ORACLE_MAINTAINED column.
      this.skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_MISSING",getName(),"ORACLE_MAINTAINED","COLUMN"));
    }
  }
}
