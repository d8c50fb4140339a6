package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;

import lombok.Generated;

public class standard_traditional_audit_adb extends standard_traditional_audit {

	@Generated
	private static final PremigrationLogger log = PremigrationLogger.getLogger(standard_traditional_audit_adb.class.getName());
	
	public standard_traditional_audit_adb() {
		getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ADWD));
	}

}
