/*
 * Reads the source database's block size and the space used by its data, temp, redo log and
 * control files with one query, and holds the results as an immutable value. The static
 * getDatabaseSizeDetails takes a connection from the execution context and runs the query. It maps
 * the single result row through a private builder, then hands the result set, statement and
 * connection back to the context to close, whether the call succeeds or fails. Each size field
 * carries text, HTML and JSON annotations that give it a label key and place it in the source
 * database details section.
 */
package com.oracle.premigration.dbinspector.addinform.dbsize;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.DBSIZDT100;
import com.oracle.premigration.helpers.SqlUtils;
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

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Value;

@Value
public class DatabaseSizeDetails {

    /**
     * The builder methods are private, so code outside this class gets instances from
     * getDatabaseSizeDetails or from this package-private constructor, which stores its arguments
     * without any range check.
     */
    @Builder(access = AccessLevel.PRIVATE)
    DatabaseSizeDetails(long dbBlockSizeKB, double dbTotalSizeGB, double dbDataSizeGB, double dbTempSizeGB, double dbLogSizeGB, double dbControlSizeGB) {
        this.dbBlockSizeKB = dbBlockSizeKB;
        this.dbTotalSizeGB = dbTotalSizeGB;
        this.dbDataSizeGB = dbDataSizeGB;
        this.dbTempSizeGB = dbTempSizeGB;
        this.dbLogSizeGB = dbLogSizeGB;
        this.dbControlSizeGB = dbControlSizeGB;
    }

