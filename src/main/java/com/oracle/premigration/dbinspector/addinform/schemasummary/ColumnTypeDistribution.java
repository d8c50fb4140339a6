/*
 * Counts the columns of each data type per schema owner in the database's column dictionary and
 * returns one report row per owner and type pair. The static getColumnTypeDistributionStats builds
 * the SQL from the owner filter held by the ExecutionContext and runs it on that context's
 * connection. It maps each result row through the Lombok builder, then closes the JDBC resources
 * through the same context. The annotated fields are what the text, HTML and JSON reports read,
 * placed in the column distribution and schema summary sections.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.COLTDIST100;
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
 * The private all-args constructor leaves the builder as the only way to create instances, and
 * with getters but no setters every field is fixed once built.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class ColumnTypeDistribution {
    
    private static final PremigrationLogger log = PremigrationLogger.getLogger(ColumnTypeDistribution.class.getName());

    /**
     * The text and HTML annotations share one label key, while the section they land in differs
     * per report format.
     */
    @TextProperty(labelKey="SRC_SCH_SUMM_OWNER", section=TextReportSectionName.COLUMN_DISTRIBUTION_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OWNER", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The owner of the table")
    private String owner;

    @TextProperty(labelKey="SRC_SCH_SUMM_DATA_TYPE", section=TextReportSectionName.COLUMN_DISTRIBUTION_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_DATA_TYPE", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The data type of the column")
    private String dataType;

    /**
     * Read with getLong from COUNT(*), so it is at least one for any returned row, because a group
     * only exists when a column matched.
     */
    @TextProperty(labelKey="SRC_SCH_SUMM_TOTAL", section=TextReportSectionName.COLUMN_DISTRIBUTION_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_TOTAL", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The total number of columns with the specified data type")
    private long total;

    /**
     * Grouping on both OWNER and DATA_TYPE yields one row per pair, sorted by owner and then by
     * type. For example, an owner with three NUMBER and two VARCHAR2 columns produces two entries,
     * with totals 3 and 2. An empty result gives an empty list rather than null.
     */
    public static List<ColumnTypeDistribution> getColumnTypeDistributionStats(ExecutionContext exeCtx) throws CommonException {
        
        // Create the where clause from the owners
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        
        // Create the query
        String query = "SELECT OWNER, DATA_TYPE, COUNT(*) AS TOTAL FROM SYS.DBA_TAB_COLUMNS "
                     + whereClause
                     + " GROUP BY OWNER, DATA_TYPE "
                     + " ORDER BY 1, 2";
        // The full query, including the owner filter, is logged at fine level so the exact SQL
        // sent can be checked.
        log.fine("Fetching Column Type Distribution with query: " + query);
        
        // Declarations
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ColumnTypeDistribution> columnTypeDistributions = new ArrayList<>();
        // The start time is taken before the connection is requested, so the logged elapsed time
        // covers acquiring the connection as well as reading every row.
        long startTime = System.currentTimeMillis();
        try {
            // Create the connection
            conn = exeCtx.getConnection();
    
            // Create the prepared statement and execute the query.
            stmt = SqlUtils.createPreparedStatement(conn, query);
            rs = stmt.executeQuery();
            while(rs.next()) {
                ColumnTypeDistribution columnTypeDist = ColumnTypeDistribution.builder()
                                                            .owner(rs.getString("OWNER"))
                                                            .dataType(rs.getString("DATA_TYPE"))
                                                            .total(rs.getLong("TOTAL"))
                                                            .build();
                columnTypeDistributions.add(columnTypeDist);
            }
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

         } catch (SQLException e) {
            // Any SQLException from connecting, preparing, executing or reading becomes
            // COLTDIST100 carrying the cause. Rows collected before the failure are discarded
            // because the list is never returned.
            throw new COLTDIST100(e);
        } finally {
            // Runs on success and failure alike, passing the result set, statement and connection
            // in reverse order of opening. If an earlier step threw, the later resources are still
            // null here.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
    
        // Return what we've obtained.
        return columnTypeDistributions;
    }

}
