/*
 * Applies the library check to the dedicated clouds ADWD and ATPD, keeping every other setting and
 * the query from the parent.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

public class has_libraries_dedicated extends has_libraries {

  public has_libraries_dedicated() {
    this.getTargetCloud().addAll(Arrays.asList(
      TargetCloud.ADWD, 
      TargetCloud.ATPD));
  }
}
