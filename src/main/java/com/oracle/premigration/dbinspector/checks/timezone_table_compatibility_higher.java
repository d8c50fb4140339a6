package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;
import java.util.List;

import lombok.Generated;

public abstract class timezone_table_compatibility_higher extends Check {

	@Generated
	private static final PremigrationLogger log = PremigrationLogger.getLogger(timezone_table_compatibility_higher.class.getName());

	private String targetTzVersion;
	private boolean targetTzWasDerived;
	
	protected timezone_table_compatibility_higher() {	
		getLockdownProfiles().addAll(
				Arrays.asList(
					LockdownProfile.PAAS_ATPD,
					LockdownProfile.ADW_ADWD,
					LockdownProfile.OLTP_ATPS,
					LockdownProfile.DWCS_ADWS,
					LockdownProfile.ADB_UNSUPPORTED,
					LockdownProfile.NONE,
					LockdownProfile.NOT_AUTONOMOUS));
		getMigrationMethods().addAll(
				Arrays.asList(
					MigrationMethod.DATAPUMP,
					MigrationMethod.DATAPUMP_DBLINK,
					MigrationMethod.GOLDENGATE));
		setScope(Scope.UNIVERSAL);
		setGrouping(Group.OTHER);
	}

	@Override
	public void prepare(ExecutionContext exeCtx) {
		
		/*
		 * target tz version could have come from:
		 * - direct specification
		 * - derived from the target db version
		 * - derived from the target cloud type
		 */
		targetTzVersion = exeCtx.getAnalysisProperty(TargetInstanceProp.TZ_VERSION.getKey());
		if (null != targetTzVersion) { /* TZ_VERSION was specified */
			targetTzWasDerived = false;
			// did caller specify an invalid non-integer value? if so, NULL it and alert caller
			if (!Utilities.isInteger(targetTzVersion)) {
				String msg = lang.txt("CHECK.TIMEZONE_TABLE_COMPATIBILITY_HIGHER.WARNING_BAD_VALUE", TargetInstanceProp.TZ_VERSION.getKey());
				targetTzVersion = null;
				skipCheck(msg, CheckResult.WARNING);
			}
		} else { /* TZ_VERSION wasn't specified */
			// use the target DB version to derive the target TZ version
			targetTzWasDerived = true; // prepare to throw a warning
			String targetDbVersionPropVal = exeCtx.getAnalysisProperty(TargetInstanceProp.DB_VERSION.getKey());
			targetTzVersion = inferTimezoneVersionFromDatabaseVersion(targetDbVersionPropVal);
			if (null == targetTzVersion) {
				// still null? then use any specified target cloud type...
				targetTzVersion = inferTimezoneVersionFromTargetCloud(exeCtx.getParsedArgs().getTargetCloud());
			}
		}
		
		if (null == targetTzVersion) {
			// still null? then skip, tz version couldn't be "inferred" from any sources
			String msg = lang.txt("CHECK.TIMEZONE_TABLE_COMPATIBILITY_HIGHER.SKIPPED_NO_TARGET_TZ");
			skipCheck(msg, CheckResult.WARNING);
			return;
		}
		
		// target tz version value (and optional info about how it was derived) will be displayed in report
		if (targetTzWasDerived) {
			String msg = lang.txt("CHECK.TIMEZONE_TABLE_COMPATIBILITY_HIGHER.INFO_TARGET_TZ_INFERRED");
			setErrorMessage(msg);
		}
		
		// construct sql query to compare target tz version to the database's src tz version (the "skip" condition was already handled above)
		setSqlQuery("SELECT '" + targetTzVersion + "' AS TARGET_TZ_VERSION, CAST(VERSION AS VARCHAR2(100)) AS SOURCE_TZ_VERSION FROM V$TIMEZONE_FILE");
	}

	@SuppressWarnings("unchecked")
	@Override
	public CheckResult determineResult() {
		
		if (getRelevantObjectsData() == null || getRelevantObjectsData().size() != 1) {
			processInvalidValue("TZ_VERSION");
			return CheckResult.FATAL;
		}
		
		try {	
			String srcTzStr = getRelevantObjectsData().get(0).get("SOURCE_TZ_VERSION");
			int srcTzNum = Integer.parseInt(srcTzStr);
			int targetTzNum = Integer.parseInt(targetTzVersion);
			log.info("using " + targetTzNum + " as target TZ_VERSION");
			
			// source tz version must not be higher than the target tz version
			if (srcTzNum <= targetTzNum) {
				return CheckResult.PASS;
			} else {
				// PIVOT: if the target version was derived and src tz is higher, downgrade to WARNING otherwise leave at BLOCKER
				return (targetTzWasDerived)
							? CheckResult.WARNING
							: CheckResult.BLOCKER;
			}
		} catch (Exception e) {
			processInvalidValue("TZ_VERSION", e);
			return CheckResult.BLOCKER;
		}
		
	}

	/*
	 * if we can infer the TZ_VERSION from the target database version, do it here 
	 * (returns null if cannot be inferred)
	 */
	private String inferTimezoneVersionFromDatabaseVersion(String databaseVersion) {
		if (null == databaseVersion || databaseVersion.isEmpty()) {
			return null;
		}
		try {
			List<Integer> dbIntVers = Version.toList(databaseVersion);
			int minTimeZoneVersion = Version.getNearest(dbIntVers).getMinTimeZoneVersion();
			return Integer.toString(minTimeZoneVersion);
		}
		catch (Exception e) {
			processInvalidValue("TZ_VERSION", e);
			return null;
		}
	}
	
	/*
	 * if we still don't have a value for target TZ_VERSION, we may be able to infer one from the specified cloud type.
	 * (return null if cannot be inferred)
	 */
	private String inferTimezoneVersionFromTargetCloud(TargetCloud targetCloud) {
		if (targetCloud == TargetCloud.DEFAULT)
			return null;
		// PIVOT if you add any targetcloud types that are older than 19c, you must add code here to handle them!
		return Integer.toString(Version.V19_1_0_0.getMinTimeZoneVersion());
	}
	
}
