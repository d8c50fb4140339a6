/*
 * Applies the inherited time zone comparison to DEFAULT targets, adding XTTS to the DATAPUMP,
 * DATAPUMP_DBLINK and GOLDENGATE methods set by the parent.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

public class timezone_table_compatibility_higher_default extends timezone_table_compatibility_higher {

	public timezone_table_compatibility_higher_default() {
		getMigrationMethods().add(MigrationMethod.XTTS);
        getTargetCloud().addAll(
        		Arrays.asList(TargetCloud.DEFAULT));
	}

}
