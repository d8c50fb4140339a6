/*
 * Summarises LOB storage per schema owner by joining DBA_SEGMENTS to DBA_LOBS, counting the
 * matched segments and summing their bytes. getOwnerLobSegmentStats adds the owner filter taken
 * from the execution context and runs the query on the context's connection. Each row becomes one
 * instance whose size is rewritten from a raw byte total into formatted text. The annotated fields
 * feed the text, HTML and JSON reports for the owner LOB segment section.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.OWNLSEG100;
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
 * The private all-args constructor takes owner, segments and size in field declaration order,
 * which the row mapping below relies on, so reordering the fields changes that signature.
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Builder
@Getter
public class OwnerLobSegments {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(OwnerLobSegments.class.getName());

    @TextProperty(labelKey = "SRC_SCH_SUMM_OWNER", section = TextReportSectionName.OWNER_LOB_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_OWNER",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The owner of the LOB segment")
    private String owner;

    @TextProperty(labelKey = "SRC_SCH_SUMM_SEGMENTS", section = TextReportSectionName.OWNER_LOB_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SEGMENTS",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The total number of LOB segments")
    private long segments;

    /**
     * Only size has a setter because each row writes it twice: first with the raw TOTAL_IN_BYTES
     * text, then with the formatted value.
     */
    @Setter
    @TextProperty(labelKey = "SRC_SCH_SUMM_SIZE", section = TextReportSectionName.OWNER_LOB_SEG_SCHEMA,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_SCH_SUMM_SIZE",
            section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The total size of LOB segments")
    private String size;


    public static List<OwnerLobSegments> getOwnerLobSegmentStats(ExecutionContext exeCtx) throws CommonException {
        // The owner filter is spliced in directly ahead of the AND conditions, so it has to supply
        // the WHERE keyword and a complete condition on S.OWNER for the SQL to parse.
        String whereClauseOwners = SqlUtils.createWhereClauseForColumn(exeCtx, "S.OWNER");
        // Names starting BIN$ are recycle bin objects and are dropped. COUNT(1) counts joined
        // segment rows per owner, and the outer SELECT passes the grouped columns through, sorted
        // by owner.
        String query = "SELECT OWNER, SEGMENTS, TOTAL_IN_BYTES FROM " +
                "(" +
                "  SELECT S.OWNER, COUNT(1) AS SEGMENTS, SUM(S.BYTES) AS TOTAL_IN_BYTES  " +
                " FROM DBA_SEGMENTS S JOIN DBA_LOBS L ON S.OWNER=L.OWNER AND S.SEGMENT_NAME=L.SEGMENT_NAME " +
                whereClauseOwners +
                "    AND S.SEGMENT_TYPE LIKE 'LOB%' " +
                "    AND L.SEGMENT_NAME NOT LIKE 'BIN$%'  " +
                " GROUP BY S.OWNER  " +
                " ORDER BY 1 " +
                ")";
        log.fine("Fetching Owner LOB Segments stats with query: " + query);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<OwnerLobSegments> ownerLobSegmentStats = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, query);
            rs = stmt.executeQuery();
            while(rs.next()) {
                OwnerLobSegments ownerLobSegmentStat = new OwnerLobSegments(
                        rs.getString("OWNER"),
                        rs.getLong("SEGMENTS"),
                        rs.getString("TOTAL_IN_BYTES")
                );
                // For example a TOTAL_IN_BYTES of "2147483648" is parsed to 2.147483648E9 and
                // handed to formatBytes, whose result replaces the raw text.
                ownerLobSegmentStat.setSize(Utilities.formatBytes(Double.parseDouble(ownerLobSegmentStat.getSize())));
                ownerLobSegmentStats.add(ownerLobSegmentStat);
            }
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            // A SQLException raised anywhere in the try block is wrapped in OWNLSEG100, so callers
            // get no partial list.
            throw new OWNLSEG100(e);
        } finally {
            // Runs whether the query succeeds or throws, so any handle still unassigned at that
            // point is passed as null.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        // An owner set with no matching LOB segments gives an empty list rather than null.
        return ownerLobSegmentStats;
    }

}
