/*
 * Builds a query for a universal-scope check declared as WARNING; the query yields a row only when
 * the source national character set differs from the target value.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;

public class nls_national_character_set extends Check {

    public nls_national_character_set() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE, MigrationMethod.XTTS));
        setScope(Scope.UNIVERSAL);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.TARGET);
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // Falls back to AL16UTF16 when no target property is set.
        String targetNationalCharSet = exeCtx.getAnalysisProperty(TargetInstanceProp.NLS_NCHAR_CHARACTERSET.getKey(), "AL16UTF16");
        // quotes are doubled so the value stays a single SQL string literal
        String quotedTargetNationalCharSet = String.valueOf(targetNationalCharSet).replace("'", "''");
        // The target value is selected as a literal TARGET_NCHAR column next to SOURCE_NCHAR. With
        // source AL16UTF16 and target UTF8 one row shows both, while equal values leave the result
        // empty.
        String sqlQueryMain = "SELECT VALUE SOURCE_NCHAR, '" + quotedTargetNationalCharSet + "' TARGET_NCHAR FROM NLS_DATABASE_PARAMETERS WHERE PARAMETER = 'NLS_NCHAR_CHARACTERSET' AND VALUE != '" + quotedTargetNationalCharSet + "'";
        setSqlQuery(sqlQueryMain);
    }

}
