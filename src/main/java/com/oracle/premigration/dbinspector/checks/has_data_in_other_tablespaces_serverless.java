package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;
import java.util.List;

public class has_data_in_other_tablespaces_serverless extends has_data_in_other_tablespaces {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_data_in_other_tablespaces_serverless.class.getName());
    
    public has_data_in_other_tablespaces_serverless() {
        super();
        // all other initialisers are in superclass
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS));
        // Overrides the base class BLOCKER so findings on serverless targets rate only as a
        // WARNING.
        setDeclarativeResult(CheckResult.WARNING);
        
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // super.prepare sets whereClause and andClause, and a first query that is replaced at the
        // end of this method.
        super.prepare(exeCtx);
        String usersWhereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "USERNAME");
        String granteeWhereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "GRANTEE");
        
        // Picks users with a quota on exactly one tablespace, or who hold UNLIMITED TABLESPACE;
        // UNION drops a user who matches both branches.
        String usersWithSingleQuotaQuery = "SELECT USERNAME FROM SYS.DBA_TS_QUOTAS " + usersWhereClause
            + " GROUP BY USERNAME HAVING COUNT(*) = 1 "
            + " UNION "
            + " SELECT GRANTEE AS USERNAME"
            + " FROM SYS.DBA_SYS_PRIVS " + granteeWhereClause + " AND PRIVILEGE = 'UNLIMITED TABLESPACE'";
        
        List<String> usersWithSingleQuotaList;
        try {
            usersWithSingleQuotaList = SqlUtils.getStringList(usersWithSingleQuotaQuery, exeCtx);
            log.info("Users with quota on a single tablespace or granted UNLIMITED TABLESPACE: " + Utilities.join(",",usersWithSingleQuotaList));
        } catch (CommonException e) {
            log.severe("Exception calling SqlUtils.getStringList with '" + usersWithSingleQuotaQuery + "'", e);
            // On a failed lookup the check is skipped as FATAL and the return leaves the query
            // from super.prepare as it stood.
            skipCheck(e.getMessage(), CheckResult.FATAL);
            return;
        }
        
        // The list becomes one more AND condition on S.OWNER, placed after the tablespace clause
        // so the join predicates still come last.
        String usersWithSingleQuota = SqlUtils.createAndClause("S.OWNER", false, usersWithSingleQuotaList);
        
        StringBuilder sqlQuery = new StringBuilder()
            .append(SELECT_FROM).append(whereClause)
            .append(andClause)
            .append(usersWithSingleQuota)
            .append(COMMON_PREDICATES)
            .append(GROUP_AND_ORDER);
        
        setSqlQuery(sqlQuery.toString());
    }
}
