package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.logger.PremigrationLogger;

import lombok.Generated;

/**
 * Variant for the DEFAULT target cloud, also covering XTTS migrations.
 *
 */

public class has_columns_with_media_data_types_default extends has_columns_with_media_data_types {
  @Generated
  private static final PremigrationLogger log = PremigrationLogger.getLogger(has_columns_with_media_data_types_default.class.getName());

  {
    getTargetCloud().clear();
    getTargetCloud().add(TargetCloud.DEFAULT);
    getMigrationMethods().add(MigrationMethod.XTTS);
  }
  
  @Override
  public void prepare(ExecutionContext exeCtx) {
    if (exeCtx.isNoUsersInTablespaceList()) {
      skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
    }
    
    super.prepare(exeCtx);
    String targetDatabaseVersion = exeCtx.getAnalysisProperty(TargetInstanceProp.DB_VERSION.getKey());
    if (targetDatabaseVersion == null || targetDatabaseVersion.trim().isEmpty()) {
      skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TARGET_UNKNOWN", getName()), CheckResult.INFORMATIONAL);
    } else if (Version.V19_1_0_0.compare(targetDatabaseVersion) == 1) {
        skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TARGET_SUPPORTS", getName()), CheckResult.PASS);
    }
  }
}
