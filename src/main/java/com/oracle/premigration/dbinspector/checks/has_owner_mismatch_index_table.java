/*
 * Declares a schema-scoped check that finds indexes owned by a different schema than the table
 * they index. prepare builds the query at run time from the execution context. It copies the
 * source and exclude schema lists, forces SYS and SYSTEM into scope, and turns the chosen list
 * into owner conditions on both the index owner and the table owner. It then stores the finished
 * SQL with setSqlQuery.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.SqlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class has_owner_mismatch_index_table extends Check {

    public has_owner_mismatch_index_table() {

        this.getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.PAAS_ATPD,
                LockdownProfile.ADW_ADWD,
                LockdownProfile.NONE,
                LockdownProfile.DWCS_ADWS,
                LockdownProfile.OLTP_ATPS,
                LockdownProfile.ADB_UNSUPPORTED,
                LockdownProfile.NOT_AUTONOMOUS
        ));

        this.getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ADWD, 
                TargetCloud.ADWS,
                TargetCloud.ATPD,
                TargetCloud.ATPS,
                TargetCloud.DEFAULT
        ));

        this.getMigrationMethods().addAll(Arrays.asList(
                MigrationMethod.GOLDENGATE,
                MigrationMethod.DATAPUMP,
                MigrationMethod.DATAPUMP_DBLINK,
                MigrationMethod.XTTS
        ));

        this.setScope(Scope.SCHEMA);
        this.setDeclarativeResult(CheckResult.WARNING);
        this.setGrouping(Group.SOURCE);
    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        // prepare does not return after skipCheck, so the query below is still built and set even
        // when the check is marked skipped.
        if (exeCtx.isNoUsersInTablespaceList()) {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
        }
        
        // Make sure SYS and SYSTEM are covered by the owner filters. Copies of the shared lists
        // are changed, so that the other checks keep the analysed schemas.
        List<String> targetSchemas = exeCtx.getSourceSchemas() == null ? null : new ArrayList<>(exeCtx.getSourceSchemas());
        List<String> excludeSchemas = new ArrayList<>(exeCtx.getExcludeSchemas());
        // With an explicit schema list, both names are appended, which adds a second copy if one
        // is already there. With no list, they are removed from the exclude list instead.
        boolean includeIn = targetSchemas != null && !targetSchemas.isEmpty();
        // Example: sources [HR] become [HR, SYS, SYSTEM] with includeIn true. A null or empty
        // source list with excludes [SYS, SYSTEM, APP] leaves [APP] with includeIn false, so SYS
        // and SYSTEM are no longer excluded.
        if (includeIn) {
            targetSchemas.add("SYS");
            targetSchemas.add("SYSTEM");
        } else {
            excludeSchemas.remove("SYS");
            excludeSchemas.remove("SYSTEM");
        }
        // includeIn also tells the helper whether the list includes or excludes owners, so the
        // list and the flag must stay paired.
        List<String> ownerSchemas = includeIn ? targetSchemas : excludeSchemas;
        
        // The two fragments are joined with nothing between them inside the parentheses. Only the
        // second passes OR as its last argument, so the helper's output for that argument decides
        // how the owner and table-owner conditions combine.
        String ownerClause = SqlUtils.createConjunctionClause("a.OWNER", includeIn, ownerSchemas, "");
        String ownerTableClause = SqlUtils.createConjunctionClause("a.table_owner", includeIn, ownerSchemas, "OR");
        // The self-join matches a and b on table owner, table name, owner and index name, so every
        // row meets at least itself. Combined with a.owner = b.owner, the a.table_owner <> b.owner
        // test keeps the indexes whose owner differs from their table's owner.
        String sqlQuery = "select a.table_owner, a.table_name, a.owner, a.index_name " +
            "from dba_indexes a, dba_indexes b " + 
            " where a.table_owner = b.table_owner " +
            "and a.table_name = b.table_name " + 
            "and a.owner = b.owner " + 
            "and a.index_name = b.index_name " +
            " and a.table_owner <> b.owner " +
            " AND (" + 
            ownerClause + ownerTableClause + ")";
       
        this.setSqlQuery(sqlQuery);
    }

}
