/*
 * Reads every online redo log group from V$LOG and holds each row as a read-only value annotated
 * for text, HTML and JSON report output. getRedoLogs takes a connection from the execution
 * context, runs one query, builds an instance per row with the Lombok builder, and always releases
 * the result set, statement and connection in its finally block. SQL failures are rethrown as
 * RDLOGS100. createEmptyRedoLogsInstance supplies a placeholder with zeros and empty strings.
 */
package com.oracle.premigration.dbinspector.addinform.redo;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.RDLOGS100;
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
 * getRedoLogs creates instances through the builder, while the private all-args constructor serves
 * only the empty-instance factory; that constructor takes its arguments in field declaration
 * order, so reordering fields changes its meaning.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RedoLogs {
	private static final PremigrationLogger log = PremigrationLogger.getLogger(RedoLogs.class.getName());

	@TextProperty(labelKey = "SRC_LOGS_GROUP_NUM", section = TextReportSectionName.REDO_LOGS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_LOGS_GROUP_NUM", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Log group number.")
	private Integer groupNumber;

	@TextProperty(labelKey = "SRC_LOGS_THREAD_NUM", section = TextReportSectionName.REDO_LOGS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_LOGS_THREAD_NUM", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Log thread number.")
	private Integer threadNumber;

	@TextProperty(labelKey = "SRC_LOGS_SEQ_NUM", section = TextReportSectionName.REDO_LOGS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_LOGS_SEQ_NUM", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Log sequence number.")
	private Integer sequenceNumber;

	/**
	 * Holds megabytes taken from the MBYTES column, although the label key names bytes.
	 */
	@TextProperty(labelKey = "SRC_LOGS_BYTES", section = TextReportSectionName.REDO_LOGS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_LOGS_BYTES", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Size of the log (in MB).")
	private Double logSizeInMB;

	@TextProperty(labelKey = "SRC_REDO_LOGS_BLOCK_SIZE", section = TextReportSectionName.REDO_LOGS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_REDO_LOGS_BLOCK_SIZE", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Block size of the log file.")
	private Integer blockSize;

	@TextProperty(labelKey = "SRC_REDO_LOGS_MEMBERS", section = TextReportSectionName.REDO_LOGS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_REDO_LOGS_MEMBERS", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Number of members in the log group.")
	private Integer members;

	/**
	 * Stored exactly as V$LOG returns it, with no conversion to a boolean.
	 */
	@TextProperty(labelKey = "SRC_LOGS_ARCHIVED", section = TextReportSectionName.REDO_LOGS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_LOGS_ARCHIVED", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Identifies whether the log is archived.")
	private String archived;

	@TextProperty(labelKey = "SRC_LOGS_STATUS", section = TextReportSectionName.REDO_LOGS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_LOGS_STATUS", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Identified the status of the log.")
	private String status;

	public static List<RedoLogs> getRedoLogs(ExecutionContext exeCtx) throws CommonException {

		// Stays empty, and is returned empty, when V$LOG has no rows.
		List<RedoLogs> redoLogs = new ArrayList<>();

		// Start point for the elapsed-time message logged after all rows are read.
		long startTime = System.currentTimeMillis();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The CASE keeps the fewest decimals, from 1 to 4, that still round to a non-zero value.
		// For example 52428800 bytes gives 50.0; 4096 bytes is 0.00390625 MB, which rounds to 0.0
		// at one and two decimals but 0.004 at three, so 0.004 is returned. Rows are ordered by
		// group, thread, sequence, then size.
		String redoLogsQuery = "SELECT " + "  GROUP#, " + "  THREAD#, " + "  SEQUENCE#, " + "  CASE "
				+ "    WHEN ROUND(BYTES / 1024 / 1024, 1) > 0 THEN ROUND(BYTES / 1024 / 1024, 1) "
				+ "    WHEN ROUND(BYTES / 1024 / 1024, 2) > 0 THEN ROUND(BYTES / 1024 / 1024, 2) "
				+ "    WHEN ROUND(BYTES / 1024 / 1024, 3) > 0 THEN ROUND(BYTES / 1024 / 1024, 3) "
				+ "    ELSE ROUND(BYTES / 1024 / 1024, 4) " + "  END AS MBYTES, " + "  BLOCKSIZE, " + "  MEMBERS, "
				+ "  ARCHIVED, " + "  STATUS " + "FROM "
				+ "V$LOG " + "ORDER BY " + "1, " + "2, " + "3, " + "4";

		try {
			log.fine("Fetching redo log details with query: " + redoLogsQuery);
			conn = exeCtx.getConnection();
			stmt = SqlUtils.createPreparedStatement(conn, redoLogsQuery);

			rs = stmt.executeQuery();

			while (rs.next()) {
				// getInt and getDouble return 0 for SQL NULL, so these boxed fields never hold
				// null when built here; the builder setters may be called in any order.
				redoLogs.add(RedoLogs.builder().threadNumber(rs.getInt("THREAD#"))
						.groupNumber(rs.getInt("GROUP#"))
						.sequenceNumber(rs.getInt("SEQUENCE#"))
						.logSizeInMB(rs.getDouble("MBYTES"))
						.blockSize(rs.getInt("BLOCKSIZE"))
						.members(rs.getInt("MEMBERS"))
						.archived(rs.getString("ARCHIVED"))
						.status(rs.getString("STATUS"))
						.build());

			}

			log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

		} catch (SQLException e) {
			// Wraps the SQLException so callers only deal with CommonException subtypes.
			throw new RDLOGS100(e);
		} finally {
			// Runs on success and on failure; anything not opened before an exception is still
			// null when passed here.
			exeCtx.closeIfNotNull(rs, stmt, conn);
		}

		return redoLogs;
	}

	public static RedoLogs createEmptyRedoLogsInstance() {
		// Arguments follow field declaration order: group, thread, sequence, size, block size,
		// members, then empty strings for archived and status.
		return new RedoLogs(0, 0, 0, 0.0, 0, 0, "", "");
	}

}
