/*
 * Builds a blocker check that lists XMLType tables which are schema-based or not stored as BINARY.
 * The constructor records applicability, and the filtration metadata maps OWNER and TABLE_NAME.
 * prepare reads the target database version and may append a transform note to the action text. It
 * then sets the query, or skips with PASS when SYS.DBA_XML_TABLES is missing. Both the version
 * lookup and the view probe go through the execution context.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public class has_xmltype_tables extends FilterableCheck {

    public has_xmltype_tables() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ATPS));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Group.TARGET);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("TABLE_NAME")
                .objectTypeFixed("TABLE")
                .build());

    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // The query appends AND right after this clause, so it relies on the clause already
        // beginning with WHERE.
        final String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        // The view is probed first; its absence is reported as the XDB component not being
        // installed.
        boolean hasXmlTables = exeCtx.hasDatabaseObject(DatabaseObject.builder()
                        .schema("SYS").view("DBA_XML_TABLES")
                .build());

        // A null or blank version leaves the action text unchanged.
        String targetDatabaseVersion = exeCtx.getAnalysisProperty(TargetInstanceProp.DB_VERSION.getKey());
        if(targetDatabaseVersion != null && !targetDatabaseVersion.trim().isEmpty()) {
            // The note is added only when Version.V19_18_0_0.compare returns zero or less for the
            // target version string.
            if(Version.V19_18_0_0.compare(targetDatabaseVersion) <= 0) {
                String transformMessage = lang.txt("CHECK_WITH_XMLTYPE_CLOB_ACTION_TRANSFORM");
                // Appends to the current action text, so the note follows whatever text is already
                // set.
                setAction(getAction() + transformMessage);
            }
        }

        if (hasXmlTables) {
            // A row is kept if it has a schema or its storage isn't BINARY. For example, BINARY
            // with a null XMLSCHEMA is excluded, while CLOB with a null XMLSCHEMA is listed. A
            // null STORAGE_TYPE with a null XMLSCHEMA is excluded, because the != test yields
            // unknown.
            String xmlTablesSql = "SELECT OWNER, TABLE_NAME, STORAGE_TYPE, XMLSCHEMA, SCHEMA_OWNER "
                    + " FROM SYS.DBA_XML_TABLES " + whereClause 
                    + " AND (XMLSCHEMA IS NOT NULL OR STORAGE_TYPE != 'BINARY') "
                    + " ORDER BY 1,2";
            setSqlQuery(xmlTablesSql);
        } else {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_COMPONENT_NOT_INSTALLED", getName(), "XDB"),
                    CheckResult.PASS);
        }
    }

}
