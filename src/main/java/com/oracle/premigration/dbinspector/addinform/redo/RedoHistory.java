/*
 * Collects daily archived-redo totals per redo thread for roughly the last month and holds each
 * row as a read-only value annotated for text, HTML and JSON report output. getRedoHistory takes a
 * connection from the execution context, runs one aggregate query, turns each row into an instance
 * through the private constructor, and always releases the result set, statement and connection in
 * its finally block. SQL failures are rethrown as RDHS100. createEmptyRedoHistoryInstance supplies
 * a zero-valued placeholder instead.
 */
package com.oracle.premigration.dbinspector.addinform.redo;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.RDHS100;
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
import java.util.Date;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Only the two static methods below create instances, because Lombok's all-args constructor is
 * private; Lombok's getters are the only way to read the fields.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RedoHistory 
{
	private static final PremigrationLogger log = 
		PremigrationLogger.getLogger(RedoHistory.class.getName());

	@TextProperty(labelKey = "SRC_REDO_HISTORY_THREAD_ID", section = TextReportSectionName.REDO_HISTORY, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_REDO_HISTORY_THREAD_ID", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("The Redo thread number")
	private int threadId;
	
	/**
	 * The query truncates completion_time to the day, so this value carries no time of day.
	 */
	@TextProperty(labelKey = "SRC_REDO_HISTORY_COMPLETION_DATE", section = TextReportSectionName.REDO_HISTORY, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_REDO_HISTORY_COMPLETION_DATE", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("The date when the archiving completed in ISO_DATE_TIME format. For example: 2024-09-20T00:00:00Z")
	private Date completionDate;
	
	@TextProperty(labelKey = "SRC_REDO_HISTORY_NUM_ARCHIVE_LOGS", section = TextReportSectionName.REDO_HISTORY, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_REDO_HISTORY_NUM_ARCHIVE_LOGS", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("The Number of Archive Logs")
	private int numArchiveLogs;

	/**
	 * Boxed type, but getRedoHistory always passes a primitive double, so this code never stores
	 * null here.
	 */
	@TextProperty(labelKey = "SRC_REDO_HISTORY_SIZE_IN_MB", section = TextReportSectionName.REDO_HISTORY, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_REDO_HISTORY_SIZE_IN_MB", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription("Sum of the logs in Megabytes")
	private Double sizeInMB;


	public static List<RedoHistory> getRedoHistory(ExecutionContext exeCtx) throws CommonException
	{
		// The dest subquery picks one archive destination: the first VALID LOCAL one, else the
		// lowest VALID dest_id, else 1. Joining on it counts each archived log through that single
		// destination. The CASE keeps the fewest decimals, from 1 to 4, that still round to a
		// non-zero value, e.g. 0.03 MB rounds to 0.0 at one decimal but 0.03 at two, so 0.03 is
		// returned. The window keeps logs first written after midnight 31 days ago and before
		// today's midnight, so today's partial day is excluded. Rows are ordered by day, then
		// thread.
		String redoRecordQuery =
		"WITH dest AS("
		+ "  SELECT /*+ MATERIALIZE */"
		+ "    nvl("
		+ "      (SELECT dest_id FROM v$archive_dest_status"
		+ "        WHERE status = 'VALID' AND type = 'LOCAL' AND ROWNUM = 1),"
		+ "      (SELECT nvl(MIN(dest_id), 1) dest_id_min"
		+ "        FROM v$archive_dest_status"
		+ "        WHERE status = 'VALID')"
		+ "    ) dest_id_int"
		+ "  FROM dual)"
		+ " SELECT " 
		+ " v.thread#                           AS THREAD_ID, "
		+ " trunc(v.completion_time)            AS COMPLETION_DATE, "
		+ " COUNT(1)                            AS NUM_ARCHIVE_LOGS, "
		+ " CASE" 
		+ "     WHEN ROUND(SUM(v.blocks * v.block_size)/ 1024 / 1024, 1) > 0 THEN ROUND(SUM(v.blocks * v.block_size)/ 1024 / 1024, 1)"
		+ "     WHEN ROUND(SUM(v.blocks * v.block_size)/ 1024 / 1024, 2) > 0 THEN ROUND(SUM(v.blocks * v.block_size)/ 1024 / 1024, 2)"
		+ "     WHEN ROUND(SUM(v.blocks * v.block_size)/ 1024 / 1024, 3) > 0 THEN ROUND(SUM(v.blocks * v.block_size)/ 1024 / 1024, 3)"
		+ "     ELSE ROUND(SUM(v.blocks * v.block_size)/ 1024 / 1024, 4)"
		+ "   END AS SIZE_IN_MB"				
		+ " FROM "
		+ " v$archived_log v, "
		+ " dest           d"
		+ " WHERE   "
		+ " v.dest_id = d.dest_id_int"
		+ "  AND v.first_time > trunc(sysdate - 31)"
		+ "  AND v.first_time < trunc(sysdate)"
		+ " GROUP BY "
		+ " v.thread#, "
		+ " trunc(v.completion_time)"
		+ " ORDER BY "
		+ " 2, "
		+ " 1";

		

		List<RedoHistory> redoHistories = new ArrayList<>();

		// Start point for the elapsed-time message logged after all rows are read.
		long startTime = System.currentTimeMillis();

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;    	

		try
		{
			log.fine("Fetching Redo history with query: " + redoRecordQuery);
			conn = exeCtx.getConnection();
			stmt = SqlUtils.createPreparedStatement(conn, redoRecordQuery);

			rs = stmt.executeQuery();

			while (rs.next())
			{

				int threadId = rs.getInt("THREAD_ID");
				// getDate returns a java.sql.Date, which is a java.util.Date subclass, so it fits
				// the field directly.
				Date completionDate = rs.getDate("COMPLETION_DATE");
				int numArchiveLogs = rs.getInt("NUM_ARCHIVE_LOGS");
				// getDouble yields 0 when the column is SQL NULL.
				double sizeInMB = rs.getDouble("SIZE_IN_MB");
				

				RedoHistory redoHistory = new RedoHistory(threadId, completionDate, numArchiveLogs, sizeInMB);

				redoHistories.add(redoHistory);
			}

			
			log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

		}
		catch (SQLException e)
		{
			// Wraps the SQLException so callers only deal with CommonException subtypes.
			throw new RDHS100(e);
		}
		finally
		{
			// Runs on success and on failure; anything not opened before an exception is still
			// null when passed here.
			exeCtx.closeIfNotNull(rs, stmt, conn);
		}

		// Empty list, not null, when the query returns no rows.
		return redoHistories;
	}

	
	
	
	public static RedoHistory createEmptyRedoHistoryInstance()
	{
		// Placeholder values: zero thread, logs and size, with the current time as the date.
		return new RedoHistory(0, new Date(), 0, 0.0);
	}

} // RedoHistory
