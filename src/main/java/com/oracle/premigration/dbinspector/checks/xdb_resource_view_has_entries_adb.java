/*
 * Variant of the XML DB resource check that adds the four autonomous target clouds listed; its
 * query and skip logic are inherited.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;

public class xdb_resource_view_has_entries_adb extends xdb_resource_view_has_entries {
	private static final PremigrationLogger log = PremigrationLogger
			.getLogger(xdb_resource_view_has_entries_adb.class.getName());

	public xdb_resource_view_has_entries_adb() {
		getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ADWD));
	}
}
