/*
 * Flags a source database whose V$DATABASE.FORCE_LOGGING is NO in GoldenGate migrations, declares
 * a WARNING, and can emit a static SQL fixup. Only the NONE and NOT_AUTONOMOUS lockdown profiles
 * are registered. prepare sets the query, and generateFixups builds the fixup in the output
 * directory.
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

/**
 * report is not FORCE_LOGGING enabled
 */
public class gg_force_logging extends Check implements Fixable  {

    public gg_force_logging() {
        getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS
        ));
        getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.DEFAULT
        ));
        getMigrationMethods().add(MigrationMethod.GOLDENGATE);
        setScope(Scope.UNIVERSAL);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.SOURCE);
    }


    @Override
    public void prepare(ExecutionContext exeCtx) {
        // The query returns a row only while force logging reads 'NO'; any other value gives no
        // row.
        setSqlQuery("SELECT force_logging FROM v$database WHERE force_logging = 'NO'");
    }

    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        //generate a fixup [gg_enable_force_logging]
        final String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        final String fixupName = "gg_enable_force_logging";
        final Fixup.Locus fixupLocus = Fixup.Locus.source;

        // Unlike the other fixups built here, runAtCDBLevel is fixed to true whether or not the
        // source is a CDB.
        Fixup fixupObject = Fixup.createStaticSqlFixupBuilder("gg_enable_force_logging", fixupLocus, parentFolderPath)
                .runAtCDBLevel(true).build();

        generateStaticFixup(fixupObject);
    }
}
