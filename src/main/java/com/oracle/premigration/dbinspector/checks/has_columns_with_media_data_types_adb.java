package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;

import lombok.Generated;

public class has_columns_with_media_data_types_adb extends has_columns_with_media_data_types {
  @Generated
  private static final PremigrationLogger log = PremigrationLogger.getLogger(has_columns_with_media_data_types_adb.class.getName());
  
  public has_columns_with_media_data_types_adb() {
    getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.ADWD, TargetCloud.ADWS));
  }

}
