/*
 * Reports table storage per schema owner. Segments from DBA_SEGMENTS are joined to DBA_TABLES by
 * owner and table name, then counted and their bytes summed. getOwnerTableSegmentStats runs that
 * query with the context's owner filter and maps each row to one instance. Before adding it to the
 * returned list, it replaces the raw byte total in size with formatted text.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.OWNTBLSG100;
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
 * Constructor parameters follow the field order owner, segments, size, matching the three result
 * columns read in the loop.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
@Getter
public class OwnerTableSegments {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(OwnerTableSegments.class.getName());

    @TextProperty(labelKey = "SRC_SCH_SUMM_OWNER", section = TextReportSectionName.OWNER_TABLE_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_OWNER",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The owner of the table")
    private String owner;

    @TextProperty(labelKey = "SRC_SCH_SUMM_SEGMENTS", section = TextReportSectionName.OWNER_TABLE_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SEGMENTS",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The total number of table segments")
    private long segments;

    /**
     * size is the only mutable field, since it briefly holds the unformatted byte sum before the
     * loop overwrites it.
     */
    @Setter
    @TextProperty(labelKey = "SRC_SCH_SUMM_SIZE", section = TextReportSectionName.OWNER_TABLE_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SIZE",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The total size of table segments in gigabytes")
    private String size;

    public static List<OwnerTableSegments> getOwnerTableSegmentStats(ExecutionContext exeCtx) throws CommonException {
        String whereClauseOwners = SqlUtils.createWhereClauseForColumn(exeCtx, "S.OWNER");
        // LIKE '%TABLE%' takes every segment type containing TABLE, such as TABLE PARTITION, so a
        // table with four partition segments adds four to its owner's count. The BIN$ test drops
        // recycle bin tables, and the owner filter must leave the SQL ready for the following AND.
        String query = "SELECT S.OWNER, COUNT(1) AS SEGMENTS, SUM(S.BYTES) AS TOTAL_IN_BYTES " +
                "FROM DBA_SEGMENTS S JOIN DBA_TABLES T ON S.OWNER=T.OWNER AND S.SEGMENT_NAME=T.TABLE_NAME " +
                whereClauseOwners +
                "AND S.SEGMENT_TYPE LIKE '%TABLE%' AND T.TABLE_NAME NOT LIKE 'BIN$%' " +
                "GROUP BY S.OWNER ORDER BY 1";
        log.fine("Fetching Owner TABLE Segments stats with query: " + query);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<OwnerTableSegments> ownerTableSegmentStats = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, query);
            rs = stmt.executeQuery();
            // Each row is one owner, in owner order, because results are grouped and ordered by
            // the first column.
            while (rs.next()) {
                OwnerTableSegments ownerTableSegmentStat = new OwnerTableSegments(
                        rs.getString("OWNER"),
                        rs.getLong("SEGMENTS"),
                        rs.getString("TOTAL_IN_BYTES")
                );
                // A sum such as "524288000" becomes 5.24288E8 before formatBytes turns it into the
                // displayed size.
                ownerTableSegmentStat.setSize(Utilities.formatBytes(Double.parseDouble(ownerTableSegmentStat.getSize())));
                ownerTableSegmentStats.add(ownerTableSegmentStat);
            }
            // Logged only when every row was read, because a failure jumps straight to the catch.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            // The SQLException is wrapped as OWNTBLSG100, and the list built so far is discarded.
            throw new OWNTBLSG100(e);
        } finally {
            // Cleanup runs on both paths and receives whichever handles were opened, with the rest
            // as null.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        return ownerTableSegmentStats;
    }

}
