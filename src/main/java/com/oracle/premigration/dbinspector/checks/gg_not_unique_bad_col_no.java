/*
 * Lists tables from SYS.DBA_GOLDENGATE_NOT_UNIQUE whose BAD_COLUMN is 'N', on the opposite side of
 * the version gate used by gg_not_unique. prepare skips when the version is out of range or the
 * object is missing, and otherwise stores a filtered query.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.SqlUtils;

public class gg_not_unique_bad_col_no extends gg_not_unique_base {
    public gg_not_unique_bad_col_no() {
        super();
        setDeclarativeResult(CheckResult.WARNING);
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {

        // Uses > 0 where gg_not_unique uses <= 0 on the same compare call, so the two never both
        // build a query.
        boolean is18cOrLower = Version.V19_1_0_0.compare(exeCtx.getDatabaseVersion()) > 0;

        if (!is18cOrLower) {

            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_UNSUPPORTED_VERSION", getName(), "18c", "lower"), CheckResult.PASS);
            return;
        }

        boolean hasGGNotUnique = exeCtx.hasDatabaseObject(DatabaseObject.builder()
                .schema("SYS")
                .table("DBA_GOLDENGATE_NOT_UNIQUE")
                .build());

        if (!hasGGNotUnique) {

            // A missing object is reported as INFORMATIONAL here but as WARNING in
            // gg_not_unique_bad_col_yes.
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_MISSING", getName(), "DBA_GOLDENGATE_NOT_UNIQUE", "TABLE"), CheckResult.INFORMATIONAL);
            return;
        }

        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        // The filter text sits between the space after the object name and " AND", so it must open
        // a WHERE condition.
        String sqlQuery = "SELECT OWNER, TABLE_NAME, BAD_COLUMN" +
                " FROM SYS.DBA_GOLDENGATE_NOT_UNIQUE " + whereClause + " AND" +
                " BAD_COLUMN = 'N'" +
                " ORDER BY 1, 2";

        setSqlQuery(sqlQuery);
    }
}
