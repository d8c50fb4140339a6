/*
 * Warns when SYS.TRUSTED_SERVERS holds any entry other than TRUST 'Trusted' with NAME 'All'. The
 * check runs once per instance, and instead of using a declared result it overrides
 * determineResult to turn the returned rows into WARNING or PASS.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class has_trusted_server_entries extends Check {
	
	
	public has_trusted_server_entries() {
		super();

		this.getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
		this.getTargetCloud().addAll((Arrays.asList(
				TargetCloud.ATPD,
				TargetCloud.ATPS,
				TargetCloud.ADWD,
				TargetCloud.ADWS
				)));
		
		this.getMigrationMethods().addAll(Arrays.asList(
				MigrationMethod.DATAPUMP //Required by DataPump
				,MigrationMethod.DATAPUMP_DBLINK //Required by DataPump
				,MigrationMethod.GOLDENGATE //Required by GoldenGate
				));

		setScope(Scope.INSTANCE);
		setGrouping(Check.Group.TARGET);
	}

	


	@Override
	public void prepare(ExecutionContext exeCtx) {
		// A row matches if either column differs, so an entry such as 'Untrusted'/'All' or
		// 'Trusted' with a specific server name is returned.
		setSqlQuery("SELECT TRUST, NAME FROM SYS.TRUSTED_SERVERS WHERE TRUST <> 'Trusted' OR NAME <> 'All'");
	}
	
	//Query returns rows only if the entries are "anomalous" (not trusted or not all)
	@Override
	public CheckResult determineResult() {
		// Null or empty data gives PASS, and one or more rows give WARNING.
		List<Map<String,String>> relevantObjectsData = getRelevantObjectsData();
		if(relevantObjectsData!=null && ! relevantObjectsData.isEmpty()) {
			return CheckResult.WARNING;
		}
		return CheckResult.PASS;
	}
}
