/*
 * Lists up to fifty of the largest tables by total segment size for the owners the execution
 * context selects, where each table's total also includes the segments of its LOB columns. The
 * static getLargest50Tables method builds one SQL query, runs it on the context's connection and
 * turns each row into an instance. The size field first holds the raw byte total as text and is
 * then replaced with a display string. The instance fields carry text, HTML and JSON report
 * annotations for their labels and sections.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.LGETBL100;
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
import lombok.Setter;

/**
 * The Class to handle Largest 50 Tables
 *
 */

@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public class Largest50Tables {
    
    /**
     * Static and shared by every instance, so Lombok leaves it out of the generated constructor
     * and builder.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(Largest50Tables.class.getName());
    /** The Table Owner. */
    @TextProperty(labelKey="SRC_SCH_SUMM_OWNER",
    		section=TextReportSectionName.LARGEST_TABLES_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OWNER",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)
    @CpatJsonPropertyDescription("The owner of the table")
    private String owner;
    
    /** The Table Name. */
    @TextProperty(labelKey="SRC_SCH_SUMM_TABLE_NAME",
    		section=TextReportSectionName.LARGEST_TABLES_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_TABLE_NAME",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)
    @CpatJsonPropertyDescription("The name of the table")
    private String tableName;
    
    /** The Table Size, formatted for display. */
    @TextProperty(labelKey="SRC_SCH_SUMM_SIZE",
    		section=TextReportSectionName.LARGEST_TABLES_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_SIZE",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)
    @CpatJsonPropertyDescription("The size of the table")
    @Setter
    private String size;
    
    /**
     * <p>
     * Static method that runs queries agains Oracle Database to compute Largest
     * 50 Tables in an instance database.
     *
     * @param exeCtx
     *            the execution context contains configuration information for
     *            the entire tool and passing the connection, and useful
     *            parameters
     * @return the result of the query as a list of objects (Largest50Tables)
     * @throws CommonException
     *             if there is an exception while executing the query against
     *             database
     *
     */
    public static List<Largest50Tables> getLargest50Tables(ExecutionContext exeCtx) throws CommonException {
    	
        // The text that follows in the query begins with AND, so this clause has to be a complete
        // WHERE with at least one condition for the SQL to parse; it is placed in both branches of
        // the UNION ALL so both are filtered by owner the same way.
        String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "S.OWNER");
        // The first branch sums the segments of each table, so the partition segments of one table
        // add up, and the second sums the LOB segments joined through DBA_LOBS. The outer SUM then
        // merges both per owner and table: a 10 MB table segment plus a 30 MB LOB segment gives 40
        // MB. Tables whose names start with BIN$ (the recycle bin) are skipped. The sort sits
        // inside the subquery because Oracle assigns ROWNUM before an ORDER BY at the same level.
        String query =     "SELECT OWNER, TABLE_NAME, TOTAL_IN_BYTES"
                +" FROM ("
                +"  SELECT OWNER, TABLE_NAME, SUM(BYTES) AS TOTAL_IN_BYTES"
                +"   FROM ("
                +"    SELECT S.OWNER, T.TABLE_NAME, SUM(BYTES) BYTES" 
                +"     FROM DBA_SEGMENTS S, DBA_TABLES T "
                + whereClause
                +"      AND S.OWNER=T.OWNER AND S.SEGMENT_NAME=T.TABLE_NAME"
                +"       AND T.TABLE_NAME NOT LIKE 'BIN$%'"
                +"     GROUP BY S.OWNER, T.TABLE_NAME"
                +"     UNION ALL"
                +"     SELECT S.OWNER, L.TABLE_NAME, SUM(BYTES) BYTES" 
                +"     FROM DBA_SEGMENTS S, DBA_LOBS L "
				+ whereClause
                +"      AND S.OWNER=L.OWNER AND S.SEGMENT_NAME=L.SEGMENT_NAME"
                +"       AND L.TABLE_NAME NOT LIKE 'BIN$%'"
                +"     GROUP BY S.OWNER, L.TABLE_NAME"
                +"   )"
                +"   GROUP BY OWNER, TABLE_NAME"
                +"   ORDER BY SUM(BYTES) DESC"
                +" ) WHERE ROWNUM <= 50";
        
        log.fine("Fetching Largest 50 Tables with query: " + query);

        // These start as null so the finally block can still run if a step fails before they are
        // assigned.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Holds at most fifty rows, or stays empty if no segments match.
        List<Largest50Tables> largest50Tables = new ArrayList<>();

        long startTime = System.currentTimeMillis();

        try {
            // Open connection
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, query);

            // Execute Query
            rs = stmt.executeQuery();

            // Get values from database
            while (rs.next()) {

                // Retrieve necessary values
            	Largest50Tables largest50Table = new Largest50Tables(
                        rs.getString("OWNER"),
                        rs.getString("TABLE_NAME"),
                        rs.getString("TOTAL_IN_BYTES"));
            	// Parses the raw byte text, for example "41943040" becomes 41943040.0, and stores
            	// the formatted string in its place.
            	largest50Table.setSize(Utilities.formatBytes(Double.parseDouble(largest50Table.getSize())));
                largest50Tables.add(largest50Table);
            }
            // Runs only after every row has been read, so the elapsed time is logged only when the
            // query succeeds.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {

            // Only a SQLException is wrapped here; the finally block still runs before the
            // exception leaves.
            throw new LGETBL100(e);
        } finally {
            // Close database connection related resources
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        return largest50Tables;
    }
}
