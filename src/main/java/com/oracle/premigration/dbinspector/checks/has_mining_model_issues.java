/*
 * Finds data mining models whose stored upgrade level is below the level expected for the source
 * database version, or whose PROPERTIES are null when that column exists. prepare runs its
 * preconditions in order, and each one can skip the check and return. It then picks the expected
 * level from the version prefix and builds a query joining SYS.MODEL$ to DBA_OBJECTS.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.SqlUtils;

import java.util.Arrays;

public class has_mining_model_issues extends Check {
  
  public has_mining_model_issues() {
    
    // Populating 'Lockdown Profiles' fields
    this.getLockdownProfiles().addAll(Arrays.asList(
      LockdownProfile.NONE, 
      LockdownProfile.NOT_AUTONOMOUS));
      
    // Populating 'Target Cloud' field
    this.getTargetCloud().addAll(Arrays.asList(
      TargetCloud.ATPS,
      TargetCloud.ADWS, 
      TargetCloud.ATPD,
      TargetCloud.ADWD, 
      TargetCloud.DEFAULT));
      
    // Populating 'Migration Methods' field
    this.getMigrationMethods().addAll(Arrays.asList(
      MigrationMethod.DATAPUMP, 
      MigrationMethod.DATAPUMP_DBLINK, 
      MigrationMethod.XTTS));
    
    // Populating 'Miscellaneous' field
    this.setScope(Scope.SCHEMA);
    this.setDeclarativeResult(CheckResult.BLOCKER);
    this.setGrouping(Group.SOURCE);
  }

  @Override
  public void prepare(ExecutionContext exeCtx) {
    
    // Checking that tablespace with selected users is not empty
    if (exeCtx.isNoUsersInTablespaceList()) {
      // With no users in the tablespace list there is nothing to inspect, so the check passes
      // without a query.
      this.skipCheck(
        lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", this.getName()),
        CheckResult.PASS);
      return;
    }
    
    // Checking that SYS.MODEL$ is accessible
    boolean canSelectSysModel$ = exeCtx.canSelectDatabaseObject(DatabaseObject.builder().schema("SYS").table("MODEL$").build());
    // The query reads SYS.MODEL$ directly, so without select access it cannot run, and the check
    // ends with a warning.
    if (!canSelectSysModel$) {
      String message = lang.txt(
        "CHECK_SKIPPED_BECAUSE_OBJECT_NOT_ACCESSIBLE", 
        this.getName(),
        "SYS.MODEL$"
      );
      this.skipCheck(message, CheckResult.WARNING);
      return;
    }
    
    // Checking if SYS.MODEL$ contains PROPERTIES column
    boolean hasPropertiesColumn = exeCtx.hasDatabaseObject(DatabaseObject.builder()
      .schema("SYS")
      .table("MODEL$")
      .column("PROPERTIES")
      .build());
    
    String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
    String currentVersion = exeCtx.getDatabaseVersion();
    String propertiesIsNull = "";
    String propertiesColumn = " ";
    // PROPERTIES is selected and its null values flagged only when the column exists. Otherwise
    // the first fragment stays empty and the second stays a single space.
    if (hasPropertiesColumn) {
      propertiesIsNull = " OR M.PROPERTIES IS NULL";
      propertiesColumn = " ,M.PROPERTIES";
    }
    
    // Maps the version prefix to the expected upgrade level: for example, 19.x or 18.x gives 5 and
    // 12.2 gives 4. Any other prefix skips the check with a warning, and a null version would make
    // startsWith throw.
    int expectedUpgradeVersion;
    if(currentVersion.startsWith("11.2")){
      expectedUpgradeVersion = 0;
    } else if(currentVersion.startsWith("12.1")){
      expectedUpgradeVersion = 3;
    } else if(currentVersion.startsWith("12.2")){
      expectedUpgradeVersion = 4;
    } else if(currentVersion.startsWith("19") || currentVersion.startsWith("18")){
      expectedUpgradeVersion = 5;
    } else if(currentVersion.startsWith("21")){
      expectedUpgradeVersion = 6;
    } else if(currentVersion.startsWith("23")){
      expectedUpgradeVersion = 7;
    } else {
      String message = lang.txt(
          "CHECK.HAS_MINING_MODEL_ISSUES.SKIP_UNSUPPORTED_VERSION",
          currentVersion);
      this.skipCheck(message, CheckResult.WARNING);
      return;
    }

    // Emitted as a quoted constant column, for example ,'5' AS EXPECTED_UPGRADE_VERSION, so each
    // row shows the level it was compared against.
    String expectedVersion = " ,'" + expectedUpgradeVersion + "'";
    
    // UPGRADE_VERSION masks off the low 16 bits of VERSION and divides by 65536. For example, a
    // VERSION of 327692, which is 5 times 65536 plus 12, gives 5; that is not below 5 on a 19
    // source, so the model is listed only if PROPERTIES is null. The where clause has to supply
    // WHERE, because the join condition starts with AND.
    String sqlQuery = "" + 
      "SELECT " +
      "O.OWNER, " +
      "O.OBJECT_NAME, " +
      "M.VERSION, " +
      "(M.VERSION-(ROUND(M.VERSION/65536)*65536)) BUILD_VERSION, " +
      "BITAND(VERSION,4294901760)/POWER(2,16) UPGRADE_VERSION" +
      expectedVersion + " AS EXPECTED_UPGRADE_VERSION" +
      propertiesColumn + " " +
      "FROM SYS.MODEL$ M, SYS.DBA_OBJECTS O" +
      whereClause +
      " AND M.OBJ#=O.OBJECT_ID " +
      "AND (BITAND(VERSION,4294901760)/POWER(2,16) < " + expectedUpgradeVersion + 
      propertiesIsNull + " )";
    
    setSqlQuery(sqlQuery);
  }
}
