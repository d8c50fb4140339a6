/*
 * Runs a packaged PL/SQL script against the source database and keeps whatever it writes to
 * DBMS_OUTPUT as one unparsed text block. The factory loads the script text as a resource and
 * executes it on a connection from the execution context. It hands the connection back in a
 * finally block, then wraps the output in a builder-made instance.
 */
package com.oracle.premigration.dbinspector.addinform.oee;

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

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class MpackMetrics {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(MpackMetrics.class.getName());

    /**
     * Raw DBMS_OUTPUT text from the script, stored as returned and not parsed here.
     */
    private String data;    

    public static MpackMetrics getMpackMetrics(ExecutionContext exeCtx) throws CommonException {
        long startTime = System.currentTimeMillis();
        MpackMetrics mpackMetrics = null;

        String mpackScript = new ResourceFinder("common/oee/oee_mpack_metrics.sql").getResourceAsText();

        log.fine("Fetching MPACK metrics by running PL/SQL script oee_mpack_metrics.sql");

        // The context closes the connection, which keeps a shared (API mode) connection open.
        Connection conn = exeCtx.getConnection();
        String mpackDbInfo;
        try {
            mpackDbInfo = SqlUtils.getDbmsOutputFromPlSql(mpackScript, conn);
        } finally {
            // Runs even when the script fails, so the connection is always handed back; the
            // statement and result set arguments are null because none are opened in this method.
            exeCtx.closeIfNotNull(null, null, conn);
        }


        mpackMetrics = MpackMetrics.builder()
            .data(mpackDbInfo)
            .build();

        // The logged time includes loading the script as well as running it.
        log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

        return mpackMetrics;
    
    }
}
