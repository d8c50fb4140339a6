/*
 * Runs the bundled awr_miner.sql PL/SQL script against the source database and wraps its
 * DBMS_OUTPUT text in an AwrMiner, which exposes it through a Lombok getter. Instances are created
 * only through the builder, because the all-args constructor is private. The method logs how long
 * the whole fetch took.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.commons.io.ResourceFinder;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.sql.Connection;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class AwrMiner {

	private static final PremigrationLogger log = PremigrationLogger.getLogger(AwrMiner.class.getName());

	private String data;

	public static AwrMiner getAwrMinerReport(final ExecutionContext exeCtx) throws CommonException {

		// Timing starts before the script is loaded, so the logged interval covers resource
		// reading as well as execution.
		final long startTime = System.currentTimeMillis();
		final ResourceFinder resourceFinder = new ResourceFinder("common/oee/awr_miner.sql");
		final String awrMinerScript = resourceFinder.getResourceAsText();

		log.fine("Fetching AWR Miner metrics by running PL/SQL script awr_miner.sql");
		// The context closes the connection, which keeps a shared (API mode) connection open.
		final Connection conn = exeCtx.getConnection();
		final String minerDbInfo;
		try {
			minerDbInfo = SqlUtils.getDbmsOutputFromPlSql(awrMinerScript, conn);
		} finally {
			// Only the connection is handed over for closing; the result set and statement slots
			// are passed as null.
			exeCtx.closeIfNotNull(null, null, conn);
		}
		final AwrMiner miner = AwrMiner.builder().data(minerDbInfo).build();

		log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

		return miner;
	}
}
