/*
 * Warns about table columns of TIMESTAMP WITH LOCAL TIME ZONE type when the source database time
 * zone differs from the target's, and offers a target-side fixup. prepare reads the source
 * DBTIMEZONE into a field, compares it with the target's configured zone, and either skips or
 * builds the column query. generateFixups later uses that same field to write an ALTER DATABASE
 * statement, so it depends on prepare having set it.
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
import com.oracle.premigration.dbinspector.fixups.FixupFileHelper;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * This class represents a check that determines if there are tables with datatype 'TIMESTAMP .. WITH LOCAL TIME ZONE'
 * while the source database time zone differs from the target database time zone.
 */
public class has_columns_with_local_timezone extends FilterableCheck implements Fixable {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_columns_with_local_timezone.class
            .getName());

    /**
     * Set only in prepare after a successful read; if prepare skipped before that point it stays
     * null when generateFixups reads it.
     */
    private String srcDBTimeZone;

    /**
     * default constructor
     */
    public has_columns_with_local_timezone() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE, MigrationMethod.XTTS));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.OTHER);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER").objectNameColumn("TABLE_NAME").objectTypeFixed("TABLE").build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // Each skip here is followed by return, so no query is set once a result has been decided.
        if (exeCtx.isNoUsersInTablespaceList()) {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
            return;
        }

        try {
            this.srcDBTimeZone = SqlUtils.getSingleString("SELECT DBTIMEZONE FROM DUAL", exeCtx);
            log.info("srcDBTimeZone = " + this.srcDBTimeZone);
        } catch (CommonException e) {
            final String errorMessage = Utilities.getPremigrationErrorText("ERROR2011");
            Utilities.printAndLogErrorMessage(errorMessage, exeCtx.getEnvCtx(), Level.SEVERE, e);
            // A failed read of the source zone is logged as ERROR2011 and ends the check as FATAL,
            // since there is nothing to compare.
            skipCheck(e.getMessage(), CheckResult.FATAL);
            return;
        }

        // A target with no configured zone counts as +00:00. The comparison is an exact string
        // match, so offsets written differently, such as +00:00 and UTC, count as different.
        final String tgtDBTimeZone = exeCtx.getAnalysisProperty(TargetInstanceProp.DB_TIME_ZONE.getKey(), "+00:00");
        log.info("tgtDBTimeZone = " + tgtDBTimeZone);

        if (tgtDBTimeZone.equals(this.srcDBTimeZone)) {
            final String message = lang.txt("CHECK.HAS_COLUMNS_WITH_LOCAL_TIMEZONE.SKIP", getName(), "DBTIMEZONE", this.srcDBTimeZone);
            skipCheck(message, CheckResult.PASS);
            return;
        }

        final String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "C.OWNER");

        // Joining to DBA_OBJECTS keeps only columns of real tables and drops those of views; the
        // LIKE pattern matches any fractional-second precision, e.g. TIMESTAMP(6) WITH LOCAL TIME
        // ZONE.
        final String sqlQuery = "SELECT C.OWNER, C.TABLE_NAME" +
                ", C.COLUMN_NAME, C.DATA_TYPE " +
                " FROM DBA_TAB_COLS C, DBA_OBJECTS O" +
                whereClause +
                "   AND C.DATA_TYPE LIKE 'TIMESTAMP%WITH LOCAL TIME ZONE'" +
                "   AND C.OWNER=O.OWNER" +
                "   AND C.TABLE_NAME = O.OBJECT_NAME" +
                "   AND O.OBJECT_TYPE = 'TABLE' ORDER BY 1,2,3,4";

        setSqlQuery(sqlQuery);
    }

    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        final String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        final String fixupName = "alter_time_zone";
        final Fixup.Locus locus = Fixup.Locus.target;

        // The relative path is the locus's path part plus alter_time_zone.sql.
        final String relPath = locus.getPathContribution() + File.separator + fixupName + "." + "sql";
        // Marked as needing a restart and as not run at CDB level.
        final Fixup sqlFixup = Fixup.builder()
                .type(Fixup.FixupType.SQL_FILE)
                .fixupLocus(locus)
                .runAtCDBLevel(false)
                .restartRequired(true)
                .fixupName(fixupName)
                .parentPath(parentFolderPath)
                .relativeFilePath(relPath)
                .build();

        try (final FixupFileHelper fileHelper = new FixupFileHelper(this, sqlFixup)) {
            // Sets the target zone to the source value; with a source of -05:00 it writes ALTER
            // DATABASE SET TIME_ZONE = '-05:00';. The fixup is registered only after the write,
            // and try-with-resources closes the helper.
            final List<String> sqlStatements = Collections.singletonList("ALTER DATABASE SET TIME_ZONE = '" + srcDBTimeZone + "';");
            fileHelper.writeFixupText(sqlStatements, 1);
            addFixup(sqlFixup);
        }
    }
}
