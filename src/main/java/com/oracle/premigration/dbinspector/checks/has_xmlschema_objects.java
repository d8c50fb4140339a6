/*
 * Builds a blocker check that lists the XML schemas registered in the source database, for the
 * four listed target clouds and for Data Pump or GoldenGate migrations. The constructor records
 * where the check applies. initFiltrationMetadata tells the report which result columns hold the
 * owner and the object name. prepare then either installs the query or skips the check with PASS.
 * It asks the execution context whether SYS.DBA_XML_SCHEMAS exists before building SQL that reads
 * from it.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_xmlschema_objects extends FilterableCheck {


    public has_xmlschema_objects() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ATPS));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        setScope(Scope.UNIVERSAL);
        // Findings report BLOCKER, while the skip path in prepare reports PASS instead.
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.TARGET);

    }

    @Override
    public void initFiltrationMetadata() {
        // These column names must match the SELECT list built in prepare (OWNER, SCHEMA_URL), and
        // the type is fixed because every row is an XML schema.
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("SCHEMA_URL")
                .objectTypeFixed("XML SCHEMA")
                .build());

    }
    @Override
    public void prepare(ExecutionContext exeCtx) {
        // When this dictionary table is absent, no query runs and the check is skipped.
        boolean hasDbaXmlSchemas = exeCtx.hasDatabaseObject(DatabaseObject.builder()
                        .schema("SYS").table("DBA_XML_SCHEMAS")
                .build());
        if (hasDbaXmlSchemas) {
            // Empty by default, so the concatenation below adds nothing unless the branch runs.
            String unionSystemOwned = "";
            // SYSTEM-owned schemas join the result only in FULL mode when the context reports
            // ORACLE_MAINTAINED support. They are joined to DBA_OBJECTS on INT_OBJNAME so that
            // only those whose object is not Oracle-maintained are kept; UNION also drops
            // duplicate rows.
            if (exeCtx.hasOracleMaintained() && exeCtx.getAnalysisMode() == AnalysisMode.FULL) {
                unionSystemOwned = " UNION "
                        + " SELECT S.OWNER, S.SCHEMA_URL FROM SYS.DBA_XML_SCHEMAS S, SYS.DBA_OBJECTS O "
                        + "  WHERE S.INT_OBJNAME = O.OBJECT_NAME "
                        + "    AND S.OWNER IN ('SYSTEM') "
                        + "    AND O.ORACLE_MAINTAINED='N' ";
            }
            // This owner filter lands before the UNION, so it applies only to the first branch and
            // not to the SYSTEM branch.
            final String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
            // The outer SELECT lets one ORDER BY 1,2 sort the combined rows by owner, then by
            // schema URL.
            final String sqlQuery = "SELECT OWNER, SCHEMA_URL FROM ("
                    + " SELECT S.OWNER, S.SCHEMA_URL FROM SYS.DBA_XML_SCHEMAS S "
                    + whereClause 
                    + unionSystemOwned
                    + ") ORDER BY 1,2";
            setSqlQuery(sqlQuery);
        } else {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_MISSING",
                    getName(), "SYS.DBA_XML_SCHEMAS", "TABLE"), CheckResult.PASS);
        }
    }

}
