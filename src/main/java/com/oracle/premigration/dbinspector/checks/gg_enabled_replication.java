/*
 * Flags a source database whose ENABLE_GOLDENGATE_REPLICATION parameter is FALSE in GoldenGate
 * migrations, and can emit a static SQL fixup for it. The constructor registers the lockdown
 * profiles, target clouds, migration method and a BLOCKER declared result. prepare supplies the
 * detection query, and generateFixups builds the fixup in the output directory of the execution
 * context.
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
 * report is not GoldenGate Replication enabled
 */
public class gg_enabled_replication extends Check implements Fixable {

    public gg_enabled_replication() {
        getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED,
                LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS
        ));
        getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.DEFAULT
        ));
        getMigrationMethods().add(MigrationMethod.GOLDENGATE);
        setScope(Scope.UNIVERSAL);
        // The class does not override determineResult, so BLOCKER is the only result it declares
        // itself.
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.SOURCE);
    }


    @Override
    public void prepare(ExecutionContext exeCtx) {
        // A row comes back only when the parameter is FALSE. The name is compared in upper case,
        // but the value must equal 'FALSE' exactly, so a value in any other case returns no row.
        setSqlQuery("SELECT name, value FROM v$parameter WHERE UPPER(name) = 'ENABLE_GOLDENGATE_REPLICATION' AND value = 'FALSE'");
    }

    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        //generate a fixup [gg_enable_replication]
        final String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        final String fixupName = "gg_enable_replication";
        final Fixup.Locus fixupLocus = Fixup.Locus.source;

        // Passing the CDB flag means the generated script runs at CDB level only when the source
        // is a container database.
        Fixup fixupObject = Fixup.createStaticSqlFixupBuilder("gg_enable_replication", fixupLocus, parentFolderPath)
                .runAtCDBLevel(exeCtx.isDatabaseIsCDB()).build();

        generateStaticFixup(fixupObject);
    }
}
