/*
 * Blocks migration for users who own at least one segment but hold neither UNLIMITED TABLESPACE
 * nor an unlimited quota, listing one row per such user and tablespace quota. prepare stores a
 * query over DBA_USERS, DBA_SYS_PRIVS and DBA_TS_QUOTAS. initFiltrationMetadata tells the
 * filtering base class to treat USERNAME as both the owner and the object name of a USER object.
 * fetchNotesMessages adds a note that carries a query text over the analysed schemas.
 * generateFixups turns the result rows into a grant script and a revoke script.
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
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

public class has_users_objects_no_quota extends FilterableCheck
                                        implements Fixable
{
    /**
     * Logger used by fetchNotesMessages when the schema-name lookup fails.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_users_objects_no_quota.class.getName());

    public has_users_objects_no_quota() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,
                                                   LockdownProfile.ADW_ADWD,
                                                   LockdownProfile.NONE,
                                                   LockdownProfile.DWCS_ADWS,
                                                   LockdownProfile.OLTP_ATPS,
                                                   LockdownProfile.ADB_UNSUPPORTED,
                                                   LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD,
                                              TargetCloud.ADWS,
                                              TargetCloud.ATPD,
                                              TargetCloud.ATPS,
                                              TargetCloud.DEFAULT));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,
                                                   MigrationMethod.GOLDENGATE,
                                                   MigrationMethod.DATAPUMP_DBLINK));

        /**
         * Uses the DBA_USERS, DBA_SYS_PRIVS and DBA_TS_QUOTAS views to determine if 
         * the test passes or fails.
         **/
        setScope(Check.Scope.INSTANCE);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Check.Group.SOURCE);
    }

    @Override
    public void initFiltrationMetadata()
    {
        // Each result row stands for a user, so one USERNAME column serves as both schema owner
        // and object name, and the object type is fixed to USER.
        setFiltrationMetadata(CheckFiltrationMetadata.builder().
                schemaOwnerColumn("USERNAME").
                objectNameColumn("USERNAME").
                        objectTypeFixed("USER").
                build());
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // Filter on u.username taken from the context. The query appends 'and exists(...)' right
        // after it, so it has to end in a complete condition.
        String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx,
                                                                 "u.username");

        // The (+) outer joins keep users who have no UNLIMITED TABLESPACE grant and no quota rows;
        // p joins on that one privilege only. The closing NVL/DECODE filter repeats the
        // analyze_seg_size expression, so every returned row shows YES. Traces: holding the
        // privilege gives NO and drops the user; max_bytes -1 gives NO and drops that row; a
        // 1048576 quota makes the inner DECODE null, so NVL yields YES; no quota row yields YES,
        // with tablespace_name and max_bytes both <NONE>. rownum=1 stops the segment probe at the
        // first segment found.
        String sqlQuery = "select u.username,"//
                + " decode(p.privilege,'UNLIMITED TABLESPACE','YES','NO') unlimited_tablespace,"//
                + " decode(q.tablespace_name, null, '<NONE>', q.tablespace_name) tablespace_name, "//
                + "CASE " //
                +  "   WHEN q.max_bytes = -1 THEN 'UNLIMITED' " //
                +  "    WHEN q.max_bytes IS NULL THEN '<NONE>' " //
                +  "    ELSE to_char(q.max_bytes) " //
                + "END AS max_bytes, "
                + "nvl(decode(p.privilege,'UNLIMITED TABLESPACE','NO',decode(q.max_bytes,-1,'NO')),'YES') analyze_seg_size " //
                + "from dba_users u ," //
                + "dba_sys_privs p," //
                + "dba_ts_quotas q "//
                +  whereClause + "and exists(select 1 from dba_segments s where s.owner=u.username and rownum=1) "
                + "and p.grantee(+)=u.username " //
                + "and p.privilege(+) = 'UNLIMITED TABLESPACE' " //
                + "and q.username(+)=u.username" //
                + " AND NVL("
                + "        DECODE(p.privilege, 'UNLIMITED TABLESPACE', 'NO', DECODE(q.max_bytes, -1, 'NO')),"
                + "        'YES'"
                + "    ) = 'YES'" //
                + "order by username, tablespace_name";

        setSqlQuery(sqlQuery);
    }
      
    
    /**
     * Returns one note, or an empty list when the analysed schema names cannot be read. That
     * CommonException is logged, not rethrown. Names are trimmed and single-quoted, so [' HR',
     * 'SCOTT'] becomes 'HR','SCOTT'. That list fills the note's query text, which sits beside the
     * check result.
     */
    @Override
    public List<String> fetchNotesMessages(ExecutionContext exeCtx) {
      
        /* In case that no additional note needs to be added, return just empty list. */
        List<String> notes = new ArrayList<>();
        String schemaNamesFormatted = "";
    
        try
        {
            /* Get the analysed schemas as a quoted, comma-separated list. */
            List<String> schemaNames = SqlUtils.getAnalysedSchemaNames(exeCtx);
            schemaNamesFormatted = schemaNames.stream().map(name -> "\'" + name.trim() + "\'").collect(Collectors.joining(","));
    
            /* Add the note text with the query over the analysed schemas to the result. */
            notes.add(lang.txt("CHECK.HAS_USERS_OBJECTS_NO_QUOTA.ANALYSIS_NOTE_TEXT",
                               getResult(),
                               lang.txt("CHECK.HAS_USERS_OBJECTS_NO_QUOTA.ANALYSIS_NOTE_QUERY",
                                        schemaNamesFormatted)));
        }
        catch (CommonException e)
        {
            log.severe("Exception calling SqlUtils.getAnalysedSchemaNames " + "with '" + schemaNamesFormatted + "'", e);
        }
    
        return notes;
    }
    
    
    /**
     * Builds two SQL fixups under the target locus from the query rows: one grants UNLIMITED
     * TABLESPACE to each listed user and one revokes it. Both helpers are open at once and are
     * closed in reverse order of opening, grant first.
     */
    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        /* Get the output directory and the names of the fixup files */
        String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        String fixupNameRevoke = "revoke_unlimited_tablespace";
        String fixupNameGrant = "grant_unlimited_tablespace";
        
        /* Relate the fixup to the target Cloud */
        Fixup.Locus locus = Fixup.Locus.target;
        
        /* Construct a relative file path using the target Cloud path */
        String relPathRevoke = locus.getPathContribution() + File.separator + fixupNameRevoke + ".sql";
        String relPathGrant = locus.getPathContribution() + File.separator + fixupNameGrant + ".sql";
        
        /* Set SQL fixup for revokes and grants */
        Fixup sqlFixupRevoke = Fixup.builder()
                                    .type(Fixup.FixupType.SQL_FILE)
                                    .fixupLocus(locus)
                                    .fixupName(fixupNameRevoke)
                                    .parentPath(parentFolderPath)
                                    .relativeFilePath(relPathRevoke)
                                    .build();
        
        Fixup sqlFixupGrant = Fixup.builder()
                                   .type(Fixup.FixupType.SQL_FILE)
                                   .fixupLocus(locus)
                                   .fixupName(fixupNameGrant)
                                   .parentPath(parentFolderPath)
                                   .relativeFilePath(relPathGrant)
                                   .build();
        
        /* Write fixup to disk */
        try (FixupFileHelper fileHelperRevoke = new FixupFileHelper(this, sqlFixupRevoke);
             FixupFileHelper fileHelperGrant = new FixupFileHelper(this, sqlFixupGrant)) {
            
            List<String> dclStatementsRevoke = new ArrayList<>();
            List<String> dclStatementsGrant = new ArrayList<>();
    
            /* Add notes messages */
            sqlFixupGrant.getNotes().add(lang.txt("CHECK.HAS_USERS_OBJECTS_NO_QUOTA.FIXUP_BEFORE_IMPORT_OBJECTS"));
            sqlFixupRevoke.getNotes().add(lang.txt("CHECK.HAS_USERS_OBJECTS_NO_QUOTA.FIXUP_AFTER_IMPORT_OBJECTS"));
            // Notes are attached before writeNotes, so they go into each file before the
            // statements that follow.
            fileHelperRevoke.writeNotes();
            fileHelperGrant.writeNotes();

            /* REVOKE */
            for (Map<String,String> relevantObject : getRelevantObjectsData()) {
                // Rows are per tablespace quota, so a user with quotas on several tablespaces
                // appears in several rows. The REVOKE is written once per user, while the GRANT
                // below is written once per row.
                String dcl = "REVOKE UNLIMITED TABLESPACE FROM " + relevantObject.get("USERNAME") + ";";
                if (!dclStatementsRevoke.contains(dcl)) {
                    dclStatementsRevoke.add(dcl);
                }
            }

            /* GRANT */
            for (Map<String,String> relevantObject : getRelevantObjectsData()) {
                String dcl = "GRANT UNLIMITED TABLESPACE TO " + relevantObject.get("USERNAME") + ";";
                // Nothing removes repeats here, so a user with quotas on three tablespaces leaves
                // three identical GRANT lines.
                dclStatementsGrant.add(dcl);
            }
            
            /* Write the SQL statements to file and add fixup to this check */
            fileHelperGrant.writeFixupText(dclStatementsGrant, 1);
            // Writing happens before addFixup, so an exception in either write skips registering
            // both fixups.
            fileHelperRevoke.writeFixupText(dclStatementsRevoke, 1);
            
            addFixup(sqlFixupGrant);
            addFixup(sqlFixupRevoke);
        } catch (Exception e) {
            
            // Any failure, including one raised while a helper closes, is logged at SEVERE under
            // ERROR3005 and rethrown as an IOException that keeps the original cause.
            String errorMesg = Utilities.getPremigrationErrorText("ERROR3005",
                                                                  e,
                                                                  "revoke_unlimited_tablespace",
                                                                  getName());
            Utilities.printAndLogErrorMessage(errorMesg,
                                              exeCtx.getEnvCtx(),
                                              Level.SEVERE);
            throw new IOException(errorMesg,
                                  e);
        }
    }
}
