/*
 * Runs the SQLT check for the DEFAULT target cloud and adds XTTS to the three inherited migration
 * methods.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;

public class has_sqlt_objects_default extends has_sqlt_objects {

  public has_sqlt_objects_default () {
    super();
    getMigrationMethods().add(MigrationMethod.XTTS); // do not run against ADB targets
    getTargetCloud().add(TargetCloud.DEFAULT);
  }
}
