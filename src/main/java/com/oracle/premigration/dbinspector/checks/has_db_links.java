/*
 * Lists the database links owned by the selected schemas, as a warning for serverless targets.
 * prepare builds one DBA_DB_LINKS query, and the filtering metadata tells the report to match rows
 * by OWNER and DB_LINK as DATABASE LINK objects.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_db_links extends FilterableCheck {

    public has_db_links() {
        //Initialise Check in constructor
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,LockdownProfile.ADW_ADWD,LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE,LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWS,TargetCloud.ATPS));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("DB_LINK")
                .objectTypeFixed("DATABASE LINK")
                .build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        // The Java literal "\\s+" reaches SQL as \s+, so each run of whitespace in HOST, including
        // line breaks in a multi-line connect descriptor, becomes one space in the report.
        String dbLinksSql = "SELECT OWNER, DB_LINK, USERNAME, REGEXP_REPLACE(HOST,'\\s+',' ') AS HOST FROM SYS.DBA_DB_LINKS "
             + whereClause + " ORDER BY 1";

        setSqlQuery(dbLinksSql);

    }
}
