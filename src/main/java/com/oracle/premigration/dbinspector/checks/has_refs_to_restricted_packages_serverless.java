/*
 * Configures the restricted-packages check for serverless targets, ATPS and ADWS. Five packages
 * are unsupported. Seven are partially supported, including UTL_TCP, which the dedicated variant
 * treats as unsupported.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

public class has_refs_to_restricted_packages_serverless extends has_refs_to_restricted_packages {
	
	public has_refs_to_restricted_packages_serverless() {
		super();
		getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS));
		
		//Packages not supported on the target
		unsupportedPackages = Arrays.asList(
			"DBMS_DEBUG_JDWP",
			"DBMS_DEBUG_JDWP_CUSTOM",
			"UTL_INADDR",
			"DBMS_SYSTEM",
			"DBMS_SYS_SQL"
		);

		//Exceptions for supported packages which have limitations
		restrictedPackages = Arrays.asList(
			"UTL_HTTP",
			"UTL_SMTP",
			"UTL_TCP",
			"DBMS_SHARED_POOL",
			"DBMS_PIPE",
			"DBMS_LDAP",
			"DBMS_NETWORK_ACL_ADMIN"
		);
	}

}
