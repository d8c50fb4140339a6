package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.AnalysisPropHelper;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;
import java.util.List;

/**
 * This class represents a generic check of the tablespaces assigned to each "USERNAME" in SYS.DBA_USERS, in the
 * tablespace columns specified by column names
 */
public abstract class has_absent_tablespaces extends FilterableCheck {
    private final static PremigrationLogger log = PremigrationLogger.getLogger(has_absent_tablespaces.class.getName());

    /**
     * The default list of tablespaces handed to the analysis property helper
     */
    protected List<String> defaultList;

    /**
     * Names of tablespace columns in SYS.DBA_USERS
     */
    protected List<String> tablespaceColumnNames;

    /**
     * Default Constructor
     */
    protected has_absent_tablespaces() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ADWD, TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE, MigrationMethod.XTTS));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("USERNAME").objectNameColumn("USERNAME").objectTypeFixed("USER").build());
    }

    /**
     * Prepares SQL queries to retrieve information
     * @param exeCtx the execution context
     */
    @Override
    public void prepare(ExecutionContext exeCtx) {
        /* Skip check when the migration method maps all tablespaces. */
        final AnalysisPropHelper propHelper = new AnalysisPropHelper(exeCtx, defaultList, tablespaceColumnNames);
        if (propHelper.isMigrationMethodMappingAll()) {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_MIGRATION_METHOD_TABLESPACE_MAPPING_ALL", getName()), CheckResult.PASS);
        }

        final String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "USERNAME");
        final String andClause = propHelper.getTablespaceAndClause();
        final String selectColumns = Utilities.join(",", tablespaceColumnNames);

        final String sqlQuery = "SELECT USERNAME, " + selectColumns + " FROM SYS.DBA_USERS"
                + whereClause
                + andClause
                + " ORDER BY 1";

        setSqlQuery(sqlQuery);
    }
}
