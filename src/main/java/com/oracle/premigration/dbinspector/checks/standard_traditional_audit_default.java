package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.logger.PremigrationLogger;

import lombok.Generated;

public class standard_traditional_audit_default extends standard_traditional_audit {

	@Generated
	private static final PremigrationLogger log = PremigrationLogger.getLogger(standard_traditional_audit_default.class.getName());
	
	public standard_traditional_audit_default() {
		getMigrationMethods().add(MigrationMethod.XTTS);
		getTargetCloud().add(TargetCloud.DEFAULT);
	}

}
