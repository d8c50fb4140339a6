/*
 * Reports public synonyms that point at objects owned by the selected users, and writes a
 * target-side script that recreates them. prepare sets the query over dependency rows.
 * generateFixups then turns each row returned for that query into one CREATE PUBLIC SYNONYM
 * statement.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.dbinspector.fixups.FixupFileHelper;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Public synonyms map to objects in a tablespace being migrated to the cloud.
 *
 */
public class has_public_synonyms extends Check implements Fixable {

	/**
	 * Hits are warnings in the TARGET group. The method list includes XTTS but not GoldenGate.
	 */
	public has_public_synonyms() {
		getLockdownProfiles().addAll( 
				Arrays.asList(LockdownProfile.PAAS_ATPD,LockdownProfile.ADW_ADWD,LockdownProfile.OLTP_ATPS,LockdownProfile.DWCS_ADWS
						,LockdownProfile.ADB_UNSUPPORTED,LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
		getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD,TargetCloud.ADWD,TargetCloud.ATPS,TargetCloud.ADWS,TargetCloud.DEFAULT));
		getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.XTTS));
		
		setScope(Scope.SCHEMA_ONLY);
		setDeclarativeResult(CheckResult.WARNING);
		setGrouping(Group.TARGET);
	}
	
	@Override
	public void prepare(ExecutionContext exeCtx) {
		// When the tablespace list yields no users, the check is marked skipped with PASS; the
		// query below is still built and set.
		if (exeCtx.isNoUsersInTablespaceList())
			skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()),CheckResult.PASS);
		
		// The filter is on REFERENCED_OWNER, so synonyms are chosen by the schema of the object
		// they point to. OWNER = 'PUBLIC' then keeps only public synonyms.
		String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "REFERENCED_OWNER");
		String sqlQuery = "SELECT OWNER, NAME, TYPE, REFERENCED_OWNER, REFERENCED_NAME, REFERENCED_TYPE FROM SYS.DBA_DEPENDENCIES "
				              + whereClause 
				              + " AND OWNER = 'PUBLIC'  AND TYPE = 'SYNONYM'";
		setSqlQuery(sqlQuery);
	}
	
	/**
	 * With no result rows, an empty statement list is written. Any exception, not only
	 * CommonException, is reported as ERROR3005 and rethrown as IOException, leaving the fixup
	 * unregistered.
	 */
	@Override
	public void generateFixups(ExecutionContext exeCtx) throws IOException {
		String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
		
		String fixupName = "create_public_synonyms";
		Fixup.Locus locus = Fixup.Locus.target;
		String relPath = locus.getPathContribution() + File.separator + fixupName + ".sql";
		Fixup sqlFixup = Fixup.builder()
				               .type(Fixup.FixupType.SQL_FILE)
				               .fixupLocus(locus)
				               .fixupName(fixupName)
				               .parentPath(parentFolderPath)
				               .relativeFilePath(relPath)
				               .build();
		
		String dml;
		List <String> dmlStatements;
		try (FixupFileHelper fileHelper = new FixupFileHelper(this, sqlFixup);) {
	
			// Generate the DML statements
			dmlStatements = new ArrayList <String> ();
			// Emits one statement per result row, with names double-quoted. For example,
			// NAME=EMP, REFERENCED_OWNER=HR, REFERENCED_NAME=EMPLOYEES gives CREATE PUBLIC SYNONYM
			// "EMP" FOR "HR"."EMPLOYEES";
			for (Map <String,String> relevantObject : getRelevantObjectsData()) {
				dml = "CREATE PUBLIC SYNONYM \"" + relevantObject.get("NAME") 
				                          + "\" FOR \"" + relevantObject.get("REFERENCED_OWNER")
				                          + "\".\"" + relevantObject.get("REFERENCED_NAME") + "\";";
				dmlStatements.add(dml);
			}

			fileHelper.writeFixupText(dmlStatements, 1);
			
			addFixup(sqlFixup);
		} catch (Exception e) {
			String errorMsg = Utilities.getPremigrationErrorText("ERROR3005", e, fixupName, getName());
			Utilities.printAndLogErrorMessage(errorMsg, exeCtx.getEnvCtx(), Level.SEVERE);
			
			throw new IOException(errorMsg,e);
		}
	}

}
