/*
 * Configures the restricted-packages check for dedicated targets, ATPD and ADWD. UTL_TCP is among
 * the six unsupported packages, and only UTL_HTTP and UTL_SMTP are partially supported.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

public class has_refs_to_restricted_packages_dedicated extends has_refs_to_restricted_packages {
	
	public has_refs_to_restricted_packages_dedicated() {
		super();
		getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ADWD));	
		
		//Packages not supported on the target
		unsupportedPackages = Arrays.asList(
			"DBMS_DEBUG_JDWP",
			"DBMS_DEBUG_JDWP_CUSTOM",
			"UTL_TCP",
			"UTL_INADDR",
			"DBMS_SYSTEM",
			"DBMS_SYS_SQL"
		);

		//Exceptions for supported packages which have limitations
		restrictedPackages = Arrays.asList(
			"UTL_HTTP",
			"UTL_SMTP"
		);
	}

}
