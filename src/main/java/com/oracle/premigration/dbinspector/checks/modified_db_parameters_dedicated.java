/*
 * Builds an informational check that lists instance parameters which were set or changed and are
 * not basic, for the ATPD and ADWD targets. The query drops a fixed list of names, plus any
 * parameter that also appears in nls_session_parameters, and sorts what remains by name. prepare
 * just installs that constant query and reads nothing from the context, so the result depends only
 * on the source database.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;

public class modified_db_parameters_dedicated extends Check {

	/**
	 * A row passes when isdefault is 'FALSE' or ismodified is anything but 'FALSE', such as
	 * 'MODIFIED' or 'SYSTEM_MOD', and isbasic is 'FALSE'. Names are lowercased before both NOT IN
	 * tests, so every literal here must be lowercase, or it never matches. For example, a modified
	 * 'NLS_SORT' becomes 'nls_sort' and is excluded. A modified non-basic parameter on neither
	 * list appears in the output.
	 */
	private static final String SQL_QUERY= 
				"SELECT name from V$PARAMETER "
					+ "WHERE (isdefault = 'FALSE' or ismodified != 'FALSE') "
					+ "AND isbasic = 'FALSE' "
					+ "AND LOWER(name) NOT IN ( "
					+ "'_enable_numa_support',  "
					+ "'_file_size_increase_increment',  "
					+ "'allow_rowid_column_type',  "
					+ "'approx_for_aggregation',  "
					+ "'approx_for_count_distinct',  "
					+ "'approx_for_percentile',  "
					+ "'audit_file_dest',  "
					+ "'audit_trail',  "
					+ "'awr_pdb_autoflush_enabled',  "
					+ "'container_data',  "
					+ "'current_schema',  "
					+ "'cursor_sharing',  "
					+ "'db_block_checking',  "
					+ "'ddl_lock_timeout',  "
					+ "'diagnostic_dest',  "
					+ "'dispatchers',  "
					+ "'fixed_date',  "
					+ "'global_names',  "
					+ "'heat_map',  "
					+ "'ignore_session_set_param_errors',  "
					+ "'inmemory_optimized_arithmetic',  "
					+ "'inmemory_query',  "
					+ "'job_queue_processes',  "
					+ "'ldap_directory_access',  "
					+ "'max_idle_time',  "
					+ "'nls_calendar',  "
					+ "'nls_comp',  "
					+ "'nls_currency',  "
					+ "'nls_date_format',  "
					+ "'nls_date_language',  "
					+ "'nls_dual_currency',  "
					+ "'nls_iso_currency',  "
					+ "'nls_language',  "
					+ "'nls_length_semantics',  "
					+ "'nls_nchar_conv_excp',  "
					+ "'nls_numeric_characters',  "
					+ "'nls_sort',  "
					+ "'nls_territory',  "
					+ "'nls_time_format',  "
					+ "'nls_time_tz_format',  "
					+ "'nls_timestamp_format',  "
					+ "'nls_timestamp_tz_format',  "
					+ "'optimizer_capture_sql_plan_baselines',  "
					+ "'optimizer_ignore_hints',  "
					+ "'optimizer_ignore_parallel_hints',  "
					+ "'optimizer_inmemory_aware',  "
					+ "'optimizer_mode',  "
					+ "'parallel_min_degree',  "
					+ "'parallel_degree_limit',  "
					+ "'plscope_settings',  "
					+ "'plsql_ccflags',  "
					+ "'plsql_debug',  "
					+ "'plsql_optimize_level',  "
					+ "'plsql_warnings',  "
					+ "'query_rewrite_integrity',  "
					+ "'recyclebin',  "
					+ "'result_cache_mode',  "
					+ "'session_exit_on_package_state_error',  "
					+ "'sql_trace',  "
					+ "'statistics_level',  "
					+ "'sysdate_at_dbtimezone',  "
					+ "'time_zone' "
					+ ") AND LOWER(name) NOT IN (SELECT LOWER(parameter) FROM nls_session_parameters) "
					+ "ORDER BY name"; 

	/**
	 * Covers only ATPD and ADWD; the serverless check covers ATPS and ADWS with its own exclusion
	 * list.
	 */
	public modified_db_parameters_dedicated() {
		super();
		getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
		getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD,TargetCloud.ADWD));
		getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
		setScope(Scope.UNIVERSAL);
		// Rows are reported as INFORMATIONAL rather than BLOCKER, unlike the XML checks.
		setDeclarativeResult(CheckResult.INFORMATIONAL);
		setGrouping(Group.OTHER);
	}
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepare(ExecutionContext exeCtx) {
		// The query is constant, so exeCtx is unused and repeated calls set the same SQL.
		setSqlQuery(SQL_QUERY);
	}

}
