/*
 * Reports which options from a fixed list show recorded usage on the source database, for
 * serverless ATPS and ADWS targets. The constructor fills the applicability sets inherited from
 * Check, and prepare only hands over a fixed query. No determineResult override appears here; the
 * result is declared up front as INFORMATIONAL.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;

public class options_in_use_not_available_serverless extends Check {
	/**
	 * Only features with DETECTED_USAGES > 0 count. Names are mapped before DISTINCT, so 'OLAP -
	 * Cubes' and 'OLAP - Analytic Workspaces' both in use yield a single OLAP row.
	 */
	private static final String SQL_QUERY =
		"SELECT DISTINCT (CASE NAME WHEN 'OLAP - Cubes' THEN 'OLAP' WHEN 'OLAP - Analytic Workspaces' THEN 'OLAP' WHEN 'Data Masking Pack' THEN 'Data Masking Pack' WHEN 'Oracle Multimedia' THEN 'Oracle Multimedia' WHEN 'Oracle Multimedia DICOM' THEN 'Oracle Multimedia' WHEN 'Workspace Manager' THEN 'Oracle Workspace Manager' WHEN 'Sharding Catalog' THEN 'Sharding Catalog' ELSE NAME END) AS OPTIONS_IN_USE FROM DBA_FEATURE_USAGE_STATISTICS WHERE NAME IN ( 'Data Masking Pack', 'OLAP - Analytic Workspaces', 'OLAP - Cubes', 'Oracle Multimedia', 'Oracle Multimedia DICOM', 'Workspace Manager',  'Sharding Catalog' ) AND DETECTED_USAGES > 0 ORDER BY OPTIONS_IN_USE";

	public options_in_use_not_available_serverless() {
		// Includes NONE and NOT_AUTONOMOUS, so non-autonomous sources are covered as well.
		getLockdownProfiles().addAll(
				Arrays.asList(
					LockdownProfile.PAAS_ATPD,
					LockdownProfile.ADW_ADWD,
					LockdownProfile.OLTP_ATPS,
					LockdownProfile.DWCS_ADWS,
					LockdownProfile.ADB_UNSUPPORTED,
					LockdownProfile.NONE,
					LockdownProfile.NOT_AUTONOMOUS));
		getTargetCloud().addAll(
				Arrays.asList(
					TargetCloud.ATPS,
					TargetCloud.ADWS));
		getMigrationMethods().addAll(
				Arrays.asList(
					MigrationMethod.DATAPUMP,
					MigrationMethod.DATAPUMP_DBLINK,
					MigrationMethod.GOLDENGATE));
		setScope(Scope.INSTANCE);
		setDeclarativeResult(CheckResult.INFORMATIONAL);
		setGrouping(Group.SOURCE);
	}

	@Override
	public void prepare(ExecutionContext exeCtx) {
		// The query does not depend on exeCtx; every run uses the same text.
		setSqlQuery(SQL_QUERY);
	}

}
