/*
 * Blocks a transportable-tablespace migration when any tablespace chosen for migration already
 * exists in the target. prepare captures the migrated tablespace names and, if supplied, the
 * target's comma-separated tablespace list. Its SQL returns no rows, so the only result rows are
 * the ones determineResult adds, one per clashing name. Without a target list the check warns
 * instead of comparing.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class tts_tbs_exists_in_target extends Check {

	/**
	 * prepare replaces this with the context's list, and determineResult iterates over it.
	 */
	private List<String> tbsListMigrated = new ArrayList<>();
	/**
	 * The value "UNKNOWN", in any case, means no target list was supplied and leads to the warning
	 * path.
	 */
	private String tbsListStrTgt = "UNKNOWN";
	/**
	 * When true, determineResult reports FATAL with errorMsg before any comparison.
	 */
	private boolean error = false;
	private String errorMsg = "";

	public tts_tbs_exists_in_target() {
		getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
		getTargetCloud().add(TargetCloud.DEFAULT);
		getMigrationMethods().add(MigrationMethod.XTTS);
		setScope(Scope.UNIVERSAL);
		setGrouping(Group.MIGRATION_METHOD);
	}

	@Override
	public void prepare(ExecutionContext exeCtx) {
		/* tbsListMigrated is the list of tablespace names being migrated*/

		// For the migrated
		tbsListMigrated = exeCtx.getTablespacesNames();

		// For the target
		if (
				(exeCtx.getAnalysisProperty(TargetInstanceProp.TABLESPACES_XTTS.getKey()) != null) &&
				(!exeCtx.getAnalysisProperty(TargetInstanceProp.TABLESPACES_XTTS.getKey()).trim().isEmpty()
				)
		) {
			tbsListStrTgt = exeCtx.getAnalysisProperty(TargetInstanceProp.TABLESPACES_XTTS.getKey());
		}

		// WHERE 1 = 0 returns no rows; the column alias fixes the row layout that determineResult
		// fills by hand.
		setSqlQuery(
			"SELECT " + 
			"'Result comes from target' AS TABLESPACE_NAME " + 
			"FROM DUAL " + 
			"WHERE 1 = 0");
	}

	@Override
	public CheckResult determineResult() {
		if (this.error) {
			processInvalidValue("Tablespace List to Migrate (" + this.errorMsg + ")");
			return CheckResult.FATAL;
		}

		if (tbsListStrTgt.equalsIgnoreCase("UNKNOWN")) {
			setAction(lang.txt("CHECK.TTS_TBS_EXISTS_IN_TARGET.ACTION_NO_TARGET_ANALYSIS"));
			return CheckResult.WARNING;
		} else {
			// Names are split on commas, ignoring whitespace around them, and later matches are
			// case-sensitive. So "USERS, DATA" yields "DATA".
			List<String> tbsListTgt = Arrays.asList(tbsListStrTgt.trim().split("\\s*,\\s*"));

			// Do comparison
			boolean matches = false;
			// Using a HashSet to improve performance
			HashSet<String> setMig = new HashSet<>(tbsListTgt);
			// Collect the migrated tablespaces that already exist in the target
			for (String tbs : tbsListMigrated) {
				// A name that appears twice in tbsListMigrated adds two rows.
				if (setMig.contains(tbs)) {
					matches = true;
					Map<String, String> targetInfo = new HashMap<>();
					targetInfo.put("TABLESPACE_NAME", tbs);
					getRelevantObjectsData().add(targetInfo);
				}
			}
			
			// One clash is enough to block: migrating USERS and DATA into a target that lists
			// USERS gives one row and BLOCKER.
			if (matches) {
				return CheckResult.BLOCKER;
			} else {
				return CheckResult.PASS;
			}
		}
	}
}
