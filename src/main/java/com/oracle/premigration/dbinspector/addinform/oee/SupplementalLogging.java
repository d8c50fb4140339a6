/*
 * Reads the five supplemental-logging flags from V$DATABASE through the ExecutionContext's
 * connection and packs them into one immutable object, whose field annotations feed the HTML
 * database-details section and the JSON report. The static fetch method runs the query and copies
 * only the first returned row. It returns null when the view yields no row, so callers must handle
 * a null result. Instances are built only through the Lombok builder, since the all-arguments
 * constructor is private. SQL failures are rethrown as SUPPLLOG100, and the result set, statement
 * and connection are passed back to the context on every exit path.
 */
package com.oracle.premigration.dbinspector.addinform.oee;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.SUPPLLOG100;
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

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SupplementalLogging {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(SupplementalLogging.class.getName());

    /**
     * Each field holds the column text exactly as V$DATABASE returns it, with no conversion to a
     * boolean, so the report shows the database's own flag values. Unlike the NLS parameter
     * fields, these carry only HTML and JSON annotations and no text-report annotation.
     */
    @HtmlProperty(
            labelKey = "SRC_DB_LOGGING_MIN_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false
    )
    @CpatJsonPropertyDescription("Minimum supplemental logging data.")
    private String supplementalLogDataMin;      //SUPPLEMENTAL_LOG_DATA_MIN

    @HtmlProperty(
            labelKey = "SRC_DB_LOGGING_PK_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false
    )
    @CpatJsonPropertyDescription("Primary key supplemental logging data.")
    private String supplementalLogDataPK;       //SUPPLEMENTAL_LOG_DATA_PK

    @HtmlProperty(
            labelKey = "SRC_DB_LOGGING_UK_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false
    )
    @CpatJsonPropertyDescription("Unique index supplemental logging data.")
    private String supplementalLogDataUI;       //SUPPLEMENTAL_LOG_DATA_UI

    @HtmlProperty(
            labelKey = "SRC_DB_LOGGING_FK_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false
    )
    @CpatJsonPropertyDescription("Foreign key supplemental logging data.")
    private String supplementalLogDataFK;       //SUPPLEMENTAL_LOG_DATA_FK

    @HtmlProperty(
            labelKey = "SRC_DB_LOGGING_ALL_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false
    )
    @CpatJsonPropertyDescription("All supplemental logging data.")
    private String supplementalLogDataAll;      //SUPPLEMENTAL_LOG_DATA_ALL

    /**
     * Runs a single query and returns either one populated object or null. The string column names
     * passed to getString must match the SELECT list above.
     */
    public static SupplementalLogging getSupplementalLoggingSettings(ExecutionContext exeCtx) throws CommonException {

        String query =
                "SELECT " +
                        "SUPPLEMENTAL_LOG_DATA_MIN, " +
                        "SUPPLEMENTAL_LOG_DATA_PK, " +
                        "SUPPLEMENTAL_LOG_DATA_UI, " +
                        "SUPPLEMENTAL_LOG_DATA_FK, " +
                        "SUPPLEMENTAL_LOG_DATA_ALL " +
                        "FROM " +
                        "V$DATABASE";

        log.fine("Fetching Supplemental Logging data with query: " + query);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays null unless the query returns a row, and in that case this null is what the method
        // returns.
        SupplementalLogging supplementalLogging = null;
        long startTime = System.currentTimeMillis();

        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, query);
            rs = stmt.executeQuery();

            // The if reads at most one row. V$DATABASE holds a single row, and any further rows
            // would be ignored.
            if (rs.next()) {
                supplementalLogging = SupplementalLogging.builder()
                        .supplementalLogDataMin(rs.getString("SUPPLEMENTAL_LOG_DATA_MIN"))
                        .supplementalLogDataPK(rs.getString("SUPPLEMENTAL_LOG_DATA_PK"))
                        .supplementalLogDataUI(rs.getString("SUPPLEMENTAL_LOG_DATA_UI"))
                        .supplementalLogDataFK(rs.getString("SUPPLEMENTAL_LOG_DATA_FK"))
                        .supplementalLogDataAll(rs.getString("SUPPLEMENTAL_LOG_DATA_ALL"))
                        .build();
            }

            // Logged only when no exception occurred. The interval covers connection acquisition
            // as well as the query itself, because the start time was taken before the try.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            throw new SUPPLLOG100(e);
        } finally {
            // Runs on success and after the SQLException is wrapped. Handles that were never
            // opened are still null here. They are passed in the reverse of the order in which
            // they were opened.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }

        return supplementalLogging;
    }
}
