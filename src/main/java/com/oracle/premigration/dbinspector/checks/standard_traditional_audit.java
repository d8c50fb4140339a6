package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.logging.Level;

import lombok.Generated;

public abstract class standard_traditional_audit extends unified_or_standard_audit_base{

	@Generated
	private static final PremigrationLogger log = PremigrationLogger.getLogger(standard_traditional_audit.class.getName());

	protected standard_traditional_audit() {
		multiPurposeResult = CheckResult.INFORMATIONAL;
	}
	
	@Override
	public void prepare(ExecutionContext exeCtx) {

		try {
			fetchAuditValues(exeCtx);
		} catch (CommonException e) {
			String errorMessage = Utilities.getPremigrationErrorText("ERROR2000", getName());
			Utilities.printAndLogErrorMessage(errorMessage, exeCtx.getEnvCtx(), Level.SEVERE, e);
			skipCheck(errorMessage, CheckResult.FATAL);
			return;
		}
		
		if ("TRUE".equals(unifiedAuditing)) {
			String skipMessage = lang.txt("CHECK.UNIFIED_OR_STANDARD_TRADITIONAL_AUDIT.SKIP_VALUE_OK", getName(), "V$OPTION/'Unified Auditing'", unifiedAuditing);
			skipCheck(skipMessage, CheckResult.PASS);
			return;
		}

		setAuditQuery(exeCtx);
	}
}
