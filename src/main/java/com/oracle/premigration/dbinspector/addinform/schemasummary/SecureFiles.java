/*
 * Summarises LOB storage settings from the DBA_LOBS dictionary view into report rows, one per
 * distinct combination of owner, SECUREFILE, compression, deduplication and encryption values,
 * each with a row count. getSecureFileStats runs a single grouped query filtered by an owner
 * clause from the execution context and maps each result row into an instance through the private
 * all-args constructor. The annotated fields are then rendered into the text, HTML and JSON
 * reports.
 */
package com.oracle.premigration.dbinspector.addinform.schemasummary;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.SECFL100;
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
 * The Lombok all-args constructor takes its parameters in field declaration order.
 * getSecureFileStats passes five String columns positionally, so reordering the String fields
 * would silently swap report values without a compile error.
 */
@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SecureFiles
{
	private static final PremigrationLogger log = PremigrationLogger.getLogger(SecureFiles.class.getName());

	/**
	 * Each String field holds the raw DBA_LOBS column text for its group as returned by the
	 * driver, with no translation.
	 */
	@TextProperty(labelKey = "SRC_SCH_SUMM_OWNER", section = TextReportSectionName.SECURE_FILES_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_SCH_SUMM_OWNER", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription(value = "The owner of the secure file")
	private String owner;

	@TextProperty(labelKey = "SRC_SCH_SUMM_SEC_FILE", section = TextReportSectionName.SECURE_FILES_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_SCH_SUMM_SEC_FILE", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription(value = "Whether the file is stored securely")
	private String secureFile;

	@TextProperty(labelKey = "SRC_SCH_SUMM_COMPRESSION", section = TextReportSectionName.SECURE_FILES_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_SCH_SUMM_COMPRESSION", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription(value = "The compression algorithm used for the file")
	private String compression;

	@TextProperty(labelKey = "SRC_SCH_SUMM_DEDUP", section = TextReportSectionName.SECURE_FILES_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_SCH_SUMM_DEDUP", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription(value = "Whether deduplication is enabled for the file")
	private String deduplication;

	@TextProperty(labelKey = "SRC_SCH_SUMM_ENCRYPT", section = TextReportSectionName.SECURE_FILES_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_SCH_SUMM_ENCRYPT", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription(value = "Whether encryption is enabled for the file")
	private String encrypt;

	/**
	 * Number of DBA_LOBS rows sharing the other five values in this group, read from COUNT(1).
	 */
	@TextProperty(labelKey = "SRC_SCH_SUMM_TOTAL", section = TextReportSectionName.SECURE_FILES_SCHEMA, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
	@HtmlProperty(labelKey = "SRC_SCH_SUMM_TOTAL", section = HtmlReportSectionName.SRC_SCHEMA_SUMMARY_INFORMATION, isClassInfo = false)
	@CpatJsonPropertyDescription(value = "The total number of secure files")
	private long total;

	public static List<SecureFiles> getSecureFileStats(ExecutionContext exeCtx) throws CommonException
	{
		// Placed directly between FROM and GROUP BY, so it must form a complete filter clause on
		// its own.
		String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

		// Grouping on all five columns collapses identical configurations. For example, three LOBs
		// of one owner, two with SECUREFILE YES and one with NO and otherwise equal settings, give
		// two rows with totals 2 and 1. ORDER BY puts the NO row first because 'NO' sorts before
		// 'YES'.
		String query = "SELECT "
				+ "OWNER, SECUREFILE, COMPRESSION, DEDUPLICATION, ENCRYPT, COUNT(1) AS TOTAL "
				+ " FROM DBA_LOBS "
				+ whereClause
				+ " GROUP BY OWNER, SECUREFILE, COMPRESSION, DEDUPLICATION, ENCRYPT "
				+ " ORDER BY 1, 2, 3, 4, 5";

		log.fine("Fetching Secure Files stats with query: " + query);

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<SecureFiles> secureFileStats = new ArrayList<SecureFiles>();
		// The measured interval covers connection acquisition, execution and the whole fetch loop.
		long startTime = System.currentTimeMillis();

		try
		{
			conn = exeCtx.getConnection();
			stmt = SqlUtils.createPreparedStatement(conn, query);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				// Each result row becomes one instance, so an empty result set yields an empty
				// list rather than null.
				SecureFiles secureFileStat = new SecureFiles(rs.getString("OWNER"),
						rs.getString("SECUREFILE"),
						rs.getString("COMPRESSION"),
						rs.getString("DEDUPLICATION"),
						rs.getString("ENCRYPT"),
						rs.getLong("TOTAL"));

				secureFileStats.add(secureFileStat);
			}

			// Logged only when the fetch completes; on failure control goes straight to the catch.
			log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
		} catch (SQLException e)
		{
			// Any SQLException from connecting, preparing, executing or reading is wrapped in
			// SECFL100 and no partial list is returned.
			throw new SECFL100(e);
		} finally
		{
			// The three handles start as null, so whichever were opened before a failure are
			// passed here and closed on both the success and error paths.
			exeCtx.closeIfNotNull(rs, stmt, conn);
		}

		return secureFileStats;
	}

}
