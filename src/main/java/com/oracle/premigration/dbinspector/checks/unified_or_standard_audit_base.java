/*
 * Base for audit checks. It reads the unified auditing option and the audit_trail and
 * audit_sys_operations parameters once, picks a query that lists traditional audit options, and
 * maps the outcome to a result. Subclasses must call fetchAuditValues before setAuditQuery,
 * because the query depends on auditTrail. They must also set multiPurposeResult, which
 * determineResult returns for any finding.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;

import java.util.Arrays;

public abstract class unified_or_standard_audit_base extends Check {
	/**
	 * These are null until fetched and then hold upper-cased text, so all comparisons use
	 * upper-case literals.
	 */
	protected String unifiedAuditing = null;
	protected String auditTrail = null;
	protected String auditSysOperations = null;
	protected CheckResult multiPurposeResult = null;

	protected unified_or_standard_audit_base() {
		getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD,
				LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED,
				LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));

		getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK,
				MigrationMethod.GOLDENGATE));

		setScope(Scope.SCHEMA);
		setGrouping(Group.OTHER);
	}

	/**
	 * Each value is queried only while it is still null, so repeated calls on one instance reuse
	 * earlier reads. The second argument to getSingleString is the fallback: FALSE for unified
	 * auditing and NONE for both parameters.
	 */
	protected void fetchAuditValues(ExecutionContext exeCtx) throws CommonException {
		if (this.unifiedAuditing == null) {
			this.unifiedAuditing = SqlUtils
					.getSingleString("SELECT VALUE FROM V$OPTION WHERE PARAMETER = 'Unified Auditing'", "FALSE", exeCtx)
					.toUpperCase();
		}

		if (this.auditTrail == null) {
			this.auditTrail = SqlUtils
					.getSingleString("SELECT VALUE FROM V$PARAMETER WHERE NAME = 'audit_trail'", "NONE", exeCtx)
					.toUpperCase();
		}

		if (this.auditSysOperations == null) {
			this.auditSysOperations = SqlUtils.getSingleString(
					"SELECT VALUE FROM V$PARAMETER WHERE NAME = 'audit_sys_operations'", "NONE", exeCtx).toUpperCase();
		}
	}

	protected void setAuditQuery(ExecutionContext exeCtx) {
		// With audit_trail NONE the query returns no rows, so determineResult passes unless
		// audit_sys_operations is TRUE.
		if ("NONE".equals(this.auditTrail)) {
			String sqlQuery = "SELECT NULL AS USER_OR_OWNER, NULL AS OBJECT_NAME, NULL AS CLASS FROM DUAL WHERE 1=0";
			this.setSqlQuery(sqlQuery);
		} else {
			// The appended OR keeps rows that have no user, such as system-wide statement and
			// privilege options, alongside the rows that match the schema filter.
			String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "USER_OR_OWNER");
			String sqlQuery = "SELECT USER_OR_OWNER, OBJECT_NAME, CLASS FROM "
					+ " ((SELECT AUDIT_OPTION AS OBJECT_NAME, USER_NAME AS USER_OR_OWNER, 'STATEMENT' AS CLASS FROM "
					+ " SYS.DBA_STMT_AUDIT_OPTS)" + " UNION "
					+ " (SELECT PRIVILEGE AS OBJECT_NAME, USER_NAME AS USER_OR_OWNER, 'PRIVILEGE' AS CLASS FROM SYS.DBA_PRIV_AUDIT_OPTS)"
					+ " UNION "
					+ " (SELECT OBJECT_NAME, OWNER AS USER_OR_OWNER, 'OBJECT' AS CLASS FROM SYS.DBA_OBJ_AUDIT_OPTS ))"
					+ whereClause + " OR " + "USER_OR_OWNER IS NULL ORDER BY 1,3,2";
			this.setSqlQuery(sqlQuery);
		}
	}

	@Override
	public CheckResult determineResult() {
		// An audit_sys_operations value of TRUE gives multiPurposeResult even when there are no
		// rows. Its explanation is added on a new line after any existing action.
		if ("TRUE".equals(auditSysOperations)) {
			String audSysOpsAction = lang.txt("CHECK.UNIFIED_OR_STANDARD_TRADITIONAL_AUDIT.AUDIT_SYS_OPS_BAD",
					auditSysOperations);
			this.setAction(this.getAction() + "\n" + audSysOpsAction);
			return this.multiPurposeResult;
		} else if (getRelevantObjectsData() == null || getRelevantObjectsData().isEmpty()) {
			return CheckResult.PASS;
		} else {
			return this.multiPurposeResult;
		}
	}
}
