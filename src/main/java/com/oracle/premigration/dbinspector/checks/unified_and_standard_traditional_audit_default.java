/*
 * Variant of the traditional-audit check for the default target cloud that adds the XTTS migration
 * method to those the base class registers; all behaviour is inherited.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.logger.PremigrationLogger;

public class unified_and_standard_traditional_audit_default extends unified_and_standard_traditional_audit {
	private static final PremigrationLogger log = PremigrationLogger
			.getLogger(unified_and_standard_traditional_audit_default.class.getName());

	public unified_and_standard_traditional_audit_default() {
		getMigrationMethods().add(MigrationMethod.XTTS);
		getTargetCloud().add(TargetCloud.DEFAULT);
	}
}
