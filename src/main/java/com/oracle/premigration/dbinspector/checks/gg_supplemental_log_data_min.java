/*
 * Checks, for GoldenGate migrations, whether minimal supplemental logging is disabled on the
 * source database, and supplies a fixup script for it. The constructor registers the profiles,
 * clouds and method the check applies to. prepare sets a query against V$DATABASE whose WHERE
 * keeps its single row only when SUPPLEMENTAL_LOG_DATA_MIN is 'NO', so any returned row marks the
 * problem. generateFixups writes a static SQL fixup into the run's output directory.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;

import java.io.IOException;
import java.util.Arrays;

public class gg_supplemental_log_data_min extends Check implements Fixable {

    public gg_supplemental_log_data_min() {

        getLockdownProfiles()
          .addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,
                                LockdownProfile.ADW_ADWD,
                                LockdownProfile.OLTP_ATPS,
                                LockdownProfile.DWCS_ADWS,
                                LockdownProfile.ADB_UNSUPPORTED,
                                LockdownProfile.NONE,
                                LockdownProfile.NOT_AUTONOMOUS));

        getTargetCloud()
          .addAll(Arrays.asList(TargetCloud.ADWD,
                                TargetCloud.ADWS,
                                TargetCloud.ATPD,
                                TargetCloud.ATPS,
                                TargetCloud.DEFAULT));

        getMigrationMethods().add(MigrationMethod.GOLDENGATE);

        // Universal scope means the query is not narrowed to schemas, and an unmet requirement is
        // declared a blocker for the source.
        setScope(Scope.UNIVERSAL);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.SOURCE);

    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        final String SUPP_LOG_DATA_MIN = "SUPP_LOG_DATA_MIN_ENABLED";
        // The column is aliased so the reported value has a descriptive name, and it can only ever
        // be 'NO' because of the filter.
        final String minimalSLDCheckSql = "SELECT SUPPLEMENTAL_LOG_DATA_MIN AS " + SUPP_LOG_DATA_MIN +
                                          " FROM V$DATABASE" +
                                          " WHERE SUPPLEMENTAL_LOG_DATA_MIN = 'NO'";
        this.setSqlQuery(minimalSLDCheckSql);
    }

    @Override
    public void generateFixups(final ExecutionContext exeCtx) throws IOException {
        final String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        final String fixupName = "gg_add_supplemental_log_data";
        final Fixup.Locus locus = Fixup.Locus.source;

        // The fixup is built from a static SQL script named gg_add_supplemental_log_data and
        // flagged to run at CDB level, since the logging setting belongs to the whole database.
        final Fixup fixupObject =
                Fixup.createStaticSqlFixupBuilder(fixupName, locus, parentFolderPath).runAtCDBLevel(true).build();
        generateStaticFixup(fixupObject);
    }
}
