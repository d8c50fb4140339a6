/*
 * Finds table comments, column comments and stored source lines in the in-scope schemas that
 * contain characters failing UTL_I18N.VALIDATE_CHARACTER_ENCODING. Each finding is reported as a
 * WARNING. initFiltrationMetadata maps the result columns to owner, name and type for filtering.
 * prepare either skips the check or builds one UNION ALL query with three branches of identical
 * shape.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_illegal_characters_in_comments extends FilterableCheck {

    /**
     * This check covers every autonomous cloud plus DEFAULT and four migration methods. It works
     * per schema and is grouped under source issues.
     */
    public has_illegal_characters_in_comments() {

        getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ADWD,
                TargetCloud.ADWS,
                TargetCloud.ATPD,
                TargetCloud.ATPS,
                TargetCloud.DEFAULT
        ));
        getMigrationMethods().addAll(Arrays.asList(
                MigrationMethod.DATAPUMP,
                MigrationMethod.DATAPUMP_DBLINK,
                MigrationMethod.GOLDENGATE,
                MigrationMethod.XTTS
        ));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.WARNING);
        getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.PAAS_ATPD,
                LockdownProfile.ADW_ADWD,
                LockdownProfile.OLTP_ATPS,
                LockdownProfile.DWCS_ADWS,
                LockdownProfile.ADB_UNSUPPORTED,
                LockdownProfile.NONE,
                LockdownProfile.NOT_AUTONOMOUS
        ));
        setGrouping(Group.SOURCE);
    }

    /**
     * The object type comes from the TYPE column, which holds 'COMMENT' for comment rows and the
     * source object type for rows from DBA_SOURCE.
     */
    @Override
    public void initFiltrationMetadata() {
        super.setFiltrationMetadata(
                CheckFiltrationMetadata.builder().schemaOwnerColumn("OWNER")
                        .objectNameColumn("OBJECT_NAME")
                        .objectTypeColumn("TYPE")
                        .build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {

        // When no users fall in the tablespace list, the check is skipped with a PASS result.
        if (exeCtx.isNoUsersInTablespaceList()) {
            skipCheck(
                    lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS
            );
        }

        // skip if UTL_I18N.VALIDATE_CHARACTER_ENCODING is not available for this database version
        if (Version.V18_0_0_0.compare(exeCtx.getDatabaseVersion()) >= 0) {
            String skipMessage = lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_MISSING",
                    getName(),"UTL_I18N.VALIDATE_CHARACTER_ENCODING","FUNCTION");
            // No result is passed here, unlike the tablespace skip above, and the early return
            // leaves no query set.
            skipCheck(skipMessage);
            return;
        }

        // One owner clause is shared by all three branches, and each branch appends its own AND
        // conditions directly after it.
        String ownerWhereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        // Each branch returns OWNER, OBJECT_NAME, TYPE, INFO, INVALID_CHAR_OFFSET and TEXT in that
        // order, as UNION ALL requires. INFO locates the finding as a table comment, a named
        // column or a source line number. NULL texts are excluded first, and a row is kept only
        // when validation returns a non-zero offset.
        String sqlQuery =
                "SELECT OWNER, TABLE_NAME AS OBJECT_NAME, 'COMMENT' AS TYPE, " +
                        "'Table Comment' AS INFO, " +
                        "UTL_I18N.VALIDATE_CHARACTER_ENCODING(COMMENTS) INVALID_CHAR_OFFSET, " +
                        "COMMENTS AS TEXT " +
                        "FROM SYS.DBA_TAB_COMMENTS " + ownerWhereClause +
                        "   AND COMMENTS IS NOT NULL " +
                        "  AND UTL_I18N.VALIDATE_CHARACTER_ENCODING(COMMENTS) <> 0 " +
                        "UNION ALL " +
                        " SELECT OWNER, TABLE_NAME AS OBJECT_NAME, 'COMMENT' AS TYPE, " +
                        "'Column ' || COLUMN_NAME AS INFO, " +
                        "   UTL_I18N.VALIDATE_CHARACTER_ENCODING(COMMENTS) INVALID_CHAR_OFFSET, " +
                        "COMMENTS AS TEXT " +
                        "FROM SYS.DBA_COL_COMMENTS " + ownerWhereClause +
                        "    AND COMMENTS IS NOT NULL " +
                        "   AND UTL_I18N.VALIDATE_CHARACTER_ENCODING(COMMENTS) <> 0 " +
                        "UNION ALL " +
                        " SELECT OWNER, NAME AS OBJECT_NAME, TYPE, " +
                        "'Line ' || TO_CHAR(LINE) AS INFO, " +
                        "   UTL_I18N.VALIDATE_CHARACTER_ENCODING(TEXT) INVALID_CHAR_OFFSET, " +
                        "TEXT " +
                        "FROM DBA_SOURCE " + ownerWhereClause +
                        "    AND TEXT IS NOT NULL " +
                        "   AND UTL_I18N.VALIDATE_CHARACTER_ENCODING(TEXT) <> 0";
        setSqlQuery(sqlQuery);
    }
}
