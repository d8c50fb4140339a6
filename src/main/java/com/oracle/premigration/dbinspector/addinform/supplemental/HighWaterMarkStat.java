/*
 * Reads the high water mark statistics of the connected database into a list of records whose
 * fields carry label annotations for the text, HTML and JSON reports. getHighWaterMarkData runs
 * one fixed query, turns each row into a record through the private constructor, and hands its
 * JDBC objects to the execution context for closing before it returns or throws.
 * createEmptyHighWaterMarkStat supplies a record whose five fields are all null, for reports that
 * need a placeholder.
 */
package com.oracle.premigration.dbinspector.addinform.supplemental;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.HGWMST100;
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

import lombok.Builder;
import lombok.Getter;

/**
 * Gather information about high water mark statistics
 * <p>
 */
@Getter
public class HighWaterMarkStat {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(HighWaterMarkStat.class.getName());
    /**
     * Each field uses the same label key in its text and HTML annotations, placing it in the
     * HIGH_WATER text section and the supplemental HTML section, while the JSON annotation gives
     * its description.
     */
    @TextProperty(labelKey = "SRC_HWM_DBID", section = TextReportSectionName.HIGH_WATER, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_HWM_DBID", section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The DBID")
    private Long dbid;
    @TextProperty(labelKey = "SRC_HWM_NAME", section = TextReportSectionName.HIGH_WATER, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_HWM_NAME", section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The name of the high water mark statistic")
    private String name;
    @TextProperty(labelKey = "SRC_HWM_VERSION", section = TextReportSectionName.HIGH_WATER, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_HWM_VERSION", section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The version for the high water mark statistic")
    private String version;
    @TextProperty(labelKey = "SRC_HWM_VALUE", section = TextReportSectionName.HIGH_WATER, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_HWM_VALUE", section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The high water value of the high water mark statistic")
    private Double highWaterValue;
    @TextProperty(labelKey = "SRC_HWM_LAST_VALUE", section = TextReportSectionName.HIGH_WATER, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_HWM_LAST_VALUE", section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The last value of the high water mark statistic")
    private Double lastValue;

    /**
     * Gather High Water Mark Data from the source database, populates a list of {@link HighWaterMarkStat} objects.
     *
     * @param exeCtx the Premigration API Execution Context
     * @return the list of high water mark data
     * @throws CommonException when an error occurs;
     */
    public static List<HighWaterMarkStat> getHighWaterMarkData(final ExecutionContext exeCtx) throws CommonException {
        // Starts empty, so a query that returns no rows yields an empty list rather than null.
        List<HighWaterMarkStat> highWaterMarkData = new ArrayList<>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The subquery keeps only rows whose DBID appears in V$DATABASE, and ORDER BY 1, 2 sorts
        // by DBID and then by statistic name; the text has no bind parameters.
        final String highWaterMarkDataQuery = "SELECT h.DBID, h.NAME, h.VERSION, h.HIGHWATER, h.LAST_VALUE " +
                " FROM SYS.DBA_HIGH_WATER_MARK_STATISTICS h " +
                "WHERE h.DBID IN (SELECT d.DBID FROM V$DATABASE d) " +
                "ORDER BY 1, 2";
        log.fine("Fetching HWM data with query: " + highWaterMarkDataQuery);
        // Timing starts before the connection is obtained, so the logged interval covers
        // connection, preparation and fetching.
        long startTime = System.currentTimeMillis();
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, highWaterMarkDataQuery);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // getLong and getDouble return 0 for SQL NULL, so a missing DBID, HIGHWATER or
                // LAST_VALUE is stored as 0 or 0.0 rather than null; for example a statistic with
                // no recorded last value gets lastValue 0.0. Only NAME and VERSION, read with
                // getString, keep NULL as null.
                Long dbID = rs.getLong("DBID");
                String name = rs.getString("NAME");
                String version = rs.getString("VERSION");
                Double highwater = rs.getDouble("HIGHWATER");
                Double lastValue = rs.getDouble("LAST_VALUE");
                HighWaterMarkStat hwmData = new HighWaterMarkStat(dbID, name, version, highwater, lastValue);
                highWaterMarkData.add(hwmData);
            }
            // Sits inside the try, so the elapsed time is logged only when every row was read
            // without an SQLException.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            // Only SQLException is wrapped in HGWMST100, with the original as its cause; any other
            // exception leaves the method as it is.
            throw new HGWMST100(e);
        } finally {
            // Runs after success and failure alike, passing the result set before the statement
            // and the connection so each goes before the object that produced it.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        // Not reached when the query fails, because the exception leaves the method once the
        // finally block has run.
        log.fine("Count of HWM stats: " + highWaterMarkData.size());
        return highWaterMarkData;
    }

    /**
     * Create a HighWaterMarkStat instance with null elements; used for reporting.
     *
     * @return an empty HighWaterMarkStat instance
     */
    public static HighWaterMarkStat createEmptyHighWaterMarkStat() {
        // No builder setters are called, so every field stays null, including the numeric ones,
        // which records built from query rows never leave null.
        return HighWaterMarkStat.builder().build();
    }

    /**
     * Constructor
     *
     * @param dbid       the DB ID
     * @param name       the name of the hwm statistic
     * @param version    the version of the hwm statistic
     * @param highWaterValue the high water value for the hwm statistic
     * @param lastValue  the last value for the hwm statistic
     */
    @Builder
    private HighWaterMarkStat(final Long dbid, final String name, final String version, final Double highWaterValue, final Double lastValue) {
        // Being private, this constructor is reached only through the generated builder or from
        // inside the class; values are stored as given, without checks.
        this.dbid = dbid;
        this.name = name;
        this.version = version;
        this.highWaterValue = highWaterValue;
        this.lastValue = lastValue;
    }

}
