/*
 * Limits the inherited time zone version comparison to dedicated ADWD and ATPD targets; all other
 * logic comes from the parent.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

public class timezone_table_compatibility_higher_dedicated extends timezone_table_compatibility_higher {

	public timezone_table_compatibility_higher_dedicated() {	
        getTargetCloud().addAll(
        		Arrays.asList(
        			TargetCloud.ADWD, 
        			TargetCloud.ATPD));
	}
	
}
