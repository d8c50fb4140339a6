package com.oracle.premigration.dbinspector.addinform.oee;

import com.oracle.premigration.commons.io.ResourceFinder;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Holds the DBMS_OUTPUT text produced by the bundled PL/SQL script, unparsed.
 */
@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class MpackMetrics {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(MpackMetrics.class.getName());

    private String data;    

    public static MpackMetrics getMpackMetrics(ExecutionContext exeCtx) throws CommonException {
        long startTime = System.currentTimeMillis();
        MpackMetrics mpackMetrics = null;

        // Read from the classpath on every call. The timing below includes this load.
        String mpackScript = new ResourceFinder("common/oee/oee_mpack_metrics.sql").getResourceAsText();

        log.fine("Fetching MPACK metrics by running PL/SQL script oee_mpack_metrics.sql");

        // The context's connection is passed on without being closed by this method.
        String mpackDbInfo = SqlUtils.getDbmsOutputFromPlSql(mpackScript,exeCtx.getConnection());       


        mpackMetrics = MpackMetrics.builder()
            .data(mpackDbInfo)
            .build();

        log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

        return mpackMetrics;
    
    }
}
