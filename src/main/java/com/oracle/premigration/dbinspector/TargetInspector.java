/*
 * Collects target database properties into the analysis Properties from the ExecutionContext,
 * writes them to the validated properties file, and may add that file to the zip contents. Each
 * TargetInstanceProp that has a SQL query is run first, as either a single value or a comma-joined
 * list. The database version, one block-size entry per tablespace and, when available, the
 * Oracle-maintained user list are added after that. A fetch failure that is not ignored downgrades
 * the returned CheckResult to FATAL but does not stop collection. Only failures while writing the
 * file or resolving its path throw.
 */
package com.oracle.premigration.dbinspector;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.SourceAnalysisProp;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.io.ZipContributor;
import com.oracle.premigration.commons.io.ZipFileHelper;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.AccessDeniedException;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.TGTINSP100;
import com.oracle.premigration.exceptions.TGTINSP101;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

public class TargetInspector {

	private static final PremigrationLogger log = PremigrationLogger.getLogger(TargetInspector.class.getName());

	private TargetInspector() {
	}

	/**
	 * The result starts as PASS and becomes FATAL on any failed fetch that is not ignored. Later
	 * fetches still run, so the properties file is written even after a failure.
	 */
	public static CheckResult fetchTargetProps(final ExecutionContext exeCtx, final String appVersion)
			throws CommonException, AccessDeniedException {
		final Language lang = Language.getInstance();
		CheckResult overallResult = CheckResult.PASS;
		final EnvironmentContext envCtx = exeCtx.getEnvCtx();

		final Properties targetProps = exeCtx.getAnalysisProperties();
		// The tool version is set before any query runs, so it reaches the file even if every
		// query fails.
		targetProps.setProperty(TargetInstanceProp.CPAT_VERSION.getKey(), appVersion);

		for (final TargetInstanceProp tgtProp : TargetInstanceProp.values()) {
			// Don't try to run sql statements that are empty or null.
			if (tgtProp.getSqlQuery() == null || tgtProp.getSqlQuery().isEmpty()) {
				continue;
			}
			try {
				// NONE stores one value. LISTAGG joins all returned rows with commas: rows "A" and
				// "B" become "A,B", and no rows store the default value instead.
				switch (tgtProp.getPostQueryProcessing()) {
				case NONE:
					final String fetchedValue = SqlUtils.getSingleString(tgtProp.getSqlQuery(),
							tgtProp.getDefaultValue(), exeCtx);
					// A null result writes nothing, leaving the key absent or at whatever value
					// the Properties already held.
					if (fetchedValue != null) {
						targetProps.setProperty(tgtProp.getKey(), fetchedValue);
					}
					break;
				case LISTAGG:
					final List<String> fetchedList = SqlUtils.getStringList(tgtProp.getSqlQuery(), exeCtx);
					if (!fetchedList.isEmpty()) {
						targetProps.setProperty(tgtProp.getKey(), Utilities.join(",", fetchedList));
					} else {
						targetProps.setProperty(tgtProp.getKey(), tgtProp.getDefaultValue());
					}
					break;
				// IllegalArgumentException is not a CommonException, so this escapes the catch
				// below and aborts the whole method.
				default:
					throw new IllegalArgumentException(
							"unexpected PostQueryProcessing value: " + tgtProp.getPostQueryProcessing());
				}
			} catch (final CommonException e) {
				// Errors are only fatal when the property does not ignore SQL exceptions.
				final String propFetchFailMsg = Utilities.getPremigrationErrorText("ERROR2003", e, tgtProp.getKey());
				// Ignored failures are logged at info level only, store the default value and
				// leave the overall result unchanged.
				if (tgtProp.getIgnoreSQLException()) {
					log.info(propFetchFailMsg, e);
					targetProps.setProperty(tgtProp.getKey(), tgtProp.getDefaultValue());
				} else {
					Utilities.printAndLogErrorMessage(propFetchFailMsg, envCtx, Level.WARNING, e);
					overallResult = CheckResult.FATAL;
				}
			}
		}
		// The version comes from the context rather than a query. Because it is set after the
		// loop, it replaces anything the loop stored under this key.
		targetProps.setProperty(TargetInstanceProp.DB_VERSION.getKey(), exeCtx.getDatabaseVersion());
		// Add information about the databases tablespace block sizes.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = exeCtx.getConnection();
			// BLOCK_SIZE is cast to text so getString returns it unchanged for the Properties
			// value.
			stmt = SqlUtils.createPreparedStatement(conn,
					"SELECT TABLESPACE_NAME, CAST(BLOCK_SIZE AS VARCHAR2(100)) AS BLOCK_SIZE FROM SYS.DBA_TABLESPACES");
			rs = stmt.executeQuery();
			while (rs.next()) {
				final String tablespaceName = rs.getString(1);
				final String tablespaceSize = rs.getString(2);
				// Each tablespace gets its own key, derived from its name through
				// getKey(tablespaceName).
				targetProps.setProperty(TargetInstanceProp.TABLESPACE_BLOCK_SIZE.getKey(tablespaceName),
						tablespaceSize);
			}
		} catch (SQLException | CommonException e) {
			final String propFetchFailMsg = Utilities.getPremigrationErrorText("ERROR2003", e,
					TargetInstanceProp.TABLESPACE_BLOCK_SIZE.getKey());
			Utilities.printAndLogErrorMessage(propFetchFailMsg, envCtx, Level.WARNING, e);
			overallResult = CheckResult.FATAL;
		} finally {
			// The resources are released on success and on failure.
			exeCtx.closeIfNotNull(rs, stmt, conn);
		}
		// Additional excluded schemas
		if (exeCtx.hasOracleMaintained()) {
			final String keyName = SourceAnalysisProp.ADDITIONAL_EXCLUDED_SCHEMAS.getKey();
			try {
				final List<String> fetchedValue = SqlUtils.getStringList(
						"SELECT USERNAME FROM SYS.DBA_USERS WHERE ORACLE_MAINTAINED = 'Y'", exeCtx);
				targetProps.setProperty(keyName, Utilities.join(",", fetchedValue));
			} catch (final CommonException e) {
				final String propFetchFailMsg = Utilities.getPremigrationErrorText("ERROR2003", e, keyName);
				Utilities.printAndLogErrorMessage(propFetchFailMsg, envCtx, Level.WARNING, e);
				overallResult = CheckResult.FATAL;
			}
		}
		// Write the new properties to file.
		final String propPath = exeCtx.getOutputFilenamesContainer().getValidatedPropertiesFilePath();
		final File outfile = new File(propPath);
		// The stream is closed by try-with-resources. A write failure becomes TGTINSP100, which
		// discards the computed result.
		try (FileOutputStream outputStream = new FileOutputStream(outfile)) {
			targetProps.store(outputStream, "Created by CPAT version " + appVersion);
		} catch (final IOException e) {
			throw new TGTINSP100();
		}

		final String propsLocationMsg;
		try {
			// getCanonicalPath can throw IOException, which is turned into TGTINSP101 after the
			// file has already been written.
			propsLocationMsg = lang.txt("APP_PROPERTIES_LOCATION_MSG", outfile.getCanonicalPath());
		} catch (final IOException e) {
			throw new TGTINSP101();
		}
		Utilities.printAndLogMessage(propsLocationMsg, envCtx, Level.INFO);
		// The zip entry points at the same validated path written above, under the props output
		// filename.
		if (exeCtx.getParsedArgs().isGenZipFile()) {
			final String fileName = exeCtx.getOutputFilenamesContainer().getPropsOutputFilename();
			final String filePath = exeCtx.getOutputFilenamesContainer().getValidatedPropertiesFilePath();
			final ZipContributor fileForZip = ZipFileHelper.createZipContributorForFile(fileName, filePath);
			exeCtx.getZipContents().add(fileForZip);
		}

		return overallResult;
	}

}
