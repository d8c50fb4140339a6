/*
 * Base for the NOLOGGING checks on tables, partitions and subpartitions. The constructor sets the
 * lockdown profiles, all four Autonomous clouds, the migration methods and an informational
 * result, and prepare only decides whether to skip. Subclasses call super.prepare first and build
 * their own query only if the check was not skipped.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;

import java.util.Arrays;

public abstract class has_logging_off extends FilterableCheck {
  
  protected has_logging_off() {
    
    // Populating 'Lockdown Profiles' field
    this.getLockdownProfiles().addAll(Arrays.asList(
      LockdownProfile.NONE, 
      LockdownProfile.NOT_AUTONOMOUS));
      
    // Populating 'Target Cloud' field
    this.getTargetCloud().addAll(Arrays.asList(
      TargetCloud.ADWD,
      TargetCloud.ADWS, 
      TargetCloud.ATPD,
      TargetCloud.ATPS));
      
    // Populating 'Migration Methods' field
    this.getMigrationMethods().addAll(Arrays.asList(
      MigrationMethod.DATAPUMP,
      MigrationMethod.DATAPUMP_DBLINK, 
      MigrationMethod.GOLDENGATE));

    // Populating 'Miscellaneous' fields
    this.setScope(Scope.SCHEMA);
    this.setDeclarativeResult(CheckResult.INFORMATIONAL);
    this.setGrouping(Group.OTHER);
  }

  @Override
  public void prepare(ExecutionContext exeCtx) {
    
    // Skipping when force logging is switched on in the Database
    String dbForceLogging = SqlUtils.getDatabaseForceLogging(exeCtx);
    // With force logging on for the whole database, the check is reported as a pass and no query
    // is run. A null value from SqlUtils falls through, because equalsIgnoreCase on the literal
    // returns false for null.
    if ("YES".equalsIgnoreCase(dbForceLogging)) {
      this.skipCheck(lang.txt(
          "CHECK_SKIPPED_BECAUSE_DATABASE_SETTING",
          this.getName(),
          "V$DATABASE",
          "FORCE_LOGGING",
          "YES"),
        CheckResult.PASS);
    }
  }
}
