/*
 * Lists the installed components recorded in SYS.DBA_REGISTRY, one DatabaseOption per row in
 * COMP_ID order, with fields annotated for the text, HTML and JSON reports. Before querying, it
 * checks whether the VERSION_FULL column exists and builds the select list to match. This keeps
 * the result column name the same either way. Connection handling follows the same pattern as the
 * other inspectors: take from the ExecutionContext, wrap SQLException in DBOPTS100 and close
 * everything in finally.
 */
package com.oracle.premigration.dbinspector.addinform.oee;

import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.DBOPTS100;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Instances come only from builder(), because the all-args constructor is private; getters are
 * generated for each field.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DatabaseOption {

	private static final PremigrationLogger log = PremigrationLogger.getLogger(DatabaseOption.class.getName());

	@TextProperty(labelKey = "SRC_OPTIONS_COMPID", section = TextReportSectionName.SOURCE_OPTIONS_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_OPTIONS_COMPID", section = HtmlReportSectionName.SRC_OPTIONS_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Unique identifier for the component.")
	String compId;

	@TextProperty(labelKey = "SRC_OPTIONS_COMPNAME", section = TextReportSectionName.SOURCE_OPTIONS_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_OPTIONS_COMPNAME", section = HtmlReportSectionName.SRC_OPTIONS_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Name of the component.")
	String compName;

	@TextProperty(labelKey = "SRC_OPTIONS_VERSION", section = TextReportSectionName.SOURCE_OPTIONS_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_OPTIONS_VERSION", section = HtmlReportSectionName.SRC_OPTIONS_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Version of the component.")
	String version;

	@TextProperty(labelKey = "SRC_OPTIONS_VERSIONFULL", section = TextReportSectionName.SOURCE_OPTIONS_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_OPTIONS_VERSIONFULL", section = HtmlReportSectionName.SRC_OPTIONS_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Full version string of the component, if available.")
	String versionFull;

	@TextProperty(labelKey = "SRC_OPTIONS_STATUS", section = TextReportSectionName.SOURCE_OPTIONS_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_OPTIONS_STATUS", section = HtmlReportSectionName.SRC_OPTIONS_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Status of the component.")
	String status;

	/**
	 * Never returns null: with no registry rows the result is an empty list.
	 */
	public static List<DatabaseOption> getDatabaseOptions(ExecutionContext exeCtx) throws CommonException {

		// Created before the query, so a result with zero rows still yields an empty list.
		List<DatabaseOption> databaseOptions = new ArrayList<DatabaseOption>();

		long startTime = System.currentTimeMillis();

		// Probes SYS.DBA_REGISTRY for VERSION_FULL, because selecting a column the dictionary does
		// not have would make the whole query fail.
		boolean hasVersionFull = exeCtx.hasDatabaseObject(DatabaseObject.builder().table("DBA_REGISTRY").column("VERSION_FULL").schema("SYS").build());
		// The leading comma appends to VERSION. When the column is missing the query becomes
		// "SELECT COMP_ID, COMP_NAME, STATUS, VERSION , NULL AS VERSION_FULL FROM ...", so
		// rs.getString("VERSION_FULL") still finds a column and returns null.
		String versionFullColumn = hasVersionFull ? ", VERSION_FULL" : ", NULL AS VERSION_FULL";

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// ORDER BY COMP_ID fixes the order of the returned list, since rows are appended as they
		// arrive.
		String dbOptionQuery = "SELECT COMP_ID, COMP_NAME, STATUS, VERSION " + versionFullColumn + " FROM SYS.DBA_REGISTRY  ORDER BY COMP_ID";

		log.fine("Fetching Database Options with query: " + dbOptionQuery);

		try {
			conn = exeCtx.getConnection();

			stmt = SqlUtils.createPreparedStatement(conn, dbOptionQuery);

			rs = stmt.executeQuery();

			// Each row becomes one DatabaseOption, added in result-set order.
			while (rs.next()) {
				// versionFull is null whenever VERSION_FULL was replaced by the NULL alias or is
				// NULL in the row.
				DatabaseOption databaseOption = DatabaseOption.builder().compId(rs.getString("COMP_ID")).compName(rs.getString("COMP_NAME")).status(rs.getString("STATUS")).version(rs.getString("VERSION"))
						.versionFull(rs.getString("VERSION_FULL")).build();

				databaseOptions.add(databaseOption);
			}

			// Logged only when every row was read without error.
			log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

		} catch (SQLException e) {
			// Any SQLException raised while preparing, executing or reading is rethrown as
			// DBOPTS100, and the partly filled list is discarded.
			throw new DBOPTS100(e);
		} finally {
			// Runs on both paths, so the connection goes back to the context even when DBOPTS100
			// is thrown.
			exeCtx.closeIfNotNull(rs, stmt, conn);
		}

		return databaseOptions;
	}
}
