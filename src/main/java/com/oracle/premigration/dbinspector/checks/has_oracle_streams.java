/*
 * Declares an instance-scoped pre-migration check that lists Streams-style capture, apply,
 * propagation and message configuration found in the source database's dictionary views. The
 * constructor fills the inherited applicability sets and fixes the query once, because the query
 * text does not depend on the connection or on any schema filter. prepare then uses the database
 * version and container type to decide whether to skip the check with a PASS result.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;

public class has_oracle_streams extends Check {

    public has_oracle_streams() {

        // Lockdown profiles, target clouds and migration methods are added to the inherited sets,
        // not swapped in; here the profile set gets only NONE and NOT_AUTONOMOUS.
        this.getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.NONE, 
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
                MigrationMethod.DATAPUMP,
                MigrationMethod.DATAPUMP_DBLINK,
                MigrationMethod.GOLDENGATE,
                MigrationMethod.XTTS
        ));

        this.setScope(Scope.INSTANCE);
        this.setDeclarativeResult(CheckResult.WARNING);
        // The query is a constant, so it is set here once, while the other checks build theirs in
        // prepare because their SQL depends on schema filters.
        this.setSqlQuery(FIND_ORACLE_STREAMS);
        this.setGrouping(Group.SOURCE);

    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        // The skip applies when V19_1_0_0.compare of the database version returns zero or less, or
        // when the database is a container database; with the OR, either condition alone is
        // enough.
        if (( Version.V19_1_0_0.compare(exeCtx.getDatabaseVersion())<=0 ) || (exeCtx.isDatabaseIsCDB())){
            // The skip carries PASS as its result, and its message text comes from lang.txt under
            // this key rather than being composed here.
            skipCheck(lang.txt("CHECK.HAS_ORACLE_STREAMS.SKIP"), CheckResult.PASS);
        }
    }
    
    /**
     * Union of thirteen dictionary queries that each return the same four columns, STREAMS_NAME,
     * OBJECT_NAME, OBJECT_OWNER and OBJECT_TYPE, where OBJECT_TYPE is one of CAPTURE, APPLY,
     * PROPAGATION or MESSAGE. Branches whose view has no owner or object name put a single space
     * in that slot, so every branch keeps the same shape. The prepared-database branch uses the
     * literal DATABASE plus its timestamp as text. UNION ALL keeps duplicate rows, and only the
     * message-consumer branch filters, dropping queues owned by SYS.
     */
    protected static final String FIND_ORACLE_STREAMS = 
        "SELECT CAPTURE_NAME AS STREAMS_NAME, "
        + "QUEUE_NAME AS OBJECT_NAME, "
        + "QUEUE_OWNER AS OBJECT_OWNER, "
        + "'CAPTURE' AS OBJECT_TYPE "
        + "FROM SYS.DBA_CAPTURE "
        + "UNION ALL "
        + "SELECT CAPTURE_NAME AS STREAMS_NAME, "
        + "QUEUE_NAME AS OBJECT_NAME, "
        + "QUEUE_OWNER AS OBJECT_OWNER, "
        + "'CAPTURE' AS OBJECT_TYPE "
        + "FROM SYS.DBA_SYNC_CAPTURE "
        + "UNION ALL "
        + "SELECT APPLY_NAME AS STREAMS_NAME, "
        + "QUEUE_NAME AS OBJECT_NAME, "
        + "QUEUE_OWNER AS OBJECT_OWNER, "
        + "'APPLY' AS OBJECT_TYPE "
        + "FROM SYS.DBA_APPLY "
        + "UNION ALL "
        + "SELECT PROPAGATION_NAME AS STREAMS_NAME, "
        + " SOURCE_QUEUE_NAME AS OBJECT_NAME, "
        + "SOURCE_QUEUE_OWNER AS OBJECT_OWNER, "
        + "'PROPAGATION' AS OBJECT_TYPE "
        + "FROM SYS.DBA_PROPAGATION "
        + "UNION ALL "
        + "SELECT STREAMS_NAME AS STREAMS_NAME, "
        + "QUEUE_NAME AS OBJECT_NAME, "
        + "QUEUE_OWNER AS OBJECT_OWNER, "
        + "'MESSAGE' AS OBJECT_TYPE "
        + "FROM SYS.DBA_STREAMS_MESSAGE_CONSUMERS "
        + "WHERE QUEUE_OWNER != 'SYS'"
        + "UNION ALL "
        + "SELECT SOURCE_DATABASE AS STREAMS_NAME, "
        + " SOURCE_OBJECT_NAME AS OBJECT_NAME, "
        + "SOURCE_OBJECT_OWNER AS OBJECT_OWNER, "
        + "'APPLY' AS OBJECT_TYPE "
        + "FROM SYS.DBA_APPLY_INSTANTIATED_OBJECTS "
        + "UNION ALL "
        + "SELECT SOURCE_DATABASE AS STREAMS_NAME, "
        + " ' ' AS OBJECT_NAME, "
        + "' ' AS OBJECT_OWNER, "
        + "'APPLY' AS OBJECT_TYPE "
        + "FROM SYS.DBA_APPLY_INSTANTIATED_GLOBAL "
        + "UNION ALL "
        + "SELECT TABLE_NAME AS STREAMS_NAME, "
        + "' ' AS OBJECT_NAME, "
        + "TABLE_OWNER AS OBJECT_OWNER, "
        + "'CAPTURE' AS OBJECT_TYPE "
        + "FROM SYS.DBA_CAPTURE_PREPARED_TABLES "
        + "UNION ALL "
        + "SELECT TABLE_NAME AS STREAMS_NAME, "
        + "' ' AS OBJECT_NAME, "
        + "TABLE_OWNER AS OBJECT_OWNER, "
        + "'CAPTURE' AS OBJECT_TYPE "
        + "FROM SYS.DBA_SYNC_CAPTURE_PREPARED_TABS "
        + "UNION ALL "
        + "SELECT SCHEMA_NAME AS STREAMS_NAME, "
        + "SCHEMA_NAME AS OBJECT_NAME, "
        + "' ' AS OBJECT_OWNER, "
        + "'CAPTURE' AS OBJECT_TYPE "
        + "FROM SYS.DBA_CAPTURE_PREPARED_SCHEMAS "
        + "UNION ALL "
        + "SELECT 'DATABASE' AS STREAMS_NAME, "
        + " TO_CHAR(TIMESTAMP) AS OBJECT_NAME, "
        + "' ' AS OBJECT_OWNER, "
        + "'CAPTURE' AS OBJECT_TYPE "
        + "FROM SYS.DBA_CAPTURE_PREPARED_DATABASE "
        + "UNION ALL "
        + "SELECT COLUMN_NAME AS STREAMS_NAME, "
        + "OBJECT_NAME AS OBJECT_NAME, "
        + "OBJECT_OWNER AS OBJECT_OWNER, "
        + "'APPLY' AS OBJECT_TYPE "
        + "FROM SYS.DBA_APPLY_CONFLICT_COLUMNS "
        + "UNION ALL "
        + "SELECT COLUMN_NAME AS STREAMS_NAME, "
        + "OBJECT_NAME AS OBJECT_NAME, "
        + "OBJECT_OWNER AS OBJECT_OWNER, "
        + "'APPLY' AS OBJECT_TYPE "
        + "FROM SYS.DBA_APPLY_KEY_COLUMNS";

}
