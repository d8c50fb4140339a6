/*
 * Builds the query that lists system privileges held by the analysed users but missing from the
 * target's allowed list. prepare takes the allowed list from the SYSPRIVILEGE analysis property,
 * or from the default properties when that property is blank, and in that case lowers the declared
 * result from blocker to warning and records a message. It then reads the privileges granted in
 * the source, removes the allowed ones, and uses what is left to pick the privilege predicate of
 * the final query handed to setSqlQuery. initFiltrationMetadata maps GRANTEE and PRIVILEGE so
 * findings can be filtered as GRANT objects.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class has_sys_privileges extends FilterableCheck {
	
	private static final PremigrationLogger log = PremigrationLogger.getLogger(has_sys_privileges.class.getName());
	
	public has_sys_privileges() {
		super();
		this.getLockdownProfiles().addAll(Arrays.asList(
				LockdownProfile.PAAS_ATPD,
				LockdownProfile.ADW_ADWD,
				LockdownProfile.OLTP_ATPS, 
				LockdownProfile.DWCS_ADWS,
				LockdownProfile.ADB_UNSUPPORTED, 
				LockdownProfile.NONE,
				LockdownProfile.NOT_AUTONOMOUS));
		
		this.getTargetCloud().addAll((Arrays.asList(
				TargetCloud.ATPD,
				TargetCloud.ATPS,
				TargetCloud.ADWD,
				TargetCloud.ADWS
				)));
		
		this.getMigrationMethods().addAll((Arrays.asList(
				MigrationMethod.DATAPUMP //Required by DataPump
				,MigrationMethod.DATAPUMP_DBLINK //Required by DataPump
				,MigrationMethod.GOLDENGATE //Required by GoldenGate
				)));

		setScope(Scope.SCHEMA);
		// BLOCKER is only the starting value, because prepare changes it to WARNING when the
		// allowed list had to be taken from the defaults.
		setDeclarativeResult(CheckResult.BLOCKER);
		setGrouping(Check.Group.TARGET);
	}
	
	@Override
	public void initFiltrationMetadata() {
		setFiltrationMetadata(CheckFiltrationMetadata.builder()
				.schemaOwnerColumn("GRANTEE")
				.objectNameColumn("PRIVILEGE")
				.objectTypeFixed("GRANT")
				.build());
		
	}
	

	@Override
	public void prepare(ExecutionContext exeCtx) {
		//The target property can be explicitly empty or absent
		boolean hasTargetPrivsProp = true;
		String targetPrivProp = exeCtx.getAnalysisProperty(TargetInstanceProp.SYSPRIVILEGE.getKey());
		// A value of only whitespace counts as absent, so a blank setting falls back to the
		// defaults instead of producing an allowed list with one empty entry.
		if(targetPrivProp == null || targetPrivProp.trim().length() == 0) {
			hasTargetPrivsProp = false;
		}
		
		//ALLOWED LIST
		List<String> sysPrivilegesList;
		// For example " CREATE SESSION , CREATE TABLE " becomes [CREATE SESSION, CREATE TABLE].
		if(hasTargetPrivsProp) {
			// The list is split on commas, and spaces around each entry are dropped.
			sysPrivilegesList = new ArrayList<>(Arrays.asList(targetPrivProp.trim().split("\\s*,\\s*")));
		} else {
			String defaultPrivProp = exeCtx.getDefaultAnalysisProperties().getProperty(TargetInstanceProp.SYSPRIVILEGE.getKey());
			// Unlike the configured list, the default value is split on bare commas, so entries
			// keep any spaces around them.
			sysPrivilegesList =new ArrayList<>( Arrays.asList(defaultPrivProp.split(",")));
			String msg = lang.txt("CHECK.HAS_ROLES_OR_SYS_PRIVS.ALLOWED_LIST_INFERRED", TargetInstanceProp.SYSPRIVILEGE.getKey());
			setErrorMessage(msg);
			// A guessed allowed list makes the finding advisory, so the declared result drops to
			// WARNING together with the message above.
			this.setDeclarativeResult(CheckResult.WARNING);
		}
		
		//PRIVILEGES GRANTED TO SOURCE USERS
		List<String> srcPrivList = new ArrayList<String>();
		String granteeWhereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "grantee");
		String srcPrivQuery = "SELECT PRIVILEGE FROM SYS.DBA_SYS_PRIVS " + granteeWhereClause;
		try {
			// If the query fails, the error is only logged and srcPrivList stays empty, which
			// leads to the branch that builds the predicate from the allowed list.
			srcPrivList = SqlUtils.getStringList(srcPrivQuery, exeCtx);
		} catch (CommonException e) {
			log.severe("Exception calling SqlUtils.getStringList with '" + srcPrivQuery + "'", e);
		}
		
		//UNSUPPORTED GRANTED = ( SOURCE GRANTED ) - ( ALLOWED LIST )
		srcPrivList.removeAll(sysPrivilegesList);
		String privilegeClause;
		// When nothing falls outside the list, the predicate is built from the allowed list with
		// false; otherwise it is built from the leftover privileges with true.
		if(srcPrivList.isEmpty()) {
			privilegeClause = SqlUtils.createAndClause("PRIVILEGE", false, sysPrivilegesList);
		} else {
			privilegeClause = SqlUtils.createAndClause("PRIVILEGE", true, srcPrivList);
		}
		
		// The conditions are appended after the grantee clause with AND, so that clause must open
		// the WHERE. The DBA_USERS subquery keeps only grantees that are database users, so grants
		// made to roles are left out.
		String sqlQuery = 	"SELECT GRANTEE, PRIVILEGE FROM SYS.DBA_SYS_PRIVS " + granteeWhereClause + 
							" AND GRANTEE IN (SELECT USERNAME FROM SYS.DBA_USERS) " +
							privilegeClause;
							
		setSqlQuery(sqlQuery);
	}
}
