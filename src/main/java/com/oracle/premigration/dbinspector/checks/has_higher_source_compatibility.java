/*
 * Checks whether the source database's compatible parameter is higher than the target's
 * compatibility version, for XTTS migrations only. prepare must run before determineResult: it
 * copies the target version from the analysis properties into targetCompVersion and sets a query
 * that reads the source value from V$PARAMETER. determineResult takes COMP_VERSION from the first
 * relevant-object row and appends a TARGET row to the same list, so the source and target values
 * appear side by side. It returns FATAL when there are no rows, WARNING when the target is
 * unknown, BLOCKER when the target is lower, and PASS otherwise.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class has_higher_source_compatibility extends Check {

    /**
     * Empty means no target version is known. It is replaced only when the property is non-blank,
     * so a missing or whitespace-only property leads to the WARNING path in determineResult.
     */
    private String targetCompVersion = "";

    public has_higher_source_compatibility() {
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
        getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ATPD, TargetCloud.ADWD, TargetCloud.DEFAULT
        ));
        getMigrationMethods().add(MigrationMethod.XTTS);
        setScope(Scope.UNIVERSAL);
        setGrouping(Group.SOURCE);
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // determine the target compatibility
        if (exeCtx.getAnalysisProperty(TargetInstanceProp.COMPATIBILITY_VERSION.getKey()) != null &&
                !exeCtx.getAnalysisProperty(TargetInstanceProp.COMPATIBILITY_VERSION.getKey()).trim().isEmpty() ) {
            // The blank test uses a trimmed copy, but the value is stored exactly as the property
            // returns it.
            this.targetCompVersion = exeCtx.getAnalysisProperty(TargetInstanceProp.COMPATIBILITY_VERSION.getKey());
        }

        // determine the source compatibility
        String sqlQuery = "SELECT 'SOURCE' AS DB, VALUE AS COMP_VERSION FROM V$PARAMETER WHERE NAME = 'compatible'";
        // The query returns one row labelled SOURCE, with a COMP_VERSION column that
        // determineResult reads by that name.
        setSqlQuery(sqlQuery);
    }

    /**
     * Check if the source compatibility version is higher than the target compatibility version
     */
    @Override
    public CheckResult determineResult() {
        // Without a source row there is nothing to compare, so the missing value is reported and
        // the check ends as FATAL.
        if (getRelevantObjectsData() == null || getRelevantObjectsData().isEmpty()) {
            processInvalidValue("Source Compatibility");
            return CheckResult.FATAL;
        }

        // Only the first row is used. The query on the compatible parameter returns a single row.
        String sourceCompVersion = getRelevantObjectsData().get(0).get("COMP_VERSION");

        // no target version detected
        if (targetCompVersion.isEmpty()) {
            // A TARGET row marked UNKNOWN is still added, so the report shows the missing side
            // next to the source value.
            Map<String, String> targetInfo = new HashMap<>();
            targetInfo.put("DB", "TARGET");
            targetInfo.put("COMP_VERSION", "UNKNOWN");
            getRelevantObjectsData().add(targetInfo);
            setAction(lang.txt("CHECK.HAS_HIGHER_SOURCE_COMPATIBILITY.ACTION_NO_TARGET_ANALYSIS"));
            return CheckResult.WARNING;
        }

        Map<String, String> targetInfo = new HashMap<>();
        targetInfo.put("DB", "TARGET");
        targetInfo.put("COMP_VERSION", targetCompVersion);
        getRelevantObjectsData().add(targetInfo);

        List<Integer> sourceCompList = Version.toList(sourceCompVersion);
        List<Integer> targetCompList = Version.toList(targetCompVersion);
        // The arguments are target first, then source, so a negative result means the target sorts
        // below the source. Equal versions, such as 19.0.0 on both sides, give zero and fall
        // through to PASS.
        if (Version.compare(targetCompList, sourceCompList) < 0) {
            return CheckResult.BLOCKER;
        }

        return CheckResult.PASS; // default return
    }
}
