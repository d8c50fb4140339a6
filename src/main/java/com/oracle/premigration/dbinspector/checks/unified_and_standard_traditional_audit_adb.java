/*
 * Variant of the traditional-audit check that adds the four autonomous target clouds listed; its
 * preparation and result logic are inherited unchanged.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;

public class unified_and_standard_traditional_audit_adb extends unified_and_standard_traditional_audit {
	private static final PremigrationLogger log = PremigrationLogger
			.getLogger(unified_and_standard_traditional_audit_adb.class.getName());

	public unified_and_standard_traditional_audit_adb() {
		getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ADWD));
	}
}
