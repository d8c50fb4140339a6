/*
 * Builds an instance-wide warning check that lists directory objects from SYS.DBA_DIRECTORIES for
 * every target cloud except DEFAULT. prepare first installs an unfiltered query sorted by owner
 * and directory name. When the analysis properties name target directories, it asks SqlUtils which
 * source directories are missing there and replaces the query with one restricted by a
 * DIRECTORY_NAME clause. Any early return or helper failure leaves the unfiltered query in place.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.SourceAnalysisProp;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class has_directories extends FilterableCheck {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_directories.class.getName());
    /**
     * BASE_QUERY and ORDER_BY are kept apart so that a WHERE clause can be inserted between them.
     */
    private static final String BASE_QUERY = "SELECT OWNER, DIRECTORY_NAME, DIRECTORY_PATH FROM SYS.DBA_DIRECTORIES";
    private static final String ORDER_BY = " ORDER BY 1,2";

    public has_directories() {
        this.getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        this.getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.ADWD, TargetCloud.ADWS));
        this.getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        this.setScope(Check.Scope.INSTANCE);
        this.setDeclarativeResult(CheckResult.WARNING);
        this.setGrouping(Check.Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        this.setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("DIRECTORY_NAME")
                .objectTypeFixed("DIRECTORY")
                .build());
    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        // Set before any branch, so every early return and the exception path still leave a
        // runnable query that lists all directories.
        this.setSqlQuery(BASE_QUERY + ORDER_BY);

        final String targetDirectoriesString = exeCtx.getAnalysisProperty(SourceAnalysisProp.DIRECTORIES.getKey());

        // Specific directories not specified
        if (targetDirectoriesString == null || targetDirectoriesString.trim().length() == 0) {
            return;
        }

        try {
            // Passed in empty and read afterwards, so the helper is relied on to fill it with the
            // source directory names while it returns the names absent on the target.
            List<String> srcDirectoryList = new ArrayList<>();
            List<String> dirsNotOnTarget = SqlUtils.getDirectoryNamesNotOnTarget(exeCtx, srcDirectoryList);

            // If all source directories match target directories, there's no reason to test it, pass
            if (srcDirectoryList.size() == dirsNotOnTarget.size()) {
                return;
            }

            List<String> dirsList;
            boolean whereIn;

            // If some source directories do NOT exist on target, the failure list will be the name of those directories
            // Otherwise the failure list will be the source directory names that specified for proposed migration
            if (!dirsNotOnTarget.isEmpty()) {
                whereIn = true;
                dirsList = dirsNotOnTarget;
            } else {
                whereIn = false;
                dirsList = srcDirectoryList;
            }
            // Example: source directories [A, B, C] with [C] missing give whereIn true and the
            // list [C]. With none missing, whereIn is false and the list is [A, B, C]. How the
            // flag shapes the clause is decided by createWhereClause.
            final String sqlQuery = BASE_QUERY + SqlUtils.createWhereClause("DIRECTORY_NAME", whereIn, dirsList) + ORDER_BY;
            this.setSqlQuery(sqlQuery);
        } catch (CommonException ce) {
            // The failure is only logged, and the check still runs with the unfiltered query set
            // earlier.
            log.warning("Unexpected exception querying directory names", ce);
            return;
        }
    }
}
