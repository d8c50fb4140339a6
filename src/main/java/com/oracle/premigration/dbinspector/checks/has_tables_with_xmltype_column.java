/*
 * Lists XMLType columns that are bound to an XML schema or, unless XML storage transformation is
 * enabled, are not stored as binary. prepare skips the check with PASS when DBA_XML_TAB_COLS is
 * missing. It adds transformation advice to the action text for targets at 19.18 or later. When
 * DBA_TAB_COLS has a USER_GENERATED column, it joins that view to drop hidden system-generated
 * columns. OWNER and TABLE_NAME feed the filtration metadata as TABLE objects.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.MigrationMethodProp;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_tables_with_xmltype_column extends FilterableCheck {
	
	public has_tables_with_xmltype_column() {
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
		setDeclarativeResult(CheckResult.BLOCKER);
		setGrouping(Check.Group.TARGET);
		
	}
	
	@Override
	public void initFiltrationMetadata() {
		setFiltrationMetadata(CheckFiltrationMetadata.builder()
				.schemaOwnerColumn("OWNER")
				.objectNameColumn("TABLE_NAME")
				.objectTypeFixed("TABLE")
				.build());
	}
	
	@Override
	public void prepare(ExecutionContext exeCtx) {
		

		boolean hasXmlTabCols = exeCtx.hasDatabaseObject(DatabaseObject.builder().schema("SYS").view("DBA_XML_TAB_COLS").build());
		if(!hasXmlTabCols) {

			// Without the XML view there is nothing to query, so the check ends as PASS and no
			// query is set.
			skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_COMPONENT_NOT_INSTALLED", getName(), "XDB"), CheckResult.PASS);			
			return;
		}
		
		//Check xml storage type transformation
		String targetDatabaseVersion = exeCtx.getAnalysisProperty(TargetInstanceProp.DB_VERSION.getKey());
		if(targetDatabaseVersion!= null && !targetDatabaseVersion.trim().isEmpty() && Version.V19_18_0_0.compare(targetDatabaseVersion)<=0){
			String transformMessage = lang.txt("CHECK_WITH_XMLTYPE_CLOB_ACTION_TRANSFORM");
			setAction(getAction() + transformMessage);
		}
		
		
		//Verify if transformation of XML to BINARY is on
		String xmlTransformEnabled = exeCtx.getAnalysisProperty(MigrationMethodProp.XML_STORAGE_TRANSFORM.getKey(), "false");
		String orStorageIsBinaryClause = "";
		// The property defaults to "false", and only a case-insensitive "true" turns
		// transformation on. When it is on, only schema-bound columns are listed, because
		// non-binary storage would be converted anyway.
		if(!"true".equalsIgnoreCase(xmlTransformEnabled)) {
			orStorageIsBinaryClause = " OR XTC.STORAGE_TYPE != 'BINARY'";
		}
		

		// On dictionaries without USER_GENERATED, the join is left out entirely, so hidden columns
		// are not excluded there.
		final boolean hasUserGenerated =  exeCtx.hasDatabaseObject(DatabaseObject.builder().schema("SYS").table("DBA_TAB_COLS").column("USER_GENERATED").build());
		String excludeUnusedColumns = "";
		String fromDbaTabColsTC = "";
		if(hasUserGenerated) {
			// This fragment is placed right after the FROM view and before the owner clause, so it
			// must start with a comma, and its join conditions are added after the WHERE.
			fromDbaTabColsTC = " ,SYS.DBA_TAB_COLS TC ";
			// Only columns that are both hidden and not user generated are dropped. Hidden
			// user-generated columns stay in the result.
			excludeUnusedColumns = " AND TC.OWNER = XTC.OWNER AND TC.TABLE_NAME = XTC.TABLE_NAME AND TC.COLUMN_NAME = XTC.COLUMN_NAME "
					+ "AND NOT (TC.HIDDEN_COLUMN='YES' AND TC.USER_GENERATED='NO')";
		}
		
		String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "XTC.OWNER");
		// The parentheses keep the OR inside the storage test, so the owner clause and the join
		// conditions still apply to every row.
		String xmlTypeColumnsSql =
				"SELECT XTC.OWNER, XTC.TABLE_NAME, XTC.COLUMN_NAME, XTC.STORAGE_TYPE, XTC.XMLSCHEMA, XTC.SCHEMA_OWNER " 
				+ " FROM SYS.DBA_XML_TAB_COLS XTC "
				+ fromDbaTabColsTC
				+ whereClause
				+ " AND (XTC.XMLSCHEMA IS NOT NULL"
				+orStorageIsBinaryClause
				+ ")"
				+ excludeUnusedColumns
				+ " ORDER BY 1,2,3";
		
		setSqlQuery(xmlTypeColumnsSql);
	}
}
