/*
 * Lists the largest storage segments of the selected owners, up to 50 rows, with each size turned
 * into readable text. getLargest50Objects builds the query from the ExecutionContext owner filter
 * and runs it on the context's connection. It builds each row with the Lombok builder and then
 * rewrites that row's size through the one setter. The context closes the JDBC resources at the
 * end. The annotated fields feed the text, HTML and JSON reports, except the partition name, which
 * has no text-report annotation.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.LGEOBJ100;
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
 * Instances come only from the builder. Size is the one field with a setter, because it is stored
 * raw and replaced after the build.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Largest50Objects {
    
    private static final PremigrationLogger log = PremigrationLogger.getLogger(Largest50Objects.class.getName());

    @TextProperty(labelKey="SRC_SCH_SUMM_OWNER", section=TextReportSectionName.LARGEST_OBJECTS_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OWNER", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The owner of the object")
    private String owner;

    /**
     * Holds the segment name, aliased as OBJECT in the query so the builder can read it by that
     * label.
     */
    @TextProperty(labelKey="SRC_SCH_SUMM_OBJECT", section=TextReportSectionName.LARGEST_OBJECTS_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)    
    @HtmlProperty(labelKey="SRC_SCH_SUMM_OBJECT", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The name of the object")
    private String object;

    @TextProperty(labelKey="SRC_SCH_SUMM_TYPE", section=TextReportSectionName.LARGEST_OBJECTS_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)    
    @HtmlProperty(labelKey="SRC_SCH_SUMM_TYPE", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The type of the object")
    private String type;

    /**
     * Without a TextProperty annotation this field gets no text-report label, while HTML and JSON
     * still describe it. DBA_SEGMENTS leaves it null for segments that are not partitions.
     */
    @HtmlProperty(labelKey="SRC_SCH_SUMM_PART_NAME", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The partition name of the object")
    private String partitionName;

    /**
     * Holds the raw byte total as a string between build and setSize, and the formatted text
     * afterwards. Callers of the method only ever see the formatted form.
     */
    @TextProperty(labelKey="SRC_SCH_SUMM_SIZE", section=TextReportSectionName.LARGEST_OBJECTS_SCHEMA, serializationClass=TextReportLabeledValue.class,
            valueHint=TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey="SRC_SCH_SUMM_SIZE", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo=false)
    @CpatJsonPropertyDescription("The size of the object")
    @Setter
    private String size;

    /**
     * The inner query filters segments by owner and drops rollback, undo and index segments as
     * well as names starting with BIN$. It sums BYTES per group and sorts in descending order. The
     * outer ROWNUM <= 50 then keeps the first 50 in that order; the sort sits inside the subquery
     * because ROWNUM is assigned before an ORDER BY in the same query level. Fewer qualifying
     * segments give a shorter list, and none gives an empty one.
     */
    public static List<Largest50Objects> getLargest50Objects(ExecutionContext exeCtx) throws CommonException {

        // Create the where clause from the owners
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        // Create the query
        String query = "SELECT OWNER, OBJECT, TYPE, PARTITION_NAME, TOTAL_IN_BYTES FROM ( "
                     + " SELECT OWNER, SEGMENT_NAME OBJECT, SEGMENT_TYPE TYPE, PARTITION_NAME, SUM(BYTES) AS TOTAL_IN_BYTES "
                     + "  FROM DBA_SEGMENTS "
                     + whereClause 
                     + "    AND SEGMENT_TYPE NOT IN ('ROLLBACK', 'TYPE2 UNDO', 'INDEX') "
                     + "    AND SEGMENT_NAME NOT LIKE 'BIN$%'"
                     + "   GROUP BY OWNER, SEGMENT_NAME, SEGMENT_TYPE, PARTITION_NAME, BYTES "
                     + "  ORDER BY BYTES DESC ) "
                     + "WHERE ROWNUM <= 50";
        log.fine("Fetching Largest 50 Objects with query: " + query);
        
        // Declarations
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<Largest50Objects> largest50Objects = new ArrayList<>();
        // Elapsed time covers getting the connection, executing the query and formatting every
        // row, and it is logged only on success.
        long startTime = System.currentTimeMillis();
        try {
            // Create the connection
            conn = exeCtx.getConnection();
    
            // Create the prepared statement and execute the query.
            stmt = SqlUtils.createPreparedStatement(conn, query);
            rs = stmt.executeQuery();
            while(rs.next()) {
                Largest50Objects largest50Object = Largest50Objects.builder()
                                                       .owner(rs.getString("OWNER"))
                                                       .object(rs.getString("OBJECT"))
                                                       .type(rs.getString("TYPE"))
                                                       .partitionName(rs.getString("PARTITION_NAME"))
                                                       .size(rs.getString("TOTAL_IN_BYTES"))
                                                       .build();
                // The byte total arrives as text, is parsed as a double and passed to formatBytes,
                // and the result replaces the raw value. parseDouble needs a numeric string here,
                // and its NumberFormatException is not a SQLException, so it passes the handler
                // below unwrapped.
                largest50Object.setSize(Utilities.formatBytes(Double.parseDouble(largest50Object.getSize())));
                largest50Objects.add(largest50Object);
            }
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
            
        }  catch (SQLException e) {
            // A SQLException from any JDBC step becomes LGEOBJ100 carrying the cause, and the
            // partially filled list is dropped.
            throw new LGEOBJ100(e);
        } finally {
            // Runs on both success and failure, closing the result set, statement and connection
            // in reverse order of opening.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
    
        // Return what we've obtained.
        return largest50Objects;
    }


}
