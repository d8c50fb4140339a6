/*
 * Lists the tables of the source database that use hybrid columnar compression, as records of
 * owner, table name and compression type annotated for the text, HTML and JSON reports.
 * getHCCTableData builds one query around an owner filter that SqlUtils derives from the execution
 * context, maps each row to a record, and hands its JDBC objects to the execution context for
 * closing in every case. createEmptyHCCTableInstance returns an all-null record for reports that
 * have no such tables.
 */
package com.oracle.premigration.dbinspector.addinform.supplemental;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.HYCCTBL100;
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

import lombok.Builder;
import lombok.Getter;

/**
 * Gather information about the existing tables using Hybrid Columnar Compression
 * <p>
 */
@Getter
public class HybridColumnarCompressionTable {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(HybridColumnarCompressionTable.class.getName());
    /**
     * All three fields go to the HCC_INFO text section and the supplemental HTML section, and each
     * uses one label key for both formats.
     */
    @TextProperty(labelKey = "SRC_HCC_TABLE_OWNER", section = TextReportSectionName.HCC_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_HCC_TABLE_OWNER", section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The owner of the table with Hybrid Columnar Compression")
    private String owner;
    @TextProperty(labelKey = "SRC_HCC_TABLE_NAME", section = TextReportSectionName.HCC_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_HCC_TABLE_NAME", section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The name of the table with Hybrid Columnar Compression")
    private String tableName;
    @TextProperty(labelKey = "SRC_HCC_COMPRESS_FOR", section = TextReportSectionName.HCC_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_HCC_COMPRESS_FOR", section = HtmlReportSectionName.SRC_SUPPLEMENTAL_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The type of compression; typically 'QUERY HIGH','QUERY LOW','ARCHIVE HIGH', or 'ARCHIVE LOW'")
    private String compressFor;

    /**
     * Gather table info for hybrid columnar compression; populates a list of {@link HybridColumnarCompressionTable} objects.
     *
     * @param exeCtx the Premigration API Execution Context
     * @return a list of hybrid columnar compression table info
     * @throws CommonException when an error occurs;
     */
    public static List<HybridColumnarCompressionTable> getHCCTableData(final ExecutionContext exeCtx) throws CommonException {
        // Stays empty, not null, when no table matches.
        List<HybridColumnarCompressionTable> hccTableData = new ArrayList<>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The text appended after this clause begins with AND, so the clause has to open with
        // WHERE and at least one condition for the query to parse.
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        // Keeps only tables with compression enabled and a COMPRESS_FOR among the four listed
        // types; any other value, or NULL, is excluded. Rows come sorted by owner and then table
        // name.
        final String hccTablesQuery = "SELECT OWNER, TABLE_NAME, COMPRESS_FOR FROM SYS.DBA_TABLES " +
                whereClause +
                " AND COMPRESSION='ENABLED' AND COMPRESS_FOR IN " +
                "('QUERY HIGH','QUERY LOW','ARCHIVE HIGH','ARCHIVE LOW') " +
                "ORDER BY 1,2";
        log.fine("Fetching HCC table data with query: " + hccTablesQuery);
        // Timing starts before the connection is obtained, so the logged interval includes
        // connection and preparation time.
        long startTime = System.currentTimeMillis();
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, hccTablesQuery);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // getString returns null for SQL NULL, but the IN filter already rules out a null
                // COMPRESS_FOR for any returned row.
                String tableOwner = rs.getString("OWNER");
                String tableName = rs.getString("TABLE_NAME");
                String compressFor = rs.getString("COMPRESS_FOR");
                HybridColumnarCompressionTable hccTable =
                        new HybridColumnarCompressionTable(tableOwner, tableName, compressFor);
                hccTableData.add(hccTable);
            }
            // Logged only when the whole result set was read without an SQLException.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            // Only SQLException is wrapped in HYCCTBL100, with the original as its cause.
            throw new HYCCTBL100(e);
        } finally {
            // Runs after success and failure alike, passing the result set, the statement and then
            // the connection.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }

        // Skipped when the query fails, since the exception leaves the method first.
        log.fine("Count of HCC tables: " + hccTableData.size());
        return hccTableData;
    }

    /**
     * Create an empty HybridColumnarCompressionTable instance for reporting if there is no data
     *
     * @return empty HybridColumnarCompressionTable instance
     */
    public static HybridColumnarCompressionTable createEmptyHCCTableInstance() {
        // No setters are called, so all three fields are null; a record built from a query row
        // always has a non-null compressFor, which tells the two apart.
        return HybridColumnarCompressionTable.builder().build();
    }

    /**
     * Private, so records come only from the row mapping above or the generated builder; values
     * are stored without checks.
     */
    @Builder
    private HybridColumnarCompressionTable(final String owner, final String tableName, final String compressFor) {
        this.owner = owner;
        this.tableName = tableName;
        this.compressFor = compressFor;
    }
}
