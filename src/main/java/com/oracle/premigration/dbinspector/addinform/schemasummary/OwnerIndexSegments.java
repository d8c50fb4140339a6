/*
 * Reports, for each owner the execution context selects, how many index segments it has and their
 * combined size. The static getOwnerIndexSegmentStats method joins the segment and index
 * dictionary views, groups the result by owner and maps each row to an instance. The size field
 * arrives as the raw byte sum in text form and is then replaced with a display string. The fields
 * carry the text, HTML and JSON report annotations.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.OWNISEG100;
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
 * The Class to handle Owner Index Segments Statistics
 *
 */

@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public class OwnerIndexSegments {
    
    /**
     * Static, so it is left out of the constructor that Lombok generates.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(OwnerIndexSegments.class.getName());
    /** The Index Owner. */
    @TextProperty(labelKey="SRC_SCH_SUMM_OWNER",
    		section=TextReportSectionName.OWNER_INDEX_SEG_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OWNER",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)
    @CpatJsonPropertyDescription("The owner of the index")
    private String owner;
    
    /** The TOTAL number of Index segments. */
    @TextProperty(labelKey="SRC_SCH_SUMM_SEGMENTS",
    		section=TextReportSectionName.OWNER_INDEX_SEG_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_SEGMENTS",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)    
    @CpatJsonPropertyDescription("The total number of index segments")
    private long segments;
    
    /** The Total Index segment size, formatted for display. */
    @TextProperty(labelKey="SRC_SCH_SUMM_SIZE",
    		section=TextReportSectionName.OWNER_INDEX_SEG_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_SIZE",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)      
    @CpatJsonPropertyDescription("The total size of index segments ")
    @Setter
    private String size;
    
    /**
     * <p>
     * Static method that runs queries agains Oracle Database to compute Owner
     * Index Segments Statistics in an instance database.
     *
     * @param exeCtx
     *            the execution context contains configuration information for
     *            the entire tool and passing the connection, and useful
     *            parameters
     * @return the result of the query as a list of objects
     *         (OwnerIndexSegments)
     * @throws CommonException
     *             if there is an exception while executing the query against
     *             database
     *
     */
    public static List<OwnerIndexSegments> getOwnerIndexSegmentStats(ExecutionContext exeCtx) throws CommonException {    	
        // Since the query continues with AND right after it, this clause must be a complete WHERE
        // with at least one condition on S.OWNER.
        String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "S.OWNER");
        // The count is of segments, not indexes: an index with four partition segments adds 4 to
        // SEGMENTS. The LIKE pattern takes any segment type that contains INDEX, such as INDEX
        // PARTITION, and indexes named BIN$ (the recycle bin) are excluded. Results sort by owner.
        String query = "SELECT S.OWNER, COUNT(*) AS SEGMENTS, SUM(S.BYTES) AS TOTAL_IN_BYTES "
                + " FROM DBA_SEGMENTS S JOIN DBA_INDEXES I ON S.OWNER=I.OWNER AND S.SEGMENT_NAME=I.INDEX_NAME "
                + whereClause        		
                + " AND S.SEGMENT_TYPE LIKE '%INDEX%' "
                + " AND I.INDEX_NAME NOT LIKE 'BIN$%' "
                + " GROUP BY S.OWNER "
                + " ORDER BY 1";
		
        log.fine("Fetching Owner INDEX Segments stats with query: " + query);

        // Null so the finally block can cope with a failure partway through opening.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // One entry per owner that has at least one matching segment; empty if none.
        List<OwnerIndexSegments> ownerIndexSegmentStats = new ArrayList<>();        

        long startTime = System.currentTimeMillis();
        try {
            // Open connection
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, query);

            // Execute Query
            rs = stmt.executeQuery();

            // Get values from database
            while (rs.next()) 
            {
            	// The constructor takes owner, segment count and raw byte total in field order.
            	OwnerIndexSegments ownerIndexSegmentStat = new OwnerIndexSegments(rs.getString("OWNER"),rs.getLong("SEGMENTS"), rs.getString("TOTAL_IN_BYTES"));            	
                // Converts the byte text, for example "2097152" becomes 2097152.0, and replaces it
                // with the formatted size.
                ownerIndexSegmentStat.setSize(Utilities.formatBytes(Double.parseDouble(ownerIndexSegmentStat.getSize())));
                ownerIndexSegmentStats.add(ownerIndexSegmentStat);
            }
            
        	// Reached only after every row has been mapped, so failed runs log no elapsed time.
        	log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        	
        } catch (SQLException e) {
            // The finally block closes the result set, statement and connection before this
            // exception leaves.
            throw new OWNISEG100(e);
        } finally {
            // Close database connection related resources
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        return ownerIndexSegmentStats;

    }
}
