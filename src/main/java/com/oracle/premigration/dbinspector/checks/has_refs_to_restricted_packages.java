/*
 * Shared base for checks that report code depending on packages the target restricts. Subclasses
 * add their target clouds and fill both package lists in their constructors. prepare turns those
 * lists into one query whose rows are tagged UNSUPPORTED or PARTIALLY SUPPORTED.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;
import java.util.List;

public abstract class has_refs_to_restricted_packages extends FilterableCheck {
	@SuppressWarnings("unused")
	private static final PremigrationLogger log = PremigrationLogger.getLogger(has_refs_to_restricted_packages.class.getName());

	/**
	 * Assigned by subclass constructors. prepare reads both lists, so each must be set before it
	 * runs.
	 */
	protected List<String> unsupportedPackages;
	protected List<String> restrictedPackages;

	/**
	 * Adds no target clouds; each subclass supplies its own.
	 */
	protected has_refs_to_restricted_packages() {
		getLockdownProfiles().addAll( 
				Arrays.asList(LockdownProfile.PAAS_ATPD,LockdownProfile.ADW_ADWD,LockdownProfile.OLTP_ATPS,LockdownProfile.DWCS_ADWS
						,LockdownProfile.ADB_UNSUPPORTED,LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
		getMigrationMethods().addAll( 
				Arrays.asList(MigrationMethod.DATAPUMP,MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));
		
		setScope(Scope.SCHEMA);
		setDeclarativeResult(CheckResult.WARNING);
		setGrouping(Check.Group.TARGET);
	}

	@Override
	public void initFiltrationMetadata() {
		setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER")
				                .objectNameColumn("NAME")
				                .objectTypeColumn("TYPE")
				            .build()
				  );		
	}
	
	@Override
	public void prepare(ExecutionContext exeCtx) {

		String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

		// Two dependency scans, one per list, are stacked with UNION ALL, and the SUPPORT column
		// records the tier. The outer filter drops PUBLIC-owned rows, synonyms and objects named
		// the same as the package they reference. Rows sort by owner, name, type and referenced
		// name.
		String sqlQuery = 
				"SELECT OWNER, NAME, TYPE, REFERENCED_NAME, SUPPORT FROM (" + 
				"  SELECT OWNER, NAME, TYPE, REFERENCED_NAME, 'UNSUPPORTED' AS SUPPORT FROM SYS.DBA_DEPENDENCIES" + whereClause +
				SqlUtils.createAndClause("REFERENCED_NAME",true,unsupportedPackages) +
				"  UNION ALL" +
				"  SELECT OWNER, NAME, TYPE, REFERENCED_NAME, 'PARTIALLY SUPPORTED' AS SUPPORT FROM SYS.DBA_DEPENDENCIES" 
				  + whereClause + SqlUtils.createAndClause("REFERENCED_NAME",true,restrictedPackages) +
				") WHERE OWNER <> 'PUBLIC' AND TYPE <> 'SYNONYM' AND NAME <> REFERENCED_NAME" + " ORDER BY 1,2,3,4";

		setSqlQuery(sqlQuery);
	}	
	
}
