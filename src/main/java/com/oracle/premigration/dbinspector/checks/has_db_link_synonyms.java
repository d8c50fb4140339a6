/*
 * Finds private and public synonyms that point at objects over database links, for serverless
 * targets, and reports them as informational. prepare selects them from DBA_SYNONYMS.
 * generateFixups, run after the rows are known, asks the source database for each synonym's DDL
 * through DBMS_METADATA and writes it into one SQL fixup file meant for the target.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.dbinspector.fixups.FixupFileHelper;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Check if the database contains any (private or public) synonyms to objects 
 * using DB links.
 */
public class has_db_link_synonyms extends FilterableCheck implements Fixable {

    public has_db_link_synonyms() {
        //Initialise Check in constructor
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,LockdownProfile.ADW_ADWD,LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE,LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWS,TargetCloud.ATPS));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.INFORMATIONAL);
        setGrouping(Check.Group.TARGET);
    }
    
    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("SYNONYM_NAME")
                .objectTypeFixed("SYNONYM")
                .build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);
        // DB_LINK IS NOT NULL keeps only synonyms that resolve over a link; ORDER BY 1, 2, 3 sorts
        // by owner, link and synonym name.
        String dbLinksSql = "SELECT OWNER, DB_LINK, SYNONYM_NAME, TABLE_NAME FROM SYS.DBA_SYNONYMS "
             + whereClause + " AND DB_LINK IS NOT NULL  ORDER BY 1, 2, 3";

        setSqlQuery(dbLinksSql);
    }
    
    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        String fixupName = "create_db_link_synonyms";

        //set up fixup definition
        Fixup.Locus locus = Fixup.Locus.target;
        // For example, the relative path is the target locus's path part, a separator, and
        // create_db_link_synonyms.sql.
        String relPath = locus.getPathContribution() + File.separator + fixupName + ".sql";
        Fixup sqlFixup = Fixup.builder()
                .type(Fixup.FixupType.SQL_FILE)
                .fixupLocus(locus)
                .fixupName(fixupName)
                .parentPath(parentFolderPath)
                .relativeFilePath(relPath)
                .build();
        // try-with-resources closes the fixup file even when a DDL lookup throws partway through
        // the loop.
        try (FixupFileHelper fileHelper = new FixupFileHelper(this,sqlFixup) ){
            String ddlQuery;
            for (Map<String, String> relevantObject : getRelevantObjectsData()) {
                // The synonym name and owner are embedded as string literals, so they go through
                // quoteLiteral first; for example, an owner O'NEIL becomes O''NEIL.
                ddlQuery = "SELECT DBMS_METADATA.GET_DDL('SYNONYM','" + quoteLiteral(relevantObject.get("SYNONYM_NAME")) + "','" + quoteLiteral(relevantObject.get("OWNER")) + "') FROM DUAL";
                List<String> ddlStaments = SqlUtils.getDDLStringList(ddlQuery, exeCtx);
                fileHelper.writeFixupText(ddlStaments, 1);
                addFixup(sqlFixup);
            }
        } catch (CommonException e) {
            // A database failure is logged with the fixup and check names, then rethrown as
            // IOException to fit the method's signature.
            String errorMsg = Utilities.getPremigrationErrorText("ERROR3005",e, fixupName, getName());
            Utilities.printAndLogErrorMessage(errorMsg, exeCtx.getEnvCtx() , Level.SEVERE);
            throw new IOException(errorMsg,e);
        }
    }

    // Escapes single quotes so the value can sit inside a SQL string literal
    private static String quoteLiteral(String value) {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return String.valueOf(value).replace("'", "''");
    }
}
