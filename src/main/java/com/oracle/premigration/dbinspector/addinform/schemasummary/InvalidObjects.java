/*
 * Counts the objects whose status is INVALID, per schema owner and object type, and returns one
 * report row per pair. getInvalidObjectStats extends the ExecutionContext owner filter with the
 * status condition and runs the query on the context's connection. It builds each row through the
 * Lombok builder and closes the JDBC resources through the context. The annotated fields feed the
 * text, HTML and JSON reports under the invalid objects and schema summary sections.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.INVOBJS100;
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
 * Only the builder can create instances, and with getters alone each built row is read-only.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class InvalidObjects {
    
    private static final PremigrationLogger log = PremigrationLogger.getLogger(InvalidObjects.class.getName());

    @TextProperty(labelKey="SRC_SCH_SUMM_OWNER", section=TextReportSectionName.INVALID_OBJECTS_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OWNER", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The owner of the object")
    private String owner;

    /**
     * Holds the object type string exactly as the OBJECT_TYPE column returns it, with no mapping
     * applied.
     */
    @TextProperty(labelKey="SRC_SCH_SUMM_OBJ_TYPE", section=TextReportSectionName.INVALID_OBJECTS_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OBJ_TYPE", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The type of the object")
    private String objectType;

    /**
     * The count of invalid objects for this owner and type. It is at least one for any returned
     * row, since groups form only from matching rows.
     */
    @TextProperty(labelKey="SRC_SCH_SUMM_TOTAL", section=TextReportSectionName.INVALID_OBJECTS_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_TOTAL", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The total number of invalid objects")
    private long total;

    /**
     * The appended text starts with AND, so the status condition is combined with the owner
     * condition produced by the where-clause helper. Rows are grouped by owner and object type and
     * ordered by both. For example, an owner with two invalid views and one invalid package body
     * gives two entries, with totals 1 for PACKAGE BODY and then 2 for VIEW. No invalid objects
     * means an empty list.
     */
    public static List<InvalidObjects> getInvalidObjectStats(ExecutionContext exeCtx) throws CommonException {

        // Create the where clause from the owners
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        
        // Create the query
        String query = "SELECT OWNER, OBJECT_TYPE, COUNT(*) AS TOTAL FROM DBA_OBJECTS" 
                     + whereClause
                     + " AND STATUS = 'INVALID' GROUP BY OWNER, OBJECT_TYPE ORDER BY 1, 2";

        // Declarations
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<InvalidObjects> invalidObjectStats = new ArrayList<>();
        // Timing starts before the connection is obtained and is logged only after all rows are
        // read, so a failure produces no timing line.
        long startTime = System.currentTimeMillis();
        try {
            // Create the connection
            conn = exeCtx.getConnection();
    
            // Create the prepared statement and execute the query.
            stmt = SqlUtils.createPreparedStatement(conn, query);
            rs = stmt.executeQuery();
            while(rs.next()) {
                InvalidObjects invalidObjectStat = InvalidObjects.builder()
                                                        .owner(rs.getString("OWNER"))
                                                        .objectType(rs.getString("OBJECT_TYPE"))
                                                        .total(rs.getLong("TOTAL"))
                                                        .build();
                invalidObjectStats.add(invalidObjectStat);
            }
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
            
        } catch (SQLException e) {
            // A SQLException at any stage becomes INVOBJS100 carrying the cause, and the rows
            // collected so far are dropped.
            throw new INVOBJS100(e);
        } finally {
            // Closes the result set, statement and connection on every path. Resources after a
            // step that threw are still null at this point.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
    
        // Return what we've obtained.
        return invalidObjectStats;
    }
}
