/*
 * Lists the standby redo logs reported by V$STANDBY_LOG, one StandByLogs per row with thread,
 * group and sequence numbers, size in megabytes, archived flag and status. getStandByLogs takes a
 * connection from the ExecutionContext and runs one query. It fills each object through the Lombok
 * builder and closes the JDBC resources in its finally block, rethrowing SQL failures as
 * STDBLOGS100. The annotations route each field to the text, HTML and JSON report sections, and
 * createEmptyStandByLogsInstance yields a zeroed entry.
 */
package com.oracle.premigration.dbinspector.addinform.redo;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.STDBLOGS100;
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
 * The class represents the Stand By Logs information
 *
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
public class StandByLogs {

  private static final PremigrationLogger log = PremigrationLogger.getLogger(StandByLogs.class.getName());

  /**
   * Log thread number
   */
  @TextProperty(
      labelKey = "SRC_LOGS_THREAD_NUM",
      section = TextReportSectionName.REDO_STD_LOGS,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_LOGS_THREAD_NUM",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("Log thread number.")
  private Integer threadNumber;

  /**
   * Holds GROUP#. Like the other Integer fields it is filled from getInt, so a NULL column arrives
   * as 0, never null.
   */
  @TextProperty(
      labelKey = "SRC_LOGS_GROUP_NUM",
      section = TextReportSectionName.REDO_STD_LOGS,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_LOGS_GROUP_NUM",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("Log group number.")
  private Integer groupNumber;

  @TextProperty(
      labelKey = "SRC_LOGS_SEQ_NUM",
      section = TextReportSectionName.REDO_STD_LOGS,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_LOGS_SEQ_NUM",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("Log sequence number.")
  private Integer sequenceNumber;

  /**
   * Holds the MBYTES column, which the query has already converted from bytes to megabytes with
   * variable rounding.
   */
  @TextProperty(
      labelKey = "SRC_LOGS_BYTES",
      section = TextReportSectionName.REDO_STD_LOGS,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_LOGS_BYTES",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("Size of the log (in MB).")
  private Double logSizeInMB;

  /**
   * Raw ARCHIVED text; getString leaves it null when the column is NULL, and the same holds for
   * status.
   */
  @TextProperty(
      labelKey = "SRC_LOGS_ARCHIVED",
      section = TextReportSectionName.REDO_STD_LOGS,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_LOGS_ARCHIVED",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("Identifies whether the log is archived.")
  private String archived;

  @TextProperty(
      labelKey = "SRC_LOGS_STATUS",
      section = TextReportSectionName.REDO_STD_LOGS,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_LOGS_STATUS",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("Identified the status of the log.")
  private String status;

  /**
   * Returns one StandByLogs per row, sorted by thread and then by group. A database with no
   * standby logs gives an empty list, not an error.
   */
  public static List<StandByLogs> getStandByLogs(ExecutionContext exeCtx) throws CommonException {
    // Initialize result
    List<StandByLogs> standByLogs = new ArrayList<>();

    long startTime = System.currentTimeMillis();

    // These start as null so the finally call still works if a step throws before they are
    // assigned.
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // The query to get the standBy Logs data
    String sbLogsQuery = "SELECT   THREAD#,   GROUP#,   SEQUENCE#,   CASE     WHEN  ROUND(BYTES / 1024 / 1024, 1) > 0 THEN ROUND(BYTES / 1024 / 1024, 1)     WHEN  ROUND(BYTES / 1024 / 1024, 2) > 0 THEN ROUND(BYTES / 1024 / 1024, 2)     WHEN  ROUND(BYTES / 1024 / 1024, 3) > 0 THEN ROUND(BYTES / 1024 / 1024, 3)     ELSE ROUND(BYTES / 1024 / 1024, 4)   END AS MBYTES,   ARCHIVED,   STATUS FROM V$STANDBY_LOG ORDER BY THREAD#, GROUP#";

    // The CASE uses the fewest decimal places, up to four, that give a nonzero size. For example,
    // 5242 bytes is 0.0049992 MB, which is 0.0 at one and two places, so the third branch returns
    // 0.005, while 52428800 bytes returns 50.0 from the first branch.
    log.fine("Fetching stand by log details with query: " + sbLogsQuery);
    try {
      // Get a connection to the database
      conn = exeCtx.getConnection();

      // Prepare the statement
      stmt = SqlUtils.createPreparedStatement(conn, sbLogsQuery);

      // Execute the query
      rs = stmt.executeQuery();

      // Each column is read by name and set by name on the builder, so this path does not depend
      // on field order, unlike the positional constructor.
      while (rs.next()) {
        standByLogs.add(StandByLogs.builder()
                                            .threadNumber(rs.getInt("THREAD#"))
                                            .groupNumber(rs.getInt("GROUP#"))
                                            .sequenceNumber(rs.getInt("SEQUENCE#"))
                                            .logSizeInMB(rs.getDouble("MBYTES"))
                                            .archived(rs.getString("ARCHIVED"))
                                            .status(rs.getString("STATUS"))
                                         .build());
      }

      // This is reached only after all rows have been read.
      log.info("Elapsed time for query: "
          + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
    } catch (SQLException e) {
      // Any JDBC failure, including one in the middle of the loop, discards the partial list and
      // surfaces as STDBLOGS100.
      throw new STDBLOGS100(e);
    } finally {
      // This runs on both success and failure, passing the result set, the statement and the
      // connection in that order.
      exeCtx.closeIfNotNull(rs, stmt, conn);
    }

    return standByLogs;
  }

  public static StandByLogs createEmptyStandByLogsInstance() {
    // The positional arguments follow field declaration order: thread, group and sequence are 0,
    // size is 0.0, and archived and status are empty strings rather than null.
    return new StandByLogs(0, 0, 0, 0.0, "", "");
  }
}
