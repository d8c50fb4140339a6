/*
 * Reports whether a database user named CSMIG exists, as an informational source-side check for
 * non-autonomous profiles and every listed target cloud. As a Fixable check, it also produces a
 * static SQL fixup meant to remove that schema on the source.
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

public class has_csmig_schema extends Check implements Fixable {



    public has_csmig_schema() {
        //Initialise Check in constructor
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE,LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ADWD, TargetCloud.ATPS, TargetCloud.ADWS,TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));
        setScope(Scope.UNIVERSAL);
        setDeclarativeResult(CheckResult.INFORMATIONAL);
        setGrouping(Group.SOURCE);
    }



    @Override
    public void prepare(ExecutionContext exeCtx) {
        // Any returned row means the schema exists; ACCOUNT_STATUS and CREATED are carried only
        // for the report.
        String sqlQuery = "SELECT USERNAME, ACCOUNT_STATUS, CREATED FROM SYS.DBA_USERS WHERE USERNAME = 'CSMIG'";
        setSqlQuery(sqlQuery);
    }

    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {

            // The fixup file is placed under the run's output directory.
            String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
            String fixupName = "remove_csmig";

        //set up fixup definition
            Fixup.Locus locus = Fixup.Locus.source;
            // A static fixup has its SQL fixed in advance rather than generated from result rows;
            // runAtCDBLevel(false) keeps it at the container being analysed.
            Fixup fixupObject = Fixup.createStaticSqlFixupBuilder(fixupName, locus, parentFolderPath)
                    .runAtCDBLevel(false).build();

            generateStaticFixup(fixupObject);

    }
}
