/*
 * Reads one row of Data Guard related settings from V$DATABASE and turns it into a DataGuard
 * object whose fields carry HTML report and JSON description annotations. The static getDataGuard
 * method takes a connection from the ExecutionContext and runs one query. It maps the first row
 * through the Lombok builder and logs the elapsed time. Any SQLException is wrapped in DTG100, and
 * the result set, statement and connection are handed back to the context for closing in every
 * case.
 */
package com.oracle.premigration.dbinspector.addinform.oee;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.DTG100;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Because the all-args constructor is private, code outside this class builds instances through
 * builder(); getters are generated for every field.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataGuard {

	private static final PremigrationLogger log = PremigrationLogger.getLogger(DataGuard.class.getName());

	/*
	 * Force Logging
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_FLOGGING_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates whether the database is in force logging mode.")
	private String forceLogging;

	/*
	 * Block change tracking
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_BCTRACKING_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates whether change tracking is enabled.")
	private String blockChangeTracking;

	/*
	 * Controlfile Type
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_CFILETYPE_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates the type of control file for the database.")
	private String controlfileType;

	/*
	 * Open Mode
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_OPENMODE_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates the database mode (Is it read only? Is it read write?).")
	private String openMode;

	/*
	 * Protection Mode
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_PROTECTMODE_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates the protection mode currently in effect for the database.")
	private String protectionMode;

	/*
	 * Protection Level
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_PROTECTLVL_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates the aggregated protection mode currently in effect for the database.")
	private String protectionLevel;

	/*
	 * Database Role
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_DBROLE_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates the current role of the database (Is it the primary DB? Is it standby?).")
	private String databaseRole;

	/*
	 * Dataguard Broker
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_BROKER_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates whether the Data Guard broker is enabled.")
	private String dataguardBroker;

	/*
	 * FlashbackDB
	 */
	@HtmlProperty(labelKey = "SRC_DB_DATAGUARD_FLASHBACKDB_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
	@CpatJsonPropertyDescription("Indicates whether DB flashback is enabled.")
	private String flashbackDB;

	/**
	 * Returns null when the query yields no row; otherwise every field holds the column value as a
	 * string, or null where the column was SQL NULL.
	 */
	public static DataGuard getDataGuard(ExecutionContext exeCtx) throws CommonException {
		// Stays null unless a row is read, which is what the caller receives for an empty result.
		DataGuard dataguard = null;
		// The timing starts before the connection is obtained, so the logged interval covers
		// connecting, preparing, executing and mapping.
		long startTime = System.currentTimeMillis();
		// These are declared outside the try block so the finally block can reach them; any that
		// were never assigned because an earlier step failed are still null there.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		/*
		 * DATAGUARD Information
		 */
		String dataGuardQuery = "SELECT " + "  FORCE_LOGGING, " + "  TO_CHAR((SELECT max(STATUS) FROM v$block_change_tracking)) AS BLOCK_CHANGE_TRACKING, " + "  CONTROLFILE_TYPE, " + "  OPEN_MODE, "
				+ "  PROTECTION_MODE, " + "  PROTECTION_LEVEL, " + "  DATABASE_ROLE, " + "  DATAGUARD_BROKER, " + "  FLASHBACK_ON AS FLASHBACK_DB" + " FROM V$DATABASE";

		// In the query, MAX(STATUS) folds the rows of v$block_change_tracking into one value, so
		// the scalar subquery can sit in the select list. It gives NULL when that view has no
		// rows, and TO_CHAR makes it a string.
		log.fine("Fetching Data Guard details with query: " + dataGuardQuery);
		try {
			conn = exeCtx.getConnection();

			stmt = SqlUtils.createPreparedStatement(conn, dataGuardQuery);

			rs = stmt.executeQuery();

			// Only the first row is mapped; any further rows are ignored.
			if (rs.next()) {

				// Each column is read by its name or alias in the query; FLASHBACK_ON is read as
				// FLASHBACK_DB because of the alias.
				dataguard = DataGuard.builder().forceLogging(rs.getString("FORCE_LOGGING")).blockChangeTracking(rs.getString("BLOCK_CHANGE_TRACKING")).controlfileType(rs.getString("CONTROLFILE_TYPE"))
						.openMode(rs.getString("OPEN_MODE")).protectionMode(rs.getString("PROTECTION_MODE")).protectionLevel(rs.getString("PROTECTION_LEVEL")).forceLogging(rs.getString("FORCE_LOGGING"))
						.databaseRole(rs.getString("DATABASE_ROLE")).dataguardBroker(rs.getString("DATAGUARD_BROKER")).flashbackDB(rs.getString("FLASHBACK_DB")).build();
			}
			// Logged only on success, since an exception skips straight to the catch and finally
			// blocks.
			log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
		} catch (SQLException e) {
			// An SQLException from preparing, executing or reading is rethrown as DTG100, which
			// wraps it.
			throw new DTG100(e);
		} finally {
			// Runs on success and on failure, so the resources are released even when DTG100 is
			// thrown.
			exeCtx.closeIfNotNull(rs, stmt, conn);
		}

		return dataguard;
	}

}
