/*
 * Collects the enabled triggers whose base object type is DATABASE or SCHEMA from
 * SYS.DBA_TRIGGERS, except those owned by MDSYS or GSMADMIN_INTERNAL, and carries one row per
 * instance into the text, HTML and JSON reports through field annotations. getLogonTriggerData
 * gets a connection from the execution context and runs the query once. It copies each row column
 * by column into the private all-args constructor and returns the instances in query order. SQL
 * errors are rethrown as DBTRIG100, and the result set, statement and connection go to
 * closeIfNotNull in the finally block whether the query succeeds or fails.
 * createEmptyDatabaseTriggerInstance builds an instance with no field set.
 */
package com.oracle.premigration.dbinspector.addinform.supplemental;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.DBTRIG100;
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
 * Lombok generates a getter per field, a builder and a private constructor whose parameters follow
 * the field declaration order; the builder and getLogonTriggerData can still call that constructor
 * because both live inside this class, while outside code has to use the builder.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DatabaseTrigger {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(DatabaseTrigger.class.getName());

    /**
     * Only owner, triggerName, triggerType and triggeringEvent carry a TextProperty, so only these
     * four appear in the text report's LOGON_TRIGGER_INFO section; every field goes to the HTML
     * supplemental section and has a JSON description.
     */
    @TextProperty(
            labelKey = "SRC_TRIGGER_OWNER",
            section = TextReportSectionName.LOGON_TRIGGER_INFO,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_OWNER",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("The owner of the trigger")
    String owner;
    @TextProperty(
            labelKey = "SRC_TRIGGER_NAME",
            section = TextReportSectionName.LOGON_TRIGGER_INFO,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_NAME",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Name of the trigger")
    String triggerName;
    @TextProperty(
            labelKey = "SRC_TRIGGER_TYPE",
            section = TextReportSectionName.LOGON_TRIGGER_INFO,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_TYPE",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("When the trigger fires. e.g. 'AFTER EVENT'")
    String triggerType;
    @TextProperty(
            labelKey = "SRC_TRIGGER_EVENT",
            section = TextReportSectionName.LOGON_TRIGGER_INFO,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_EVENT",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("DML, DDL, or database event that fires the trigger")
    String triggeringEvent;
    /**
     * From this field down, values reach the HTML and JSON reports but not the text report,
     * because there is no TextProperty annotation.
     */
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_TABLE_OWNER",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Owner of the table on which the trigger is defined")
    String tableOwner;
    /**
     * Holds the trimmed value because the query selects TRIM(BASE_OBJECT_TYPE) under the same
     * alias, so rows from getLogonTriggerData hold exactly DATABASE or SCHEMA with no padding.
     */
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_OBJECT_TYPE",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Base object on which the trigger is defined")
    String baseObjectType;
    /**
     * The field's own description says this is NULL for SCHEMA or DATABASE base objects, which are
     * the only kinds the query selects, so rows from getLogonTriggerData are expected to carry
     * null here.
     */
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_TABLE_NAME",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("If the base object type of the trigger is SCHEMA or DATABASE, then this column is NULL; if the base object type of the trigger is TABLE or VIEW, then this column indicates the table or view name on which the trigger is defined")
    String tableName;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_COLUMN_NAME",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Name of the nested table column (if a nested table trigger), else NULL")
    String columnName;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_REF_NAMES",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Names used for referencing OLD and NEW column values from within the trigger")
    String referencingNames;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_WHEN_CLAUSE",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Must evaluate to TRUE for TRIGGER_BODY to execute")
    String whenClause;
    /**
     * For instances from getLogonTriggerData this is always ENABLED, because the query filters on
     * STATUS='ENABLED'; the empty instance leaves it null.
     */
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_STATUS",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the trigger is enabled (ENABLED) or disabled (DISABLED); a disabled trigger will not fire")
    String status;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_DESCRIPTION",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Trigger description; useful for re-creating a trigger creation statement")
    String description;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_ACTION_TYPE",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Action type of the trigger body: 'CALL' or 'PL/SQL'")
    String actionType;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_CROSS_EDITION",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Type of crossedition trigger: FORWARD, REVERSE, NO")
    String crossedition;
    /**
     * The YES/NO section flags from here down are kept as the raw column strings rather than
     * booleans, so a NULL column stays null instead of turning into false.
     */
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_BEFORE_STMT",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the trigger has a BEFORE STATEMENT section (YES) or not (NO)")
    String beforeStatement;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_BEFORE_ROW",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the trigger has a BEFORE EACH ROW section (YES) or not (NO)")
    String beforeRow;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_AFTER_ROW",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the trigger has an AFTER EACH ROW section (YES) or not (NO)")
    String afterRow;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_AFTER_STMT",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the trigger has an AFTER STATEMENT section (YES) or not (NO)")
    String afterStatement;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_INSTEAD_OF_ROW",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the trigger has an INSTEAD OF section (YES) or not (NO)")
    String insteadOfRow;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_FIRE_ONCE",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the trigger will fire only for user processes making changes (YES) or whether the trigger will also fire for Replication Apply or SQL Apply processes (NO)")
    String fireOnce;
    @HtmlProperty(
            labelKey = "SRC_TRIGGER_APPLY_SERVER_ONLY",
            section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION,
            isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the trigger will only fire for a Replication Apply or SQL Apply process (YES) or not (NO). If set to YES, then the setting of FIRE_ONCE does not matter.")
    String applyServerOnly;

    /**
     * Builds the list in three steps: it obtains the connection, runs the fixed query with no bind
     * parameters, and maps every returned row to a new instance; it never returns null.
     */
    public static List<DatabaseTrigger> getLogonTriggerData(ExecutionContext exeCtx) throws CommonException {
        List<DatabaseTrigger> logonTriggerList = new ArrayList<DatabaseTrigger>();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // TRIM is applied both in the select list and in the WHERE test, so padded
        // BASE_OBJECT_TYPE values still match 'DATABASE' or 'SCHEMA'. The query does not filter on
        // the triggering event, so any event type can appear. ORDER BY sorts rows by base object
        // type, then owner, then trigger name, so DATABASE triggers come before SCHEMA ones and
        // repeated runs over the same catalog return the same order.
        String logonTriggerQuery =
                "SELECT " +
                        "OWNER, TRIGGER_NAME, TRIGGER_TYPE, TRIGGERING_EVENT, TABLE_OWNER, " +
                        " TRIM(BASE_OBJECT_TYPE) AS BASE_OBJECT_TYPE, TABLE_NAME, COLUMN_NAME, " +
                        " REFERENCING_NAMES, WHEN_CLAUSE, STATUS, DESCRIPTION, ACTION_TYPE, " +
                        "CROSSEDITION, BEFORE_STATEMENT, BEFORE_ROW, AFTER_ROW, AFTER_STATEMENT, " +
                        " INSTEAD_OF_ROW, FIRE_ONCE, APPLY_SERVER_ONLY " +
                        "FROM SYS.DBA_TRIGGERS " +
                        "WHERE TRIM(BASE_OBJECT_TYPE) IN ('DATABASE', 'SCHEMA') AND STATUS='ENABLED' AND " +
                        "OWNER NOT IN ('MDSYS','GSMADMIN_INTERNAL') " +
                        "ORDER BY BASE_OBJECT_TYPE, OWNER, TRIGGER_NAME"
                ;

        // The full query text is logged at fine level, so it shows up only when detailed logging
        // is on.
        log.fine("Fetching logon trigger data with query: " + logonTriggerQuery);

        // The clock starts before the connection is obtained, so the elapsed time logged later
        // covers connection retrieval, statement preparation, execution and the mapping of every
        // row.
        long startTime = System.currentTimeMillis();
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, logonTriggerQuery);
            rs = stmt.executeQuery();
            // If no row matches, the loop body never runs and the caller gets an empty list rather
            // than null.
            while (rs.next()) {
                // JDBC getString returns null for SQL NULL, so any of these locals, and the fields
                // built from them, can be null.
                String owner =                  rs.getString("OWNER");
                String triggerName =            rs.getString("TRIGGER_NAME");
                String triggerType =            rs.getString("TRIGGER_TYPE");
                String triggeringEvent =        rs.getString("TRIGGERING_EVENT");
                String tableOwner =             rs.getString("TABLE_OWNER");
                // Reads the trimmed BASE_OBJECT_TYPE through its select-list alias rather than the
                // raw column.
                String baseObjectType =         rs.getString("BASE_OBJECT_TYPE");
                String tableName =              rs.getString("TABLE_NAME");
                String columnName =             rs.getString("COLUMN_NAME");
                String referencingNames =       rs.getString("REFERENCING_NAMES");
                String whenClause =             rs.getString("WHEN_CLAUSE");
                String status =                 rs.getString("STATUS");
                String description =            rs.getString("DESCRIPTION");
                String actionType =             rs.getString("ACTION_TYPE");
                String crossedition =           rs.getString("CROSSEDITION");
                String beforeStatement =        rs.getString("BEFORE_STATEMENT");
                String beforeRow =              rs.getString("BEFORE_ROW");
                String afterRow =               rs.getString("AFTER_ROW");
                String afterStatement =         rs.getString("AFTER_STATEMENT");
                String insteadOfRow =           rs.getString("INSTEAD_OF_ROW");
                String fireOnce =               rs.getString("FIRE_ONCE");
                String applyServerOnly =        rs.getString("APPLY_SERVER_ONLY");

                // Arguments are positional and follow the field declaration order; all twenty-one
                // are Strings, so swapping two of them here or reordering the fields would still
                // compile but would put values in the wrong fields.
                DatabaseTrigger logonTrigger = new DatabaseTrigger(
                        owner, triggerName, triggerType, triggeringEvent,
                        tableOwner, baseObjectType, tableName, columnName,
                        referencingNames, whenClause, status, description,
                        actionType, crossedition, beforeStatement, beforeRow,
                        afterRow, afterStatement, insteadOfRow, fireOnce,
                        applyServerOnly)
                        ;

                // Rows are appended in result-set order, so the list keeps the ORDER BY sequence
                // of the query.
                logonTriggerList.add(logonTrigger);
            }
            // The elapsed time is logged at info level only when every row has been read; a
            // failure skips this line and goes straight to the catch block.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            // A SQLException from any step, whether connecting, preparing, executing or reading a
            // column, is wrapped in DBTRIG100, so the caller gets no partial list. Unchecked
            // exceptions pass through unwrapped.
            throw new DBTRIG100(e);
        } finally {
            // Runs after success and after failure. It passes the result set, statement and
            // connection in that order, and any of them may still be null if an earlier step threw
            // before it was assigned.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        // The count is logged only after the resources are closed, and only on the success path.
        log.fine("Count of logon triggers: " + logonTriggerList.size());
        return logonTriggerList;
    }

    /**
     * The builder sets no field, so every String in the returned instance is null; each call
     * returns a new instance.
     */
    public static DatabaseTrigger createEmptyDatabaseTriggerInstance() {
        return DatabaseTrigger.builder().build();
    }
}
