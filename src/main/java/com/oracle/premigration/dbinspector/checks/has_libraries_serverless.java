/*
 * Applies the library check to the serverless clouds ATPS and ADWS, while the query and all other
 * settings come from the parent.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

public class has_libraries_serverless extends has_libraries {

  public has_libraries_serverless() {
    this.getTargetCloud().addAll(Arrays.asList(
      TargetCloud.ATPS, 
      TargetCloud.ADWS));
  }
}
