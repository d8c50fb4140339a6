/*
 * Reads the 'redo size' statistic for each database instance and turns each row into a RedoSize
 * holding the instance id, the size in megabytes and the instance startup time. getRedoSizeData
 * runs one query on a connection from the ExecutionContext, builds objects through the private
 * all-args constructor and closes the JDBC resources in its finally block. SQL failures are
 * rethrown as RDSZ100. The field annotations place each value in the text, HTML and JSON report
 * sections.
 */
package com.oracle.premigration.dbinspector.addinform.redo;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.RDSZ100;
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
 * The class represents the Redo Size information
 *
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RedoSize {

  private static final PremigrationLogger log = PremigrationLogger.getLogger(RedoSize.class.getName());

  /**
   * The instance identifier associated with the redo size
   */
  @TextProperty(
      labelKey = "SRC_REDO_SIZE_INSTANCE_ID",
      section = TextReportSectionName.REDO_SIZE,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_REDO_SIZE_INSTANCE_ID",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("The instance identifier associated with the redo")
  private int instanceId;

  /**
   * Redo size in MB
   */
  @TextProperty(
      labelKey = "SRC_REDO_SIZE_SIZE_IN_MB",
      section = TextReportSectionName.REDO_SIZE,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_REDO_SIZE_SIZE_IN_MB",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("Redo size in MB")
  private Double redoSizeInMB;

  /**
   * Instance open time
   */
  @TextProperty(
      labelKey = "SRC_REDO_SIZE_OPEN_TIME",
      section = TextReportSectionName.REDO_SIZE,
      serializationClass = TextReportLabeledValue.class,
      valueHint = TextValueHint.NATURAL_LANGUAGE)
  @HtmlProperty(
      labelKey = "SRC_REDO_SIZE_OPEN_TIME",
      section = HtmlReportSectionName.SRC_REDO_INFORMATION,
      isClassInfo = false)
  @CpatJsonPropertyDescription("The date-time the database was opened in ISO_DATE_TIME format. For example: 2023-12-15T08:43:41Z")
  private Date instanceOpenTime;

  /**
   * Returns one RedoSize per query row in ascending instance id order. If no row matches, the list
   * is empty. Callers get plain objects, because the connection is handed to closeIfNotNull before
   * this method returns.
   */
  public static List<RedoSize> getRedoSizeData(ExecutionContext exeCtx) throws CommonException {
    // Initialize result
    List<RedoSize> redoSizeData = new ArrayList<>();

    long startTime = System.currentTimeMillis();

    // These start as null outside the try so the finally block can pass all three to
    // closeIfNotNull even when an earlier step throws before they are assigned.
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    // The query to get the redo size data
    String redoSizeQuery = "SELECT   A.INST_ID AS INST_ID,   CASE     WHEN ROUND(A.VALUE / 1024 / 1024, 1) > 0 THEN ROUND(A.VALUE / 1024 / 1024, 1)     WHEN ROUND(A.VALUE / 1024 / 1024, 2) > 0 THEN ROUND(A.VALUE / 1024 / 1024, 2)     WHEN ROUND(A.VALUE / 1024 / 1024, 3) > 0 THEN ROUND(A.VALUE / 1024 / 1024, 3)     ELSE ROUND(A.VALUE / 1024 / 1024, 4)   END AS REDO_SIZE_IN_MB,   B.STARTUP_TIME AS STARTUP_TIME FROM GV$SYSSTAT A,   GV$INSTANCE B  WHERE A.INST_ID=B.INST_ID   AND A.NAME = 'redo size'   ORDER BY 1";

    // The CASE keeps the coarsest rounding, from one to four places, that still shows a nonzero
    // value. For example, 52428 bytes is 0.0499992 MB, which rounds to 0.0 at one place, so the
    // second branch returns 0.05.
    log.fine("Fetching Redo size data with query: " + redoSizeQuery);
    try {
      // Get a connection to the database
      conn = exeCtx.getConnection();

      // Prepare the statement
      stmt = SqlUtils.createPreparedStatement(conn, redoSizeQuery);

      // Execute the query
      rs = stmt.executeQuery();

      while (rs.next()) {
        int instanceId = rs.getInt("INST_ID");
        double redoSizeInMB = rs.getDouble("REDO_SIZE_IN_MB");
        // getTimestamp returns a java.sql.Timestamp, a subclass of java.util.Date, so it fits
        // instanceOpenTime directly; it is null for a NULL column.
        java.util.Date startupTime = rs.getTimestamp("STARTUP_TIME");

        // Lombok orders the constructor parameters by field declaration: instanceId, redoSizeInMB,
        // instanceOpenTime.
        RedoSize redoSize = new RedoSize(instanceId, redoSizeInMB, startupTime);
        redoSizeData.add(redoSize);     
      }

      // This is logged only after every row is read; a failure jumps to the catch and reports no
      // time.
      log.info("Elapsed time for query: "
          + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
    } catch (SQLException e) {
      // The JDBC exception is passed to RDSZ100, so callers handle the project's own exception
      // type.
      throw new RDSZ100(e);
    } finally {
      exeCtx.closeIfNotNull(rs, stmt, conn);
    }

    return redoSizeData;
  }

  public static RedoSize createEmptyRedoSizeInstance() {
    // A zeroed entry with instance 0 and 0.0 MB, whose open time is the current time rather than
    // null.
    return new RedoSize(0, 0.0, new java.util.Date());
  }
}
