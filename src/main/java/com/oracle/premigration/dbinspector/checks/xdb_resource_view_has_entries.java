/*
 * Lists XML DB repository resource paths with their owners, as an informational result. prepare
 * queries the resource view only if the context reports that XDB.RESOURCE_VIEW exists; otherwise
 * it skips with PASS. When the context reports Oracle-maintained support, a join with DBA_USERS
 * drops owners flagged as Oracle-maintained.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;

public abstract class xdb_resource_view_has_entries extends Check {
	private static final PremigrationLogger log = PremigrationLogger
			.getLogger(xdb_resource_view_has_entries.class.getName());

	protected xdb_resource_view_has_entries() {
		getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
		getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK,
				MigrationMethod.GOLDENGATE));
		setScope(Scope.INSTANCE);
		setDeclarativeResult(CheckResult.INFORMATIONAL);
		setGrouping(Group.TARGET);
	}

	@Override
	public void prepare(ExecutionContext exeCtx) {
		boolean hasResourceView = exeCtx.hasDatabaseObject(DatabaseObject.builder().schema("XDB").view("RESOURCE_VIEW").build());
		if (hasResourceView) {
			String query = null;
			// Without that support the unfiltered query below is used, so internal owners are
			// listed too.
			if (exeCtx.hasOracleMaintained()) {
				// The owner is read from the Owner element of each resource document; DISTINCT
				// applies to the whole owner and path pair.
				query = 
					"SELECT DISTINCT(EXTRACTVALUE (R.RES,'/Resource/Owner')) " + 
					" OWNER ,R.ANY_PATH FROM RESOURCE_VIEW R, SYS.DBA_USERS A " + 
					"WHERE EXTRACTVALUE (R.RES,'/Resource/Owner') = A.USERNAME " + 
					"AND A.ORACLE_MAINTAINED <> 'Y'";
			} else {
				query = 
					"SELECT DISTINCT(EXTRACTVALUE (R.RES,'/Resource/Owner')) " +
					"OWNER, R.ANY_PATH FROM RESOURCE_VIEW R";
			}
			setSqlQuery(query);
		} else {
			skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_MISSING", this.getName(), "RESOURCE_VIEW", "VIEW"), CheckResult.PASS);
		}
	}
}