    /**
     * Used only to log the query text at fine level before it runs.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(DatabaseSizeDetails.class.getName());
    /**
     * Read with getLong from the query's block-size column, which is the parameter value divided
     * by 1024.
     */
    @TextProperty(
            labelKey = "SRC_DB_SIZE_0_BLOCK_SIZE_KB_LABEL",
            section = TextReportSectionName.SRC_DATABASE_DETAILS,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.METADATA)
    @HtmlProperty(
            labelKey = "SRC_DB_SIZE_0_BLOCK_SIZE_KB_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false)
    @CpatJsonPropertyDescription("The source database block size in KB")
    private final long dbBlockSizeKB;
    /**
     * Rounded after the four raw byte counts are added, so it can differ from the sum of the
     * rounded parts: four parts of 0.0004 GB each show as 0.000, but the total 0.0016 shows as
     * 0.002.
     */
    @TextProperty(
            labelKey = "SRC_DB_SIZE_1_TOTAL_SIZE_GB_LABEL",
            section = TextReportSectionName.SRC_DATABASE_DETAILS,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.METADATA)
    @HtmlProperty(
            labelKey = "SRC_DB_SIZE_1_TOTAL_SIZE_GB_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Combined amount of DATA, TEMP, LOG, and CONTROL file usage in GB")
    private final double dbTotalSizeGB;
    /**
     * Covers every file listed in V$DATAFILE, rounded to three decimals.
     */
    @TextProperty(
            labelKey = "SRC_DB_SIZE_2_DATA_SIZE_GB_LABEL",
            section = TextReportSectionName.SRC_DATABASE_DETAILS,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.METADATA)
    @HtmlProperty(
            labelKey = "SRC_DB_SIZE_2_DATA_SIZE_GB_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false)
    @CpatJsonPropertyDescription("The amount of DATA file usage in GB")
    private final double dbDataSizeGB;
    /**
     * A value of 0 here cannot tell apart a database with no tempfiles from tempfiles that total
     * under 0.0005 GB, because both come back as zero.
     */
    @TextProperty(
            labelKey = "SRC_DB_SIZE_3_TEMP_SIZE_GB_LABEL",
            section = TextReportSectionName.SRC_DATABASE_DETAILS,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.METADATA)
    @HtmlProperty(
            labelKey = "SRC_DB_SIZE_3_TEMP_SIZE_GB_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false)
    @CpatJsonPropertyDescription("The amount of TEMP file usage in GB")
    private final double dbTempSizeGB;
    /**
     * Every log group is counted as if it had as many members as the group with the most members.
     */
    @TextProperty(
            labelKey = "SRC_DB_SIZE_4_LOG_SIZE_GB_LABEL",
            section = TextReportSectionName.SRC_DATABASE_DETAILS,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.METADATA)
    @HtmlProperty(
            labelKey = "SRC_DB_SIZE_4_LOG_SIZE_GB_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false)
    @CpatJsonPropertyDescription("The amount of LOG file usage in GB")
    private final double dbLogSizeGB;
    /**
     * Each control file copy listed in V$CONTROLFILE adds its block size times its size in blocks.
     */
    @TextProperty(
            labelKey = "SRC_DB_SIZE_5_CONTROL_SIZE_GB_LABEL",
            section = TextReportSectionName.SRC_DATABASE_DETAILS,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.METADATA)
    @HtmlProperty(
            labelKey = "SRC_DB_SIZE_5_CONTROL_SIZE_GB_LABEL",
            section = HtmlReportSectionName.SRC_DATABASE_DETAILS,
            isClassInfo = false)
    @CpatJsonPropertyDescription("The amount of CONTROL file usage in GB")
    private final double dbControlSizeGB;

    /**
     * Returns null instead of throwing when the query yields no row. Only SQLException is wrapped
     * in DBSIZDT100; any other exception passes through unchanged.
     */
    public static DatabaseSizeDetails getDatabaseSizeDetails(ExecutionContext exeCtx) throws CommonException
    {
        // Every CTE is an aggregate or a single-parameter lookup, so the cross join gives one row.
        // SUM over no files (for example no tempfiles) gives NULL, which NVL reports as '0'.
        // The total counts a NULL part as 0.
        // LOG multiplies the summed group sizes by the largest member count: 3 groups of 512 MB
        // with 2 members each gives 1536 MB * 2 = 3 GB. Sizes are bytes / 2^30 rounded to three
        // decimals, so 1610612736 bytes becomes '1.500'. The block size is divided by 1024, so
        // 8192 becomes 8.
        String dbSizeQuery =
                "WITH " +
                        " DB_BLOCK AS (SELECT VALUE BYTES FROM V$SYSTEM_PARAMETER2 WHERE NAME = 'db_block_size'), " +
                        " DATA AS (SELECT SUM(BYTES) BYTES FROM V$DATAFILE), " +
                        " TEMP AS (SELECT SUM(BYTES) BYTES FROM V$TEMPFILE), " +
                        " LOG AS (SELECT SUM(BYTES) * MAX(MEMBERS) BYTES FROM V$LOG), " +
                        " CONTROL AS (SELECT SUM(BLOCK_SIZE * FILE_SIZE_BLKS) BYTES FROM V$CONTROLFILE) " +
                        "SELECT DB_BLOCK.BYTES / POWER(2,10) AS DB_BLOCK_SIZE_KB, " +
                        "        NVL(TRIM(TO_CHAR(ROUND((NVL(DATA.BYTES, 0) + NVL(TEMP.BYTES, 0) + NVL(LOG.BYTES, 0) + NVL(CONTROL.BYTES, 0)) / POWER(2,30), 3), 'FM999999990.000')), '0') AS DB_TOTAL_SIZE_GB," +
                        "        NVL(TRIM(TO_CHAR(ROUND((DATA.BYTES) / POWER(2,30), 3), 'FM999999990.000')), '0') AS DB_DATA_SIZE_GB," +
                        "        NVL(TRIM(TO_CHAR(ROUND((TEMP.BYTES) / POWER(2,30), 3), 'FM999999990.000')), '0') AS DB_TEMP_SIZE_GB," +
                        "        NVL(TRIM(TO_CHAR(ROUND((LOG.BYTES) / POWER(2,30), 3), 'FM999999990.000')), '0') AS DB_LOG_SIZE_GB," +
                        "        NVL(TRIM(TO_CHAR(ROUND((CONTROL.BYTES) / POWER(2,30), 3), 'FM999999990.000')), '0') AS DB_CONTROL_SIZE_GB " +
                        "FROM DB_BLOCK, DATA, TEMP, LOG, CONTROL";

        // Declared outside the try so that the finally block can reach them; any that were not
        // opened before a failure are still null when passed to closeIfNotNull.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // The full query text goes to the log, which helps when comparing the logged query
            // with a failing run.
            log.fine("Fetching database size details with query: " + dbSizeQuery);
            conn = exeCtx.getConnection();
            // The query has no placeholders, so nothing is bound before it executes.
            stmt = SqlUtils.createPreparedStatement(conn, dbSizeQuery);
            rs = stmt.executeQuery();

            // The aggregate CTEs always give one row, so no row comes back only when DB_BLOCK
            // finds no db_block_size parameter, and the cross join is then empty.
            if (!rs.next()) {
                return null;
            }

            DatabaseSizeDetails.DatabaseSizeDetailsBuilder dbSizeDetailsBuilder = builder();
            // The column names must match the aliases in the query. The size columns are formatted
            // strings such as '1.500', which getDouble converts to numbers.
            dbSizeDetailsBuilder
                    .dbBlockSizeKB(rs.getLong("DB_BLOCK_SIZE_KB"))
                    .dbTotalSizeGB(rs.getDouble("DB_TOTAL_SIZE_GB"))
                    .dbDataSizeGB(rs.getDouble("DB_DATA_SIZE_GB"))
                    .dbTempSizeGB(rs.getDouble("DB_TEMP_SIZE_GB"))
                    .dbLogSizeGB(rs.getDouble("DB_LOG_SIZE_GB"))
                    .dbControlSizeGB(rs.getDouble("DB_CONTROL_SIZE_GB"));
            return dbSizeDetailsBuilder.build();
        } catch (SQLException e) {
            // The finally block still closes the resources before this exception reaches the
            // caller.
            throw new DBSIZDT100(e);
        } finally {
            // Closes in the reverse order of opening: result set, then statement, then connection.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
    }
}
