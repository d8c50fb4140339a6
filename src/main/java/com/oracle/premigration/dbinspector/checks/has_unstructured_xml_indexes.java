/*
 * Reports XML indexes whose INDEX_TYPE is not STRUCTURED, as a warning, when DBA_XML_INDEXES
 * exists. Otherwise prepare skips the check with PASS. initFiltrationMetadata maps INDEX_OWNER and
 * INDEX_NAME so rows can be filtered as INDEX objects.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_unstructured_xml_indexes extends FilterableCheck {
	
	public has_unstructured_xml_indexes() {
		super();


		this.getLockdownProfiles().addAll(Arrays.asList(
				LockdownProfile.NONE,
				LockdownProfile.NOT_AUTONOMOUS
				));

		this.getTargetCloud().addAll((Arrays.asList(
				TargetCloud.ADWD,
				TargetCloud.ADWS,
				TargetCloud.ATPD,
				TargetCloud.ATPS
				)));
		
		this.getMigrationMethods().addAll(Arrays.asList(
				MigrationMethod.DATAPUMP //Required by DataPump
				,MigrationMethod.DATAPUMP_DBLINK //Required by DataPump
				,MigrationMethod.GOLDENGATE //Required by GoldenGate
				));
		

		setScope(Scope.SCHEMA);
		// Rows found by this check are reported at WARNING level, not as blockers.
		setDeclarativeResult(CheckResult.WARNING);
		setGrouping(Check.Group.TARGET);
	}
	
	@Override
	public void initFiltrationMetadata() {
		setFiltrationMetadata(CheckFiltrationMetadata.builder()
				.schemaOwnerColumn("INDEX_OWNER")
				.objectNameColumn("INDEX_NAME")
				.objectTypeFixed("INDEX")
				.build());
	}
	
	@Override
	public void prepare(ExecutionContext exeCtx) {
		// The owner clause is built before the existence test, so it is computed even when the
		// check is then skipped.
		String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "INDEX_OWNER");
		boolean hasXmlIndexes = exeCtx.hasDatabaseObject(DatabaseObject.builder().schema("SYS").view("DBA_XML_INDEXES").build());
	
		if(hasXmlIndexes) {
			// The != test keeps every other index type, but rows with a NULL INDEX_TYPE are
			// dropped, since a comparison with NULL is never true in SQL.
			String xmlTablesSql ="SELECT INDEX_OWNER, INDEX_NAME, TABLE_OWNER, TABLE_NAME, TYPE, INDEX_TYPE FROM DBA_XML_INDEXES "
				+ whereClause
				+ " AND INDEX_TYPE != 'STRUCTURED'";
			setSqlQuery(xmlTablesSql);
		} else {
			// When the view is missing, no query is set and the check ends as PASS.
			skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_COMPONENT_NOT_INSTALLED", getName(), "XDB"), CheckResult.PASS);
		}
	}
}
