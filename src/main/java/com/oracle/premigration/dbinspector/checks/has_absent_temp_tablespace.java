package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Represents a check of the "TEMPORARY_TABLESPACE" (and, when present, "LOCAL_TEMP_TABLESPACE") assigned to users
 * in SYS.DBA_USERS
 */
public class has_absent_temp_tablespace extends has_absent_tablespaces {

    /**
     * Default Constructor
     */
    public has_absent_temp_tablespace() {
        defaultList = Collections.singletonList("TEMP");
    }

    /**
     * Prepares SQL queries to retrieve information
     * @param exeCtx the execution context
     */
    @Override
    public void prepare(ExecutionContext exeCtx) {
        if (exeCtx.isNoUsersInTablespaceList()) {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
        }

        final boolean hasLocalTempTablespace = exeCtx.hasDatabaseObject(DatabaseObject.builder().schema("SYS").table("DBA_USERS").column("LOCAL_TEMP_TABLESPACE").build());

        tablespaceColumnNames = new ArrayList<>(Collections.singletonList("TEMPORARY_TABLESPACE"));

        if (hasLocalTempTablespace) {
            tablespaceColumnNames.add("LOCAL_TEMP_TABLESPACE");
        }
        super.prepare(exeCtx);
    }
}
