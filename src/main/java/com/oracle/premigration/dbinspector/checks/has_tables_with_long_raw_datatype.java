/*
 * Reports LONG and LONG RAW columns in tables where the table, any partition or any subpartition
 * uses query or archive compression, or has compression disabled. The check is registered only for
 * the ADWS target cloud. prepare builds a single query from the owner filter, and
 * initFiltrationMetadata maps OWNER and TABLE_NAME so rows can be filtered as TABLE objects.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_tables_with_long_raw_datatype extends FilterableCheck {
	
	public has_tables_with_long_raw_datatype() {
		super();
		this.getLockdownProfiles().addAll(Arrays.asList(
				LockdownProfile.PAAS_ATPD,
				LockdownProfile.ADW_ADWD,
				LockdownProfile.OLTP_ATPS, 
				LockdownProfile.ADB_UNSUPPORTED, 
				LockdownProfile.NONE, 
				LockdownProfile.NOT_AUTONOMOUS));
		// Only ADWS is registered here, unlike the other checks in this package, which list
		// several target clouds.
		this.getTargetCloud().add(TargetCloud.ADWS);
		this.getMigrationMethods().addAll((Arrays.asList(
				MigrationMethod.DATAPUMP //Required by DataPump
				,MigrationMethod.DATAPUMP_DBLINK //Required by DataPump
				,MigrationMethod.GOLDENGATE //Required by GoldenGate
				)));
		
		setScope(Scope.SCHEMA);
		// Every row the query returns counts against the migration at BLOCKER level.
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
		String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
		// A column qualifies when any of three EXISTS tests matches its owner and table: the table
		// row in DBA_TABLES, any of its partitions, or any of its subpartitions. Each test needs
		// COMPRESS_FOR to start with QUERY or ARCHIVE, or COMPRESSION to be 'DISABLED'. So a
		// partitioned table with just one partition under query compression is reported. Rows are
		// ordered by owner, table and column.
		String longRawColumnSQL = "SELECT OWNER, TABLE_NAME, COLUMN_NAME, DATA_TYPE "
				+ "FROM SYS.DBA_TAB_COLS C"
				+ whereClause
				+ " AND DATA_TYPE IN ('LONG','LONG RAW') "
				+"AND (EXISTS "
				+" (SELECT NULL FROM SYS.DBA_TABLES D "
				   +" WHERE "
				   +"   D.OWNER = C.OWNER "
				   +" AND     D.TABLE_NAME = C.TABLE_NAME "
				   +" AND     (COMPRESS_FOR LIKE 'QUERY%' OR COMPRESS_FOR LIKE 'ARCHIVE%' OR COMPRESSION = 'DISABLED')"
				   +") "
				   +" OR "
				   +"    EXISTS (SELECT NULL FROM SYS.DBA_TAB_PARTITIONS "
				   +"   	      WHERE "
				   +"   	          TABLE_OWNER = C.OWNER "
				   +"         	AND TABLE_NAME = C.TABLE_NAME "
				   +"         	AND (COMPRESS_FOR LIKE 'QUERY%' OR COMPRESS_FOR LIKE 'ARCHIVE%' OR COMPRESSION = 'DISABLED')) "
				   +" OR "
				   +"    EXISTS (SELECT NULL FROM SYS.DBA_TAB_SUBPARTITIONS"
				   +"   	      WHERE "
				   +"   	          TABLE_OWNER = C.OWNER "
				   +"         	AND TABLE_NAME = C.TABLE_NAME "
				   +"         	AND (COMPRESS_FOR LIKE 'QUERY%' OR COMPRESS_FOR LIKE 'ARCHIVE%' OR COMPRESSION = 'DISABLED')) "
				   +")"
				+ " ORDER BY 1,2,3";
		
		setSqlQuery(longRawColumnSQL);
	}
}
