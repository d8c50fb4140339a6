/*
 * Blocks migration to Autonomous Dedicated targets when in-scope schemas hold table columns of
 * ROWID or UROWID type, unless the target is recorded as allowing them. The constructor sets
 * applicability and a blocker result, prepare either skips with a pass or builds the column query,
 * and generateFixups writes a fixed SQL script to run on the target. The filtration metadata maps
 * each result row to its owning table.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.io.IOException;
import java.util.Arrays;

/**
 * Represents a check whose purpose is to check if the db contain columns of type RowId that is not allowed by target.
 */
public class has_columns_of_rowid_type extends FilterableCheck implements Fixable {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_columns_of_rowid_type.class.getName());

    /**
     * Default Constructor
     */
    public has_columns_of_rowid_type() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.DWCS_ADWS, LockdownProfile.OLTP_ATPS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ADWD));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER").objectNameColumn("TABLE_NAME").objectTypeFixed("TABLE").build());
    }

    /**
     * Prepares SQL queries to retrieve information
     * @param exeCtx the execution context
     */
    @Override
    public void prepare(ExecutionContext exeCtx) {
        // The property is read as a string and only a case-insensitive TRUE counts, so a missing
        // value, FALSE or any other text leads to the query.
        final String targetAllowsRowIdType = exeCtx.getAnalysisProperty(TargetInstanceProp.ALLOW_ROWID_COLUMN_TYPE.getKey());

        if ("TRUE".equalsIgnoreCase(targetAllowsRowIdType)) {
            skipCheck(lang.txt("CHECK.HAS_COLUMNS_OF_ROWID_TYPE.SKIPPED_TARGET_ALLOWS"), CheckResult.PASS);
        } else {
            final String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

            // Each matching column yields its own row, so a table with two ROWID columns appears
            // twice; no ORDER BY is given, so rows come in whatever order the database returns.
            String sqlQuery = "SELECT OWNER, " +
                    "TABLE_NAME, " +
                    "COLUMN_NAME " +
                    " FROM SYS.DBA_TAB_COLS " +
                    whereClause +
                    " AND DATA_TYPE IN ('ROWID','UROWID')";

            setSqlQuery(sqlQuery);
        }
    }

    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        final String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();

        // The fixup is a static SQL file named enable_rowid under the target locus of the output
        // directory; its content comes from generateStaticFixup rather than being written here.
        final String fixupName = "enable_rowid";
        final Fixup.Locus locus = Fixup.Locus.target;
        final Fixup fixupObject = Fixup.createStaticSqlFixupBuilder(fixupName, locus, parentFolderPath).build();
        generateStaticFixup(fixupObject);
    }
}
