/*
 * Flags a source database that is not in ARCHIVELOG mode in GoldenGate migrations and declares a
 * BLOCKER. It also writes a SQL file fixup whose statements depend on the instance type and on the
 * detected cloud service. generateFixups builds an SQL_FILE fixup under the source locus, chooses
 * one statement list, writes it through FixupFileHelper and registers the fixup. The choice is
 * layered: a single-instance default, replaced for RAC, and replaced again when cloud detection
 * reports Amazon RDS.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.addinform.CloudService;
import com.oracle.premigration.dbinspector.addinform.InfoCollector;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.dbinspector.fixups.FixupFileHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * GoldenGate - Is the Archive Log enabled?
 */
public class gg_has_archivelog_enabled extends Check implements Fixable {

    public gg_has_archivelog_enabled() {
        getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED,
                LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS
        ));
        getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.DEFAULT
        ));
        getMigrationMethods().add(MigrationMethod.GOLDENGATE);
        setScope(Scope.UNIVERSAL);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.SOURCE);
    }


    @Override
    public void prepare(ExecutionContext exeCtx) {
        // Any LOG_MODE other than ARCHIVELOG, such as NOARCHIVELOG, produces a row.
        setSqlQuery("SELECT LOG_MODE FROM V$DATABASE WHERE LOG_MODE <> 'ARCHIVELOG'");
    }

    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        //generate a SQL file fixup [gg_has_archivelog_enabled.sql]
        final String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        final String fixupName = "gg_has_archivelog_enabled";
        final Fixup.Locus fixupLocus = Fixup.Locus.source;
        final String fileName = "gg_has_archivelog_enabled" + ".sql";
        // The path joins the locus path contribution and the file name with the platform
        // separator, giving <contribution>/gg_has_archivelog_enabled.sql.
        final String relPath = fixupLocus.getPathContribution() + File.separator + fileName;

        // restartRequired is set because the default and RAC statements restart the database to
        // switch the log mode.
        Fixup sqlFixup = Fixup.builder()
                .type(Fixup.FixupType.SQL_FILE)
                .fixupLocus(fixupLocus)
                .runAtCDBLevel(exeCtx.isDatabaseIsCDB())
                .restartRequired(true)
                .fixupName("gg_has_archivelog_enabled")
                .parentPath(parentFolderPath)
                .relativeFilePath(relPath)
                .build();
        // try-with-resources closes the helper after the text is written and the fixup is added,
        // and also closes it when writing throws.
        try (FixupFileHelper fileHelper = new FixupFileHelper(this, sqlFixup)) {
            // Switching to ARCHIVELOG needs a mounted database that is not open, hence the order:
            // shutdown, mount, alter, then open.
            List<String> sqlStatements = Arrays.asList(
                    "SHUTDOWN IMMEDIATE;",
                    "STARTUP MOUNT;",
                    "ALTER DATABASE ARCHIVELOG;",
                    "ALTER DATABASE OPEN;"
            );

            // For RAC, SRVCTL stops the database by its unique name and starts it in mount mode
            // for the ALTER. It then restarts the database normally and reports its status.
            if ("RAC".equals(exeCtx.getInstanceType())) {
                sqlStatements = Arrays.asList(
                        "SRVCTL STOP DATABASE -db " + exeCtx.getDbUniqueName() + " -stopoption immediate;",
                        "SRVCTL START DATABASE -db " + exeCtx.getDbUniqueName() + " -startoption mount;",
                        "ALTER DATABASE ARCHIVELOG;",
                        "SRVCTL STOP DATABASE -db " + exeCtx.getDbUniqueName() + " -stopoption immediate;",
                        "SRVCTL START DATABASE -db " + exeCtx.getDbUniqueName() + ";",
                        "SRVCTL STATUS DATABASE -db " + exeCtx.getDbUniqueName() + ";"
                );
            }

            // Detection runs after the RAC branch, so a match overrides both the default list and
            // the RAC list.
            try {
                CloudService csd = InfoCollector.detectCloudVendor(exeCtx);

                // Both the vendor string and the service-type string must contain the given text;
                // a null result keeps the earlier list.
                if ((csd != null) && csd.getCloudVendor().contains("Amazon Web Services") && csd.getServiceType().contains("Relational Database Service")) {
                    // On RDS the whole list becomes a single call that sets archive log retention
                    // to 72 hours instead of switching the log mode.
                    sqlStatements = Collections.singletonList(
                            "EXEC RDSADMIN.RDSADMIN_UTIL.SET_CONFIGURATION(''ARCHIVELOG RETENTION HOURS'',72);"
                    );
                }
            } catch (Exception ex) {
                // An exception from detection is only printed, which leaves the default or RAC
                // statements in place.
                System.out.println("Could not detect cloud vendor");
            }


            fileHelper.writeFixupText(sqlStatements, 1);
            // The fixup is registered only after its text is written; if writeFixupText throws, it
            // is never added.
            addFixup(sqlFixup);
        }
    }
}
