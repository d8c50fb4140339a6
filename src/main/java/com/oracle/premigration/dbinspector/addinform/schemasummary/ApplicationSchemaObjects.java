/*
 * Counts, for each schema owner picked by the run's owner filter, how many tables, indexes, views,
 * packages, synonyms and other listed object kinds it owns in DBA_OBJECTS, and returns one summary
 * object per owner. The static query method builds a single aggregate SQL statement from a fixed
 * select list and a WHERE clause supplied by SqlUtils. It runs the statement on the execution
 * context's connection and maps each result row positionally onto the private all-args
 * constructor. The annotated fields then feed the HTML, JSON and text report sections, and only
 * the getters expose them.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.APPSCHOB100;
import com.oracle.premigration.exceptions.CommonException;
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
 * Application schema objects summary
 */

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ApplicationSchemaObjects {

    /**
     * Shared by every call: the assembled query is logged at fine level before it runs, and the
     * elapsed time at info level once all rows have been read.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(ApplicationSchemaObjects.class.getName());

    /**
     * Holds the OWNER grouping key, so the returned list has exactly one instance per owner name.
     * It is one of six fields with a text-report annotation; the others in that section are
     * tables, indexes, views, packages and synonyms.
     */
    @TextProperty(labelKey = "SRC_SCH_SUMM_OWNER", section = TextReportSectionName.APPLICATION_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_OWNER", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The owner of the object")
    private String owner;

    /**
     * Field declaration order sets the parameter order of the private all-args constructor, and
     * the query method passes its sixteen getInt results in this same order. Every count field is
     * an int, so moving or adding a field would shift values into the wrong counts without any
     * compile error. The static logger is not a constructor parameter.
     */
    @TextProperty(labelKey = "SRC_SCH_SUMM_TABLES", section = TextReportSectionName.APPLICATION_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_TABLES", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of tables owned by the user")
    private int tables;

    /**
     * Like most count fields, this one carries only HTML and JSON annotations, so it appears in
     * those reports but not in the text report section.
     */
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_TABLE_PARTS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of table partitions owned by the user")
    private int tablePartitions;

    /**
     * Each count is a SUM of CASE expressions that add 1 for every matching DBA_OBJECTS row. For
     * example, an owner with four 'TABLE SUBPARTITION' rows gets 4 here.
     */
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SUBPARTS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of table sub-partitions owned by the user")
    private int tableSubpartitions;

    @TextProperty(labelKey = "SRC_SCH_SUMM_INDEXES", section = TextReportSectionName.APPLICATION_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_INDEXES", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of indexes owned by the user")
    private int indexes;

    /**
     * Index partition and subpartition rows are counted separately from the INDEX rows, so an
     * index with two partitions adds 1 to indexes and 2 here.
     */
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_INDEX_PARTS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of index partitions owned by the user")
    private int indexPartitions;

    @HtmlProperty(labelKey = "SRC_SCH_SUMM_IND_SPARTS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of index sub-partitions owned by the user")
    private int indexSubpartitions;

    @TextProperty(labelKey = "SRC_SCH_SUMM_VIEWS", section = TextReportSectionName.APPLICATION_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_VIEWS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of views owned by the user")
    private int views;

    @HtmlProperty(labelKey = "SRC_SCH_SUMM_MAT_VIEWS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of materialized views owned by the user")
    private int materializedViews;

    @HtmlProperty(labelKey = "SRC_SCH_SUMM_TRIGGERS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of triggers owned by the user")
    private int triggers;

    @TextProperty(labelKey = "SRC_SCH_SUMM_PACKAGES", section = TextReportSectionName.APPLICATION_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_PACKAGES", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of packages owned by the user")
    private int packages;

    @HtmlProperty(labelKey = "SRC_SCH_SUMM_PROCEDURES", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of procedures owned by the user")
    private int procedures;

    @HtmlProperty(labelKey = "SRC_SCH_SUMM_FUNCTIONS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of functions owned by the user")
    private int functions;

    /**
     * Counts only rows whose OBJECT_TYPE is exactly 'LIBRARY'. Any type outside the IN list is
     * filtered out before grouping and is never counted in any field.
     */
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_LIBRARIES", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of libraries owned by the user")
    private int libraries;

    @TextProperty(labelKey = "SRC_SCH_SUMM_SYNONYMS", section = TextReportSectionName.APPLICATION_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SYNONYMS", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of synonyms owned by the user")
    private int synonyms;

    @HtmlProperty(labelKey = "SRC_SCH_SUMM_TYPES", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of types owned by the user")
    private int types;

    /**
     * This is the last constructor parameter and is read from the SEQUENCES column. It must stay
     * last unless the call in the query method is reordered to match.
     */
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SEQUENCES", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The number of sequences owned by the user")
    private int sequences;

    /**
     * Get Application Schema Object stats
     *
     * @param exeCtx the execution context
     * @return list of application schema object for each application owner
     * @throws CommonException if the query fails
     */
    public static List<ApplicationSchemaObjects> getApplicationSchemaObjectStats(ExecutionContext exeCtx) throws CommonException {

        // The select text appends "AND OBJECT_TYPE IN" directly after this clause. The clause must
        // therefore start with WHERE and hold at least one condition, or the statement is not
        // valid SQL.
        final String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        // fetch database objects
        final String query =
                "SELECT /*+  NO_MERGE  */ " +
                        "       OWNER, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'TABLE' THEN 1 ELSE 0 END) TABLES, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'TABLE PARTITION' THEN 1 ELSE 0 END) TABLE_PARTITIONS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'TABLE SUBPARTITION' THEN 1 ELSE 0 END) TABLE_SUBPARTITIONS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'INDEX' THEN 1 ELSE 0 END) INDEXES, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'INDEX PARTITION' THEN 1 ELSE 0 END) INDEX_PARTITIONS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'INDEX SUBPARTITION' THEN 1 ELSE 0 END) INDEX_SUBPARTITIONS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'VIEW' THEN 1 ELSE 0 END) VIEWS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'MATERIALIZED VIEW' THEN 1 ELSE 0 END) MATERIALIZED_VIEWS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'TRIGGER' THEN 1 ELSE 0 END) TRIGGERS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'PACKAGE' THEN 1 ELSE 0 END) PACKAGES, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'PROCEDURE' THEN 1 ELSE 0 END) PROCEDURES, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'FUNCTION' THEN 1 ELSE 0 END) FUNCTIONS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'LIBRARY' THEN 1 ELSE 0 END) LIBRARIES, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'SYNONYM' THEN 1 ELSE 0 END) SYNONYMS, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'TYPE' THEN 1 ELSE 0 END) TYPES, " +
                        "       SUM(CASE OBJECT_TYPE WHEN 'SEQUENCE' THEN 1 ELSE 0 END) SEQUENCES " +
                        "  FROM DBA_OBJECTS " +
                        whereClause +
                        "   AND OBJECT_TYPE IN ('TABLE', 'TABLE PARTITION', 'TABLE SUBPARTITION', 'INDEX', 'INDEX PARTITION', 'INDEX SUBPARTITION', 'VIEW', " +
                        "                       'MATERIALIZED VIEW', 'TRIGGER', 'PACKAGE', 'PROCEDURE', 'FUNCTION', 'LIBRARY', 'SYNONYM', 'TYPE', 'SEQUENCE') " +
                        " GROUP BY OWNER " +
                        " ORDER BY OWNER";

        // The full text, including the owner filter that was spliced in, is logged so the exact
        // statement can be checked when diagnosing a failure.
        log.fine("Fetching Application Schema Object stats with query: " + query);

        // The result set, statement and connection are declared before the try block so the
        // finally block can reach them. Each one stays null if a step before it throws.
        ResultSet rs = null;
        PreparedStatement stmt = null;
        Connection conn = null;
        // The list stays empty when no filtered owner has any object of the listed types, because
        // those owners yield no group at all. The method never returns null.
        final List<ApplicationSchemaObjects> applicationSchemaObjectStats = new ArrayList<>();//list containing application schema object stats

        // The timer starts before the connection is obtained, so the logged time covers acquiring
        // the connection, running the query and reading every row.
        long startTime = System.currentTimeMillis();
        // The steps run in order: connection, prepared statement, execute, then one constructor
        // call per row. Each group holds at least one row, so the SUM columns are never null.
        try {
            // get connection
            conn = exeCtx.getConnection();
            // create prepared statement
            stmt = SqlUtils.createPreparedStatement(conn, query);
            // execute query
            rs = stmt.executeQuery();
            // read result
            while (rs.next()) {
                // create application schema object stat with query result
                ApplicationSchemaObjects appSchemaObj = new ApplicationSchemaObjects(
                        rs.getString("OWNER"),
                        rs.getInt("TABLES"),
                        rs.getInt("TABLE_PARTITIONS"),
                        rs.getInt("TABLE_SUBPARTITIONS"),
                        rs.getInt("INDEXES"),
                        rs.getInt("INDEX_PARTITIONS"),
                        rs.getInt("INDEX_SUBPARTITIONS"),
                        rs.getInt("VIEWS"),
                        rs.getInt("MATERIALIZED_VIEWS"),
                        rs.getInt("TRIGGERS"),
                        rs.getInt("PACKAGES"),
                        rs.getInt("PROCEDURES"),
                        rs.getInt("FUNCTIONS"),
                        rs.getInt("LIBRARIES"),
                        rs.getInt("SYNONYMS"),
                        rs.getInt("TYPES"),
                        rs.getInt("SEQUENCES"));
                // add application schema object stat to the list
                applicationSchemaObjectStats.add(appSchemaObj);
            }
            // This is reached only after the loop completes, so elapsed time is logged only for
            // successful runs.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            // Any SQLException raised in the try block, whether while executing or while reading a
            // column by name, is rethrown wrapped in APPSCHOB100 as the declared CommonException.
            // Rows already added to the list are discarded.
            throw new APPSCHOB100(e);
        } finally {
            // close resources
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }

        // Because of the ORDER BY OWNER clause, rows come back sorted by owner name under the
        // database's ordering, and the report sections iterate them in that order.
        return applicationSchemaObjectStats;
    }
}
