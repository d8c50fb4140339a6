/*
 * Lists table columns of national character types whose declared length exceeds what the target
 * allows, for a schema-scoped check declared as BLOCKER. prepare reads the source MAX_STRING_SIZE
 * and national character set and takes the target values from analysis properties. It then either
 * ends early through skipCheck or stores a DBA_TAB_COLUMNS query. That query's OWNER and
 * TABLE_NAME columns match the filtration metadata.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class nls_nchar_ora_910 extends FilterableCheck {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(nls_nchar_ora_910.class.getName());

    public nls_nchar_ora_910() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER").objectNameColumn("TABLE_NAME").objectTypeFixed("TABLE").build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        String sourceMaxStringSize;
        // When the comparison with V12_1_0_1 is zero or positive, STANDARD is assumed and
        // V$PARAMETER is not read. Otherwise a failed lookup ends the check as FATAL.
        if (Version.V12_1_0_1.compare(exeCtx.getDatabaseVersion()) >= 0) {
            sourceMaxStringSize = "STANDARD";
        } else {
            try {
                String sqlQuery = "SELECT VALUE FROM V$PARAMETER WHERE LOWER(NAME) = 'max_string_size'";
                sourceMaxStringSize = SqlUtils.getSingleString(sqlQuery, exeCtx);
            } catch (Exception e) {
                log.severe(e.toString(), e);
                skipCheck(e.getMessage(), CheckResult.FATAL);
                return;
            }
        }
        String sourceNationalCharSet;
        try {
            String sqlQuery = "SELECT VALUE FROM NLS_DATABASE_PARAMETERS WHERE PARAMETER = 'NLS_NCHAR_CHARACTERSET'";
            sourceNationalCharSet = SqlUtils.getSingleString(sqlQuery, exeCtx);
        } catch (Exception e) {
            log.severe(e.toString(), e);
            skipCheck(e.getMessage(), CheckResult.FATAL);
            return;
        }
        // Missing target properties default to EXTENDED and AL16UTF16.
        String targetMaxStringSize = exeCtx.getAnalysisProperty(TargetInstanceProp.MAX_STRING_SIZE.getKey(), "EXTENDED");
        String targetNationalCharSet = exeCtx.getAnalysisProperty(TargetInstanceProp.NLS_NCHAR_CHARACTERSET.getKey(), "AL16UTF16");

        // Tested first, so an EXTENDED source with a STANDARD target yields WARNING even when the
        // national character set test below would pass.
        if ("EXTENDED".equals(sourceMaxStringSize) && "STANDARD".equals(targetMaxStringSize)) {
            String message = lang.txt("CHECK.NLS_NCHAR_ORA_910.WARNING");
            skipCheck(message, CheckResult.WARNING);
        } else if ("AL16UTF16".equals(sourceNationalCharSet) || "UTF8".equals(targetNationalCharSet)) {
            // An AL16UTF16 source national set or a UTF8 target national set passes without
            // listing any columns.
            String message = lang.txt("CHECK.NLS_NCHAR_ORA_910.PASS");
            skipCheck(message, CheckResult.PASS);
        } else {
            //manual implementation to retrieve nationalcharset data types
            String nvarchar2Length = "STANDARD".equals(targetMaxStringSize) ? "2000" : "16383";
            // NVARCHAR2 columns are allowed 2000 characters for a STANDARD target and 16383
            // otherwise, and NCHAR columns 1000. An NVARCHAR2 of 3000, for instance, is listed for
            // STANDARD but not for EXTENDED. The text after whereClause starts with AND, so the
            // clause built for OWNER must already open a WHERE.
            String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "OWNER");
            String sqlQueryMain = "SELECT OWNER, TABLE_NAME, COLUMN_NAME, DATA_TYPE, CHAR_LENGTH FROM DBA_TAB_COLUMNS " + whereClause + " AND ((DATA_TYPE='NVARCHAR2' AND CHAR_LENGTH>" + nvarchar2Length + ") OR (DATA_TYPE='NCHAR' AND CHAR_LENGTH>1000))";
            setSqlQuery(sqlQueryMain);
        }
    }

}
