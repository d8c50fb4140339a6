/*
 * Variant of the XML DB resource check for the default target cloud that adds the XTTS migration
 * method to those the base class registers.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.logger.PremigrationLogger;

public class xdb_resource_view_has_entries_default extends xdb_resource_view_has_entries {
	private static final PremigrationLogger log = PremigrationLogger
			.getLogger(xdb_resource_view_has_entries_default.class.getName());

	public xdb_resource_view_has_entries_default() {
		getMigrationMethods().add(MigrationMethod.XTTS);
		getTargetCloud().add(TargetCloud.DEFAULT);
	}
}
