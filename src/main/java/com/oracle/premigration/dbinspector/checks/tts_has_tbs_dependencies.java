package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;
import java.util.List;

import lombok.Generated;

public class tts_has_tbs_dependencies extends Check {

	@Generated
	private static final PremigrationLogger log = PremigrationLogger.getLogger(tts_has_tbs_dependencies.class.getName());

	private boolean error = false;
	private String errorMsg = "";
	
	public tts_has_tbs_dependencies() {
		getLockdownProfiles().addAll(
				Arrays.asList(
					LockdownProfile.NONE,
					LockdownProfile.NOT_AUTONOMOUS));
		getTargetCloud().add(TargetCloud.DEFAULT);
		getMigrationMethods().add(MigrationMethod.XTTS);
		setScope(Scope.UNIVERSAL);
		setGrouping(Group.SOURCE);
	}

	@Override
	public void prepare(ExecutionContext exeCtx) {
		
		// TODO move to central property
		final String inclConstraintsProp = "MigrationMethodProp.XTTS.INCL_CONSTRAINTS";
		final String fullCheckProp = "MigrationMethodProp.XTTS.FULL_CHECK";
			
		String tbsListString = ""; // t1,t2,t3
		String extras = ""; // e.g. ", TRUE, FALSE"
		
		try {
			List<String> tbsList = exeCtx.getTablespacesNames();
			/*
			 * PIVOT: we need to eliminate the dummy tablespace pumped into the context for test framework issues... pity.
			 */
			tbsList.remove("DUMMY_THTD002_FORTEST");
			// quotes are doubled so the list stays inside the PL/SQL string literal
			tbsListString = String.join(",", tbsList).replace("'", "''");

			// inclConstraintsProp (no by default)
			if (null != exeCtx.getAnalysisProperty(inclConstraintsProp) && 
					(exeCtx.getAnalysisProperty(inclConstraintsProp).equalsIgnoreCase("YES") ||
							exeCtx.getAnalysisProperty(inclConstraintsProp).equalsIgnoreCase("Y") ||
							exeCtx.getAnalysisProperty(inclConstraintsProp).equalsIgnoreCase("TRUE"))) {
				extras += ", TRUE"; 
			} else {
				extras += ", FALSE";
			}

			// fullCheckProp (no by default)
			if (null != exeCtx.getAnalysisProperty(fullCheckProp) && 
					(exeCtx.getAnalysisProperty(fullCheckProp).equalsIgnoreCase("YES") ||
							exeCtx.getAnalysisProperty(fullCheckProp).equalsIgnoreCase("Y") ||
							exeCtx.getAnalysisProperty(fullCheckProp).equalsIgnoreCase("TRUE"))) {
				extras += ", TRUE"; 					
			} else {
				extras += ", FALSE";
			}

			// build the final PLSQL block;
			final String plSqlBlock = "BEGIN SYS.DBMS_TTS.TRANSPORT_SET_CHECK('" + tbsListString + "'" + extras + "); END;";
			log.trace(plSqlBlock);
			SqlUtils.executePlSqlBlock(plSqlBlock, exeCtx.getConnection());
			
		} catch (CommonException ex) {
			error = true;
			errorMsg = ex.getMessage().trim();
		}

		setSqlQuery("SELECT * FROM SYS.TRANSPORT_SET_VIOLATIONS");
	}

	@Override
	public CheckResult determineResult() {
		
		if (error) {
			processInvalidValue("Transport Set Violations (" + errorMsg +")");
			return CheckResult.FATAL;
		}
		
		// any transport set violation is a blocker
		if (null != getRelevantObjectsData() && !getRelevantObjectsData().isEmpty()) {
			return CheckResult.BLOCKER; // FAIL 
		}
		return CheckResult.PASS;
	}

}
