/*
 * Declares an abstract, instance-level informational check that reports whether the source
 * database has recorded any real-time query use on a physical standby. The constructor fixes the
 * lockdown profiles, migration methods, scope and grouping, subclasses add their target clouds,
 * and prepare only hands the fixed query to the framework.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;

/**
 * Represents a check whether the Active Data Guard feature is in use
 */
public abstract class has_active_data_guard extends Check {

	/**
	 * Returns a single TRUE row when the usage counter is above zero and no rows otherwise, so an
	 * empty result means the feature was never detected.
	 */
	private static final String SQL_QUERY = "SELECT 'TRUE' AS DATA_GUARD_IN_USE " +
                                            "FROM SYS.DBA_FEATURE_USAGE_STATISTICS " +
                                            "WHERE NAME='Active Data Guard - Real-Time Query on Physical Standby' " +
                                            "AND DETECTED_USAGES > 0";

	/**
	 * Default Constructor
	 */
    protected has_active_data_guard() {
		getLockdownProfiles().addAll(Arrays.asList(
            LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS
        ));
		getMigrationMethods().addAll(Arrays.asList(
            MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE
        ));
		setScope(Scope.INSTANCE);
        setDeclarativeResult(CheckResult.INFORMATIONAL);
		setGrouping(Group.OTHER);
	}

	/**
	 * Prepares SQL queries to retrieve information
	 * @param exeCtx the execution context
	 */
	@Override
	public void prepare(ExecutionContext exeCtx) {
		setSqlQuery(SQL_QUERY);
    }
}
