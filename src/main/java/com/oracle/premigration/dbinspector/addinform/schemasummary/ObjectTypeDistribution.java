/*
 * Counts the database objects in SYS.DBA_OBJECTS for each combination of owner, object type and
 * status, limited to the owners the execution context selects. The static
 * getObjectTypeDistributionStats method builds the query, runs it on the context's connection and
 * maps each row to an instance through the Lombok builder. Each combination gives one row, so a
 * schema with 12 VALID and 2 INVALID procedures yields two rows, with totals 12 and 2. The fields
 * carry the annotations that place them in the text, HTML and JSON reports.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.OBJTDIST100;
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
 * The Class to handle Object Type Distribution According to Status
 *
 */
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
public class ObjectTypeDistribution {

    /**
     * Static, so it is not one of the builder properties.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(ObjectTypeDistribution.class.getName());
        
    /** The DB Owner. */
    @TextProperty(labelKey="SRC_SCH_SUMM_OWNER",
    		section=TextReportSectionName.OBJECT_DISTRIBUTION_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OWNER",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)
    @CpatJsonPropertyDescription("The owner of the database object")
    private String owner;
    
    /** The Database Object Type. */
    @TextProperty(labelKey="SRC_SCH_SUMM_OBJ_TYPE",
    		section=TextReportSectionName.OBJECT_DISTRIBUTION_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OBJ_TYPE",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)
    @CpatJsonPropertyDescription("The type of the database object (e.g., TABLE, INDEX, PROCEDURE, etc.)")
    private String objectType;
    
    /** Status (valid, invalid). */
    @TextProperty(labelKey="SRC_SCH_SUMM_STATUS",
    		section=TextReportSectionName.OBJECT_DISTRIBUTION_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_STATUS",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)  
    @CpatJsonPropertyDescription("The status of the database object (e.g., VALID, INVALID, etc.)")
    private String status;
    
    /** Total number of objects. */
    @TextProperty(labelKey="SRC_SCH_SUMM_TOTAL",
    		section=TextReportSectionName.OBJECT_DISTRIBUTION_SCHEMA, 
            serializationClass=TextReportLabeledValue.class,
            valueHint= TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_TOTAL",
    			  section=HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION,
    			  isClassInfo=false)   
    @CpatJsonPropertyDescription("The total number of database objects matching the specified criteria")
    private long total;
    
    /**
     * <p>
     * Static method that runs queries agains Oracle Database to compute Oracle
     * Objects Type Distribution According to Status in an instance database.
     *
     * @param exeCtx
     *            the execution context contains configuration information for
     *            the entire tool and passing the connection, and useful
     *            parameters
     * @return the result of the query as a list of objects
     *         (ObjectTypeDistribution)
     * @throws CommonException
     *             if there is an exception while executing the query against
     *             database
     *
     */
    public static List<ObjectTypeDistribution> getObjectTypeDistributionStats(ExecutionContext exeCtx)
            throws CommonException {

    	
    	// This helper differs from the one that takes a column name; its result sits between the
    	// FROM clause and GROUP BY, so it has to be valid filter text on its own.
    	String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        // ORDER BY uses column positions, so rows sort by owner, then object type, then status,
        // then count; the fourth key matters only if a group repeats, which GROUP BY prevents.
        String dbObjectStatsQuery = "SELECT OWNER, OBJECT_TYPE, STATUS, COUNT(*) AS TOTAL "
                + " FROM SYS.DBA_OBJECTS " + whereClause
                + " GROUP BY OWNER, OBJECT_TYPE, STATUS "
                + " ORDER BY 1, 2, 3, 4";
		
        log.fine("Fetching Object Type Distribution stats with query: " + dbObjectStatsQuery);
        // Connection Info
        Connection conn = null;
        // Null until assigned, so the finally block can close whatever was opened before a
        // failure.
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Stays empty if no objects match the owner filter.
        List<ObjectTypeDistribution> objectDistributionStats = new ArrayList<>();
        // Declared once and reassigned on each pass; every pass builds a new object, so list
        // entries never share state.
        ObjectTypeDistribution dbObjectTypeStat;

        long startTime = System.currentTimeMillis();

        try {
            // Open connection
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, dbObjectStatsQuery);
            
            // Execute Query
            rs = stmt.executeQuery();

            // Get values from database
            while (rs.next()) {

                // Retrieve necessary values

                String owner = rs.getString("OWNER");
                String objectType = rs.getString(("OBJECT_TYPE"));
                String status = rs.getString("STATUS");
                // COUNT(*) is never null and is at least 1 for any group returned, so reading it
                // as a primitive long loses nothing.
                long total = rs.getLong("TOTAL");

                // The constructor is private, so the builder generated from the @Builder
                // annotation is how instances are made here.
                dbObjectTypeStat = builder()
                        .owner(owner)
                        .objectType(objectType)
                        .status(status)
                        .total(total)
                        .build();

                objectDistributionStats.add(dbObjectTypeStat);
            }
            // Logged only on success, because an exception skips this line.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {

            // Wraps the SQLException so callers see only CommonException; the resources are still
            // closed in finally.
            throw new OBJTDIST100(e);
        } finally {
            // Close database connection related resources
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }

        // Rows keep the query's sort order.
        return objectDistributionStats;

    }
}
