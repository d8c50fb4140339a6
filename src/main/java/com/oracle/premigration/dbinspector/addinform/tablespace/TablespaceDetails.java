/*
 * Collects one record per tablespace from the DBA_TABLESPACES dictionary view, each with a
 * computed current size in gigabytes, for the pre-migration reports. getTablespaceDetails borrows
 * a connection from the ExecutionContext and runs a single query. It maps each row by column name
 * into the Lombok builder and hands the result set, statement and connection back to the context
 * for closing, whether or not the query succeeds. The report annotations on each field choose
 * which sections show it: all fields carry HTML and JSON metadata, but only four carry a
 * text-report label.
 */
package com.oracle.premigration.dbinspector.addinform.tablespace;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.TBLDET100;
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
 * Represents detailed information about a database tablespace.
 *
 * <p>This class captures various attributes of a tablespace such as its block size,
 * status, content type, logging mode, and storage management properties.</p>
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class TablespaceDetails {

    /**
     * Used only for the FINE-level query text and the INFO-level elapsed time of the query.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(TablespaceDetails.class.getName());

    /**
     * One of the four fields, with blockSize, status and allocationType, that also appear in the
     * plain-text tablespace section.
     */
    @TextProperty(labelKey = "SRC_DB_TBS_TABLESPACE_NAME", section = TextReportSectionName.TABLESPACE_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_TBS_TABLESPACE_NAME", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The name of the tablespace.")
    private String tablespaceName;

    /**
     * Filled through ResultSet.getDouble, so a SQL NULL arrives as 0.0 rather than null.
     */
    @TextProperty(labelKey = "SRC_DB_TBS_BLOCK_SIZE", section = TextReportSectionName.TABLESPACE_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_TBS_BLOCK_SIZE", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The block size for the tablespace.")
    private Double blockSize;

    /**
     * Shown in the HTML section only; a NULL MAX_SIZE becomes 0.0 through getDouble.
     */
    @HtmlProperty(labelKey = "SRC_DB_TBS_MAX_SIZE", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The maximum size for the segments in the tablespace.")
    private Double maxSize;

    @TextProperty(labelKey = "SRC_DB_TBS_STATUS", section = TextReportSectionName.TABLESPACE_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_TBS_STATUS", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The status of the tablespace.")
    private String status;

    @HtmlProperty(labelKey = "SRC_DB_TBS_CONTENTS", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The type of tablespace (the type of content it holds).")
    private String contents;

    @HtmlProperty(labelKey = "SRC_DB_TBS_LOGGING", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Whether logging is enabled for this tablespace.")
    private String logging;

    @HtmlProperty(labelKey = "SRC_DB_TBS_FORCE_LOGGING", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Whether force logging mode is enabled for this tablespace.")
    private String forceLogging;

    @HtmlProperty(labelKey = "SRC_DB_TBS_EXTENT_MANAGEMENT", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates how the extents in the tablespace are managed.")
    private String extentManagement;

    @TextProperty(labelKey = "SRC_DB_TBS_ALLOCATION_TYPE", section = TextReportSectionName.TABLESPACE_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_TBS_ALLOCATION_TYPE", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Type of extent allocation in effect for the tablespace.")
    private String allocationType;

    @HtmlProperty(labelKey = "SRC_DB_TBS_SEGMENT_MANAGEMENT", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates how the free and used segment space in the tablespace is managed.")
    private String segmentSpaceManagement;

    @HtmlProperty(labelKey = "SRC_DB_TBS_BIGFILE", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the tablespace is a bigfile tablespace.")
    private String bigfile;

    @HtmlProperty(labelKey = "SRC_DB_TBS_ENCRYPTED", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the tablespace is encrypted.")
    private String encrypted;

    /**
     * The query's NVL means this is never null from the database: a missing value is reported as
     * the literal NO COMPRESSION.
     */
    @HtmlProperty(labelKey = "SRC_DB_TBS_COMPRESS_FOR", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Default compression type for the tablespace.")
    private String compressFor;

    /**
     * Rounded to one decimal by the query: for example, 1610612736 bytes divided by 1024 three
     * times gives exactly 1.5. When the correlated subquery finds no matching row it yields NULL,
     * which getDouble turns into 0.0.
     */
    @HtmlProperty(labelKey = "SRC_DB_TBS_CURRENT_SIZE", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The size of the tablespace that has been used (GB).")
    private Double currentSizeGB;

    /**
     * Returns the tablespaces in TABLESPACE_NAME order, one entry per row of the view, or an empty
     * list when the query returns no rows. The caller's connection must be usable when this is
     * called.
     */
    public static List<TablespaceDetails> getTablespaceDetails(ExecutionContext exeCtx) throws CommonException {
        List<TablespaceDetails> tablespaceDetailsList = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        
        // Declared outside the try so the finally block can release whichever of the three was
        // actually opened, including when an earlier step failed.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // The size column is chosen per row by CONTENTS. TEMPORARY tablespaces take
        // ALLOCATED_SPACE from DBA_TEMP_FREE_SPACE, while every other tablespace sums the bytes of
        // its files in DBA_DATA_FILES. Both subqueries are correlated on tbs.TABLESPACE_NAME.
        String tablespaceQuery = "SELECT " +
            "  TABLESPACE_NAME, " +
            "  BLOCK_SIZE, " +
            "  MAX_SIZE, " +
            "  STATUS, " +
            "  CONTENTS, " +
            "  LOGGING, " +
            "  FORCE_LOGGING, " +
            "  EXTENT_MANAGEMENT, " +
            "  ALLOCATION_TYPE, " +
            "  SEGMENT_SPACE_MANAGEMENT, " +
            "  BIGFILE, " +
            "  ENCRYPTED, " +
            "  NVL(COMPRESS_FOR, 'NO COMPRESSION') AS COMPRESS_FOR, " +
            "  CASE " +
            "    WHEN tbs.CONTENTS = 'TEMPORARY' THEN ( " +
            "      SELECT ROUND(ALLOCATED_SPACE / 1024 / 1024 / 1024, 1) " +
            "      FROM DBA_TEMP_FREE_SPACE " +
            "      WHERE TABLESPACE_NAME = tbs.TABLESPACE_NAME " +
            "    ) " +
            "    ELSE ( " +
            "      SELECT SIZE_GB " +
            "      FROM ( " +
            "        SELECT TABLESPACE_NAME, ROUND(SUM( bytes) / 1024 / 1024 / 1024, 1) AS SIZE_GB " +
            "        FROM DBA_DATA_FILES " +
            "        GROUP BY TABLESPACE_NAME " +
            "      ) " +
            "      WHERE TABLESPACE_NAME = tbs.TABLESPACE_NAME " +
            "    ) " +
            "  END AS CURRENT_SIZE_GB " +
            "FROM DBA_TABLESPACES tbs " +
            "ORDER BY TABLESPACE_NAME";
        
        // Logs the full SQL at FINE level so the exact statement can be rerun by hand when
        // diagnosing results.
        log.fine("Fetching tablespace information with query: " + tablespaceQuery);
        
        try {
            // The connection belongs to the execution context and is passed back to
            // exeCtx.closeIfNotNull in finally rather than being closed here directly.
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, tablespaceQuery);
            rs = stmt.executeQuery();
            
            // Process query results
            while (rs.next()) {
                // Columns are read by name, so the aliases COMPRESS_FOR and CURRENT_SIZE_GB must
                // match the AS names in the query. A mismatch raises SQLException, which surfaces
                // as TBLDET100.
                tablespaceDetailsList.add(TablespaceDetails.builder()
                    .tablespaceName(rs.getString("TABLESPACE_NAME"))
                    .blockSize(rs.getDouble("BLOCK_SIZE"))
                    .maxSize(rs.getDouble("MAX_SIZE"))
                    .status(rs.getString("STATUS"))
                    .contents(rs.getString("CONTENTS"))
                    .logging(rs.getString("LOGGING"))
                    .forceLogging(rs.getString("FORCE_LOGGING"))
                    .extentManagement(rs.getString("EXTENT_MANAGEMENT"))
                    .allocationType(rs.getString("ALLOCATION_TYPE"))
                    .segmentSpaceManagement(rs.getString("SEGMENT_SPACE_MANAGEMENT"))
                    .bigfile(rs.getString("BIGFILE"))
                    .encrypted(rs.getString("ENCRYPTED"))
                    .compressFor(rs.getString("COMPRESS_FOR"))
                    .currentSizeGB(rs.getDouble("CURRENT_SIZE_GB"))
                    .build());
            }
            
            // Measured after the loop, so the interval covers fetching and mapping every row, not
            // only statement execution. It is logged only when no SQLException occurred.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            // Any SQLException from connecting, preparing, executing or reading is wrapped, and
            // rows already built are discarded with the local list.
            throw new TBLDET100(e);
        } finally {
            // Runs on both success and failure, passing the result set, statement and connection
            // in that order.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        
        // The builders copied plain values out of each row, so the returned objects do not depend
        // on the result set that was just closed.
        return tablespaceDetailsList;
    }
}
