/*
 * Adds the four autonomous target clouds and keeps everything else from has_sqlt_objects.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

public class has_sqlt_objects_adb extends has_sqlt_objects {

  public has_sqlt_objects_adb () {
    super();
    getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ADWD, TargetCloud.ATPS, TargetCloud.ADWS));
  }
}
