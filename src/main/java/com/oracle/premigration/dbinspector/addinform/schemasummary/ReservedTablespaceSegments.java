/*
 * Counts segments that sit in tablespaces with reserved names such as SYSTEM, SYSAUX or TEMP,
 * grouped by owner, segment type and tablespace. getSegmentDistributionStats applies the context's
 * owner filter and runs the query on the context's connection. It maps each grouped row to one
 * instance that has no setter and no size calculation.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.RSVDTBSG100;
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
 * The constructor takes owner, segmentType, tablespaceName and segments in declaration order. The
 * first three are all String, so swapping those fields would still compile but would put values
 * under the wrong labels.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
@Getter
public class ReservedTablespaceSegments {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(ReservedTablespaceSegments.class
            .getName());

    @TextProperty(labelKey = "SRC_SCH_SUMM_OWNER", section = TextReportSectionName.RESERVED_TBS_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_OWNER",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The owner of the segment")
    private String owner;

    /**
     * Holds DBA_SEGMENTS.SEGMENT_TYPE exactly as returned, for example TABLE or INDEX, with no
     * mapping.
     */
    @TextProperty(labelKey = "SRC_SCH_SUMM_SEG_TYPE", section = TextReportSectionName.RESERVED_TBS_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SEG_TYPE",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The type of the segment")
    private String segmentType;

    @TextProperty(labelKey = "SRC_SCH_SUMM_TBS_NAME", section = TextReportSectionName.RESERVED_TBS_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_TBS_NAME",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The name of the tablespace")
    private String tablespaceName;

    /**
     * Number of segments for this one owner, type and tablespace combination, not an owner-wide
     * total.
     */
    @TextProperty(labelKey = "SRC_SCH_SUMM_SEGMENTS", section = TextReportSectionName.RESERVED_TBS_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SEGMENTS",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The total number of segments")
    private long segments;

    public static List<ReservedTablespaceSegments> getSegmentDistributionStats(ExecutionContext exeCtx) throws CommonException {
        // Whatever this returns is appended right after "S" with no space between, so it must
        // begin with its own whitespace and the WHERE keyword for the query to parse.
        String whereClauseOwners = SqlUtils.createWhereClauseForColumn(exeCtx, "S.OWNER");
        // NO_MERGE is an Oracle optimizer hint in comment form and does not change which rows come
        // back. A tablespace passes only if its name is in the reserved list and its CONTENTS is
        // neither UNDO nor TEMPORARY. So a TEMP tablespace created as temporary is excluded, while
        // a permanent tablespace that happens to be named TEMP is kept.
        String query =
                "SELECT /*+  NO_MERGE  */ " +
                "      S.OWNER, S.SEGMENT_TYPE, S.TABLESPACE_NAME, COUNT(1) AS SEGMENTS " +
                " FROM SYS.DBA_SEGMENTS S" +
                whereClauseOwners +
                "   AND S.TABLESPACE_NAME IN " +
                    "('SYSTEM','SYSAUX','TEMP','TEMPORARY','RBS','ROLLBACK','ROLLBACKS','RBSEGS')" +
                "   AND S.TABLESPACE_NAME NOT IN " +
                "       (SELECT TABLESPACE_NAME FROM DBA_TABLESPACES " +
                "        WHERE CONTENTS IN ('UNDO','TEMPORARY')) " +
                "GROUP BY S.OWNER, S.SEGMENT_TYPE, S.TABLESPACE_NAME ORDER BY 1,2,3";

        log.fine("Fetching Reserved Tablespace Segments stats with query: " + query);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<ReservedTablespaceSegments> segmentDistributions = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, query);
            rs = stmt.executeQuery();
            // Grouping by three columns yields one row per combination. An owner with three TABLE
            // segments in SYSTEM and one INDEX segment in SYSAUX gives two rows, sorted by owner,
            // type, then tablespace.
            while(rs.next()) {
                ReservedTablespaceSegments segmentDist = new ReservedTablespaceSegments(
                        rs.getString("OWNER"),
                        rs.getString("SEGMENT_TYPE"),
                        rs.getString("TABLESPACE_NAME"),
                        rs.getLong("SEGMENTS")
                );
                segmentDistributions.add(segmentDist);
            }
            // Timing covers connection, execution and row mapping, and is logged only on success.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            // SQL failures are rethrown as RSVDTBSG100, and in that case no list is returned.
            throw new RSVDTBSG100(e);
        } finally {
            // Called on both the success and failure paths, with any handle never assigned passed
            // as null.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        return segmentDistributions;
    }

}
