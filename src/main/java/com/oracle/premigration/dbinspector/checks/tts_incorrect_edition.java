/*
 * Flags a transportable-tablespace migration whose source or target is not Enterprise Edition.
 * prepare reads the target edition from the analysis properties when one was supplied, and it sets
 * a query that classifies the source banner. determineResult then appends a TARGET row beside the
 * SOURCE row and compares the two. An Enterprise source with an Enterprise target passes, a
 * missing target analysis only warns, and any other pairing blocks.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class tts_incorrect_edition extends Check {

	/**
	 * Set by prepare only when a non-empty target edition property exists; determineResult chooses
	 * between the warning path and the comparison path on it.
	 */
	private boolean targetAnalysis = false;
	private String targetEdition = "";

	public tts_incorrect_edition() {
		getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
		getTargetCloud().add(TargetCloud.DEFAULT);
		getMigrationMethods().add(MigrationMethod.XTTS);
		setScope(Scope.UNIVERSAL);
		setGrouping(Group.MIGRATION_METHOD);
	}

	@Override
	public void prepare(ExecutionContext exeCtx) {
		if (
				(exeCtx.getAnalysisProperty(TargetInstanceProp.DB_EDITION.getKey()) != null) &&
				(!exeCtx.getAnalysisProperty(TargetInstanceProp.DB_EDITION.getKey()).isEmpty()
				)
		) {
			targetAnalysis = true;
			targetEdition = exeCtx.getAnalysisProperty(TargetInstanceProp.DB_EDITION.getKey());
		}
				
		// The CASE branches are tried in order, so a banner containing both 'Enterprise' and 'XE'
		// is reported as ENTERPRISE; a banner matching no pattern becomes STANDARD.
		setSqlQuery(
			"SELECT " + 
			"  'SOURCE' AS DB, " + 
			" CASE " + 
			"    WHEN BANNER LIKE '%Enterprise%' THEN 'ENTERPRISE' " + 
			"    WHEN BANNER LIKE '%EE%' THEN 'ENTERPRISE' " + 
			"    WHEN BANNER LIKE '%Personal%' THEN 'PERSONAL' " + 
			"    WHEN BANNER LIKE '%XE%' THEN 'EXPRESS' " + 
			"    ELSE 'STANDARD' " + 
			"  END AS EDITION " + 
			"FROM V$VERSION"
		);
	}			

	@Override
	public CheckResult determineResult() {
		// No rows means the edition query found no banner, so there is nothing to compare.
		if (getRelevantObjectsData() == null || getRelevantObjectsData().isEmpty()) {
			// Should always return a result if all is well
			processInvalidValue("Database Edition");
			return CheckResult.FATAL;
		}

		String edition = "EDITION";

		// Now the target
		if (targetAnalysis) {
			Map<String, String> targetInfo = new HashMap<>();
			targetInfo.put("DB", "TARGET");
			targetInfo.put("EDITION", targetEdition);
			// The row is appended after the query rows, so index 0 is still the source row read
			// below, and the report lists both editions.
			getRelevantObjectsData().add(targetInfo);
		} else {
			Map<String, String> targetInfo = new HashMap<>();
			targetInfo.put("DB", "TARGET");
			targetInfo.put("EDITION", "UNKNOWN");
			getRelevantObjectsData().add(targetInfo);
		}

		// Only the first row is checked, and exactly against the upper-case label the query emits.
		if ("ENTERPRISE".equals(getRelevantObjectsData().get(0).get("EDITION"))) { // If source is Enterprise
			if (targetAnalysis) {
				// The target value comes from a property and is compared ignoring case, so
				// "enterprise" also passes.
				if ("ENTERPRISE".equalsIgnoreCase(targetEdition)) { // If target is Enterprise
					return CheckResult.PASS;
				} else {
					// The localized reason is placed before any action that is already set.
					setAction(lang.txt("CHECK.TTS_INCORRECT_EDITION.ACTION_BAD_TARGET") + " " + getAction());
					return CheckResult.BLOCKER;
				}
			} else {
				setAction(lang.txt("CHECK.TTS_INCORRECT_EDITION.ACTION_NO_TARGET_ANALYSIS"));
				return CheckResult.WARNING;
			}
		} else {
			setAction(lang.txt("CHECK.TTS_INCORRECT_EDITION.ACTION_BAD_SOURCE") + " " + getAction());
			return CheckResult.BLOCKER;
		}
	}
}
