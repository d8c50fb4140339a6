/*
 * Shared preparation for the traditional-audit variants, which warn when unified auditing is on
 * but traditional audit settings remain. prepare first skips with PASS when no users are in the
 * tablespace list. It then fetches the audit values through the base class and skips with FATAL if
 * that fetch fails. It also skips with PASS when unified auditing is not TRUE, and only after
 * these checks does it set the audit query.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.logging.Level;

public abstract class unified_and_standard_traditional_audit extends unified_or_standard_audit_base {
	private static final PremigrationLogger log = PremigrationLogger
			.getLogger(unified_and_standard_traditional_audit.class.getName());

	protected unified_and_standard_traditional_audit() {
		// Findings then report WARNING through the base class's determineResult.
		this.multiPurposeResult = CheckResult.WARNING;
	}

	@Override
	public void prepare(ExecutionContext exeCtx) {
		if (exeCtx.isNoUsersInTablespaceList()) {
			skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
			return;
		}

		// First, we need to retrieve the values into the section common to
		// unified_or_standard_audit_base
		try {
			this.fetchAuditValues(exeCtx);
		} catch (CommonException e) {
			String errorMessage = Utilities.getPremigrationErrorText("ERROR2000", this.getName());
			Utilities.printAndLogErrorMessage(errorMessage, exeCtx.getEnvCtx(), Level.SEVERE, e);
			skipCheck(errorMessage, CheckResult.FATAL);
			return;
		}

		// unifiedAuditing was upper-cased during the fetch, so an exact match is enough; the FALSE
		// default also leads to this skip.
		if (!"TRUE".equals(this.unifiedAuditing)) {
			String skipMessage = lang.txt("CHECK.UNIFIED_OR_STANDARD_TRADITIONAL_AUDIT.SKIP_VALUE_OK", this.getName(),
					"V$OPTION/'Unified Auditing'", this.unifiedAuditing);
			skipCheck(skipMessage, CheckResult.PASS);
			return;
		}

		// Set the appropriate audit query
		this.setAuditQuery(exeCtx);
	}
}
