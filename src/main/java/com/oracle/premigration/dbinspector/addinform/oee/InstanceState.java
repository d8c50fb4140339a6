/*
 * Collects one InstanceState record per row of Oracle's GV$INSTANCE view for the
 * instance-information report sections. getInstanceState first asks the ExecutionContext whether a
 * VERSION_FULL column exists and builds the query text to match. It then runs the query over the
 * context's connection and maps each row through the Lombok builder, returning the records ordered
 * by instance number. The field annotations place each value in the text, HTML and JSON reports.
 * Statement, result set and connection go back to the context in a finally block, and SQL errors
 * are rethrown as INSTSTA100.
 */
package com.oracle.premigration.dbinspector.addinform.oee;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.INSTSTA100;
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
import lombok.Builder;
import lombok.Getter;

/**
 * Lombok supplies builder(), getters and a private all-argument constructor; no setters are
 * generated, so a record's values are fixed once build() runs.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class InstanceState {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(InstanceState.class.getName());

    /**
     * Declared as Long, yet getInstanceState fills it from getLong, which returns 0 rather than
     * null for a NULL column, so a record built there never holds null here.
     */
    @TextProperty(labelKey = "SRC_IS_INSTANCE_NUM", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_INSTANCE_NUM", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Unique identifier for the instance.")
    private Long instanceNumber;

    @TextProperty(labelKey = "SRC_IS_INSTANCE_NAME", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_INSTANCE_NAME", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Name of the instance.")
    private String instanceName;

    @TextProperty(labelKey = "SRC_IS_HOST_NAME", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_HOST_NAME", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Hostname where the instance is running.")
    private String hostName;

    @TextProperty(labelKey = "SRC_IS_VERSION", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_VERSION", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Version of the database software.")
    private String version;

    /**
     * Null whenever the ExecutionContext reports no VERSION_FULL column, because the query then
     * selects a NULL placeholder under that name.
     */
    @TextProperty(labelKey = "SRC_IS_VERSIONFULL", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_VERSIONFULL", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Full version string of the database software (available in Oracle 12c and later).")
    private String versionFull;

    /**
     * When set by getInstanceState, the object held here is a java.sql.Timestamp seen through its
     * Date supertype.
     */
    @TextProperty(labelKey = "SRC_IS_STARTUP_TIME", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_STARTUP_TIME", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The date-time the instance was started in ISO_DATE_TIME format. e.g. 2025-02-28T17:00:00Z")
    private Date startupTime;

    @TextProperty(labelKey = "SRC_IS_STATUS", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_STATUS", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Current status of the instance (e.g. 'OPEN', 'MOUNTED', etc.).")
    private String status;

    /**
     * Like instanceNumber, filled through getLong, so a NULL THREAD# arrives as 0 rather than
     * null.
     */
    @TextProperty(labelKey = "SRC_IS_THREAD_NUMBER", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_THREAD_NUMBER", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Thread number assigned to the instance.")
    private Long threadNumber;

    @TextProperty(labelKey = "SRC_IS_INSTANCE_ROLE", section = TextReportSectionName.INSTANCE_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_IS_INSTANCE_ROLE", section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Role of the instance (e.g. 'PRIMARY', 'STANDBY', etc.).")
    private String instanceRole;


    /**
     * Returns an empty list, not null, when the view yields no rows; the query is rebuilt on each
     * call, since its text depends on the context's version check.
     */
    public static List<InstanceState> getInstanceState(ExecutionContext exeCtx) throws CommonException {

        List<InstanceState> instanceStateList = new ArrayList<>();

        long startTime = System.currentTimeMillis();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // versions prior to 12c will not have the "VERSION_FULL" column so the query needs to be constructed differently
        // based on the current database's version.
        String versionFullColumn = exeCtx.hasVInstanceVersionFull() ? ", VERSION_FULL" : ", NULL AS VERSION_FULL";

        // With hasVInstanceVersionFull() false the text ends in "VERSION, NULL AS VERSION_FULL
        // FROM GV$INSTANCE  ORDER BY INSTANCE_NUMBER"; the aliased NULL keeps a column labelled
        // VERSION_FULL, so the same getString call in the loop works on every version. The doubled
        // spaces from the concatenation do not change the SQL.
        final String instanceStateQuery =  "SELECT INSTANCE_NUMBER, INSTANCE_NAME, HOST_NAME, STARTUP_TIME, STATUS, " +
                " THREAD#, INSTANCE_ROLE, VERSION" + versionFullColumn + " FROM GV$INSTANCE " +
                " ORDER BY INSTANCE_NUMBER";

        log.fine("Fetching Instance State with query: " + instanceStateQuery);

        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, instanceStateQuery);
            // Columns are read by label below, so their order in the SELECT need not match the
            // order of the reads.
            rs = stmt.executeQuery();

            // INSTANCE_NUMBER, INSTANCE_NAME, HOST_NAME, VERSION, VERSION_FULL, STARTUP_TIME, STATUS, THREAD#, INSTANCE_ROLE
            while (rs.next()) {

                // getLong returns 0 for a NULL INSTANCE_NUMBER, and the primitive result is boxed
                // into the Long.
                Long instanceNumber = rs.getLong("INSTANCE_NUMBER");
                String instanceName = rs.getString("INSTANCE_NAME");
                String hostName = rs.getString("HOST_NAME");
                String version = rs.getString("VERSION");
                // Always null on databases without the column, because the placeholder selected in
                // its place is NULL.
                String versionFull = rs.getString("VERSION_FULL");
                // getTimestamp keeps the time of day (getDate drops it); the java.sql.Timestamp is
                // stored as its java.util.Date supertype. A NULL STARTUP_TIME stays null, unlike
                // the numeric columns.
                Date startupTime = rs.getTimestamp("STARTUP_TIME");
                String status = rs.getString("STATUS");
                // The label includes the '#' sign exactly as the column is named in the view; a
                // NULL value becomes 0L.
                Long threadNumber = rs.getLong("THREAD#");
                String instanceRole = rs.getString("INSTANCE_ROLE");

                InstanceState instanceState = InstanceState.builder()
                        .instanceNumber(instanceNumber)
                        .instanceName(instanceName)
                        .hostName(hostName)
                        .version(version)
                        .versionFull(versionFull)
                        .startupTime(startupTime)
                        .status(status)
                        .threadNumber(threadNumber)
                        .instanceRole(instanceRole)
                        .build();

                instanceStateList.add(instanceState);
            }

            // Logged only when the whole result set was read; an exception skips straight to the
            // catch.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

        } catch (SQLException e) {
            // Rows gathered before the failure are discarded, since the list is returned only
            // after the try completes.
            throw new INSTSTA100(e);
        } finally {
            // Runs on both paths; any of the three objects not yet created when a step failed is
            // still null at this point.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }

        // Records appear in INSTANCE_NUMBER order, as set by the ORDER BY clause.
        return instanceStateList;
    }

}
