/*
 * Reports JAVA SOURCE objects in the in-scope schemas as a BLOCKER for ATPS and ADWS targets whose
 * JavaVM status is not VALID. prepare either skips the check with PASS or sets a query on
 * SYS.DBA_OBJECTS. generateFixups emits the same enable_javavm static target fixup as
 * has_java_objects, so both checks point to one remedy.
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
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.io.IOException;
import java.util.Arrays;

public class has_java_source extends FilterableCheck implements Fixable {

    public has_java_source() {
        getLockdownProfiles().addAll(
                Arrays.asList(
                        LockdownProfile.PAAS_ATPD,
                        LockdownProfile.ADW_ADWD,
                        LockdownProfile.OLTP_ATPS,
                        LockdownProfile.DWCS_ADWS,
                        LockdownProfile.ADB_UNSUPPORTED,
                        LockdownProfile.NONE,
                        LockdownProfile.NOT_AUTONOMOUS
                ));
        // Only ATPS and ADWS are targeted, while every lockdown profile is accepted.
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS));
        getMigrationMethods().addAll(Arrays.asList(
                MigrationMethod.DATAPUMP,
                MigrationMethod.DATAPUMP_DBLINK,
                MigrationMethod.GOLDENGATE
        ));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        // The query filters on a single object type, so the type is fixed as JAVA SOURCE instead
        // of being read from a column.
        super.setFiltrationMetadata(
                CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER")
                        .objectNameColumn("OBJECT_NAME")
                        .objectTypeFixed("JAVA SOURCE")
                        .build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // A missing status falls back to "NOPE", which is not VALID, so the objects are still
        // listed. Only a case-insensitive "VALID" skips the check with PASS.
        if ("VALID".equalsIgnoreCase(exeCtx.getAnalysisProperty(TargetInstanceProp.JAVAVM_STATUS.getKey(),"NOPE"))) {
            skipCheck(
                    lang.txt("CHECK_SKIPPED_BECAUSE_JAVA_STATUS_VALID", getName()), CheckResult.PASS
            );
        } else {
            String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
            // The query returns owner, name, type and status for each Java source object, sorted
            // by owner and name.
            String hasJavaSourcesSql = "SELECT OWNER, OBJECT_NAME, OBJECT_TYPE, STATUS " +
                    "FROM SYS.DBA_OBJECTS " + whereClause +
                    " AND OBJECT_TYPE ='JAVA SOURCE' ORDER BY 1, 2";
            setSqlQuery(hasJavaSourcesSql);
        }
    }

    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        String fixupName = "enable_javavm";

        Fixup.Locus locus = Fixup.Locus.target;
        Fixup fixupObject = Fixup.createStaticSqlFixupBuilder(
                fixupName, locus, parentFolderPath)
                .restartRequired(true)
                .build();

        generateStaticFixup(fixupObject);
    }
}
