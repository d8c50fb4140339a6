/*
 * Flags schema owners who own tables, or objects of a type listed in QueryObjects, but hold none
 * of the matching CREATE privileges as grantee in DBA_SYS_PRIVS, and writes grant and revoke
 * scripts for them. prepare builds one SQL query from the enum: each type gets a CASE branch that
 * names its privileges and an OR-ed NOT EXISTS condition. The query's USER and PRIVILEGE aliases
 * are the keys that generateFixups later reads from getRelevantObjectsData. privilegeToGrant turns
 * each comma-separated PRIVILEGE value into the single privilege written into both scripts.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.dbinspector.fixups.FixupFileHelper;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import lombok.Getter;

public class has_users_lack_create_privileges extends Check
                                              implements Fixable
{

    /**
     * Maps each object type checked besides TABLE to the system privileges that let an owner
     * create it. The type and each privilege carry their own single quotes, so prepare can paste
     * them into SQL unchanged. FUNCTION, PACKAGE and PROCEDURE share one privilege pair, so for a
     * given owner the query's DISTINCT folds their rows into one.
     */
    public enum QueryObjects {
        CLUSTER("'CLUSTER'",
                Arrays.asList("'CREATE CLUSTER'",
                              "'CREATE ANY CLUSTER'")),
        FUNCTION("'FUNCTION'",
                 Arrays.asList("'CREATE PROCEDURE'",
                               "'CREATE ANY PROCEDURE'")),
        /**
         * INDEX lists only the ANY form, so privilegeToGrant finds no option without ' ANY ' and
         * falls back to CREATE ANY INDEX.
         */
        INDEX("'INDEX'",
              Collections.singletonList("'CREATE ANY INDEX'")),
        JOB("'JOB'",
            Arrays.asList("'CREATE ANY JOB'",
                          "'CREATE JOB'")),
        LIBRARY("'LIBRARY'",
                Arrays.asList("'CREATE ANY LIBRARY'",
                              "'CREATE LIBRARY'")),
        OPERATOR("'OPERATOR'",
                 Arrays.asList("'CREATE OPERATOR'",
                               "'CREATE ANY OPERATOR'")),
        /**
         * Matches the 'PACKAGE BODY' object type, not 'PACKAGE'.
         */
        PACKAGE("'PACKAGE BODY'",
                Arrays.asList("'CREATE PROCEDURE'",
                              "'CREATE ANY PROCEDURE'")),
        PROCEDURE("'PROCEDURE'",
                  Arrays.asList("'CREATE PROCEDURE'",
                                "'CREATE ANY PROCEDURE'")),
        SEQUENCE("'SEQUENCE'",
                 Arrays.asList("'CREATE ANY SEQUENCE'",
                               "'CREATE SEQUENCE'")),
        SYNONYM("'SYNONYM'",
                Arrays.asList("'CREATE SYNONYM'",
                              "'CREATE ANY SYNONYM'")),
        TRIGGER("'TRIGGER'",
                Arrays.asList("'CREATE TRIGGER'",
                              "'CREATE ANY TRIGGER'")),
        TYPE("'TYPE'",
             Arrays.asList("'CREATE ANY TYPE'",
                           "'CREATE TYPE'")),
        VIEW("'VIEW'",
             Arrays.asList("'CREATE ANY VIEW'",
                           "'CREATE VIEW'"));

        /**
         * Quoted object type literal, such as 'CLUSTER' with its quotes, compared against
         * u.object_type.
         */
        @Getter final String type;
        /**
         * Quoted privilege literals. Their order only shapes the PRIVILEGE text; privilegeToGrant
         * searches that text for the entry without ANY.
         */
        @Getter final List<String> privilege;

        QueryObjects(String type,
                     List<String> privilege)
        {
            this.type = type;
            this.privilege = privilege;
        }
    }
    public has_users_lack_create_privileges() {
        // Registers the lockdown profiles, target clouds and migration methods the check applies
        // to, in collections that the base class provides.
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
                                                   MigrationMethod.DATAPUMP_DBLINK,
                                                   MigrationMethod.GOLDENGATE,
                                                   MigrationMethod.XTTS));

        /* Lists the owners of objects whose type they hold no CREATE privilege
         * for in DBA_SYS_PRIVS, together with the privileges they lack. */
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.SOURCE);
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {

        /* Skip the check when the tablespace filter leaves no users */
        if (exeCtx.isNoUsersInTablespaceList())
          skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY",
                               getName()),
                                  CheckResult.PASS);

        // Filter on u.owner taken from the execution context. The query appends ' AND ...'
        // straight after it, so it has to end in a complete condition.
        String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx,
                                                                 "u.owner");

        List<String> caseOptions = new ArrayList<>();
        List<String> conditions = new ArrayList<>();

        for (QueryObjects ot : QueryObjects.values()) {
            // Joins the quoted privileges first and then strips every quote, which gives one
            // literal per type. For CLUSTER this reads WHEN u.object_type = 'CLUSTER' THEN 'CREATE
            // CLUSTER, CREATE ANY CLUSTER'. The ', ' separator is what privilegeToGrant later
            // splits on.
            String caseOption = "WHEN u.object_type = " + ot.getType() + " THEN '" +
                    String.join(", ", ot.getPrivilege()).replace("'", "") + "'";

            caseOptions.add(caseOption);

            // Keeps the quotes so the IN list holds separate literals. A row of this type
            // qualifies only when its owner appears as grantee for none of the listed privileges.
            String condition = "(u.object_type = " + ot.getType() + " AND NOT EXISTS (" +
                        "    SELECT 1 FROM dba_sys_privs " +
                        "    WHERE grantee = owner " +
                        "    AND privilege IN (" + String.join(", ", ot.getPrivilege()) + ")))";

            conditions.add(condition);
        }
        // The space-joined WHEN branches follow the TABLE branch inside one CASE. The OR-joined
        // conditions extend the TABLE condition, so a row passes when the condition for its type
        // holds.
        String caseOptionsQuery = String.join(" ", caseOptions);
        String conditionsQuery = String.join(" OR ", conditions);

        // DISTINCT leaves one row per owner and privilege text, so an owner with fifty views and
        // no CREATE VIEW yields one row. Every type that can pass the WHERE test has a CASE
        // branch, so PRIVILEGE is never null on a returned row. PUBLIC is excluded as an owner.
        String sqlQuery ="SELECT DISTINCT u.owner \"USER\"," //
                + "CASE " //
                + " WHEN u.object_type = 'TABLE' THEN 'CREATE TABLE, CREATE ANY TABLE'" + caseOptionsQuery
                + "END AS PRIVILEGE " //
                + "FROM dba_objects u" //
                + whereClause
                + " AND u.owner <> 'PUBLIC' " //
                + " AND ((u.object_type = 'TABLE' AND NOT EXISTS (" //
                + "     SELECT 1 FROM dba_sys_privs " //
                + "     WHERE grantee = owner " //
                + "     AND privilege IN ('CREATE TABLE', 'CREATE ANY TABLE') " //
                + "))" //
                + "  OR " + conditionsQuery + ")";

        setSqlQuery(sqlQuery);
    }

    /**
     * Builds two SQL fixups under the target locus from the query rows. One grants each flagged
     * owner the privilege chosen by privilegeToGrant, and the other revokes the same privilege.
     * Both helpers stay open in one try-with-resources and are closed in reverse order, grant
     * first.
     */
    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException
    {
        /* Get the output directory and the names of the fixup files */
        String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        String fixupNameRevoke = "revoke_create_privileges";
        String fixupNameGrant = "grant_create_privileges";

        /* Relate the fixup to the target Cloud */
        Fixup.Locus locus = Fixup.Locus.target;

        /* Construct a relative file path using the target Cloud path */
        String relPathGrant = locus.getPathContribution() + File.separator + fixupNameGrant + ".sql";
        String relPathRevoke = locus.getPathContribution() + File.separator + fixupNameRevoke + ".sql";

        /* Set SQL fixup for grants and revokes */
        Fixup sqlFixupGrant = Fixup.builder()
                                   .type(Fixup.FixupType.SQL_FILE)
                                   .fixupLocus(locus)
                                   .fixupName(fixupNameGrant)
                                   .parentPath(parentFolderPath)
                                   .relativeFilePath(relPathGrant)
                                   .build();
        Fixup sqlFixupRevoke = Fixup.builder()
                                    .type(Fixup.FixupType.SQL_FILE)
                                    .fixupLocus(locus)
                                    .fixupName(fixupNameRevoke)
                                    .parentPath(parentFolderPath)
                                    .relativeFilePath(relPathRevoke)
                                    .build();

        /* Write fixup to disk */
        try (FixupFileHelper fixupFileHelperRevoke = new FixupFileHelper(this, sqlFixupRevoke);
             FixupFileHelper fixupFileHelperGrant = new FixupFileHelper(this, sqlFixupGrant)) {

            // Statement lists in first-seen order. The contains() checks below keep each statement
            // once, even if rows repeat.
            List<String> dclStatementRevoke = new ArrayList<>();
            List<String> dclStatementGrant = new ArrayList<>();

            /* Add notes messages */
            sqlFixupGrant.getNotes().add(lang.txt("CHECK.HAS_USERS_LACK_CREATE_PRIVILEGES.FIXUP_BEFORE_IMPORT_OBJECTS"));
            // Notes are attached to each Fixup before writeNotes is called, and that call comes
            // ahead of the statements written below.
            sqlFixupRevoke.getNotes().add(lang.txt("CHECK.HAS_USERS_LACK_CREATE_PRIVILEGES.FIXUP_AFTER_IMPORT_OBJECTS"));
            fixupFileHelperRevoke.writeNotes();
            fixupFileHelperGrant.writeNotes();

            /* GRANT */
            for (Map<String,String> relevantOwner : getRelevantObjectsData()) {
                // Each owner is granted only the missing CREATE privilege for each lacking type.
                String dcl = "GRANT " + privilegeToGrant(relevantOwner.get("PRIVILEGE")) + " TO " + relevantOwner.get("USER") + ";";
                if (!dclStatementGrant.contains(dcl))
                    dclStatementGrant.add(dcl);
            }

            /* REVOKE */
            for (Map<String,String> relevantOwner : getRelevantObjectsData()) {
                // Revokes only the privileges that the grant script added for the same owners.
                String dcl = "REVOKE " + privilegeToGrant(relevantOwner.get("PRIVILEGE")) + " FROM " + relevantOwner.get("USER") + ";";
                // Built from the same rows and the same privilegeToGrant result as the GRANT loop,
                // so each REVOKE line mirrors one GRANT line.
                if (!dclStatementRevoke.contains(dcl))
                    dclStatementRevoke.add(dcl);
            }

            /* Write the SQL to file */
            fixupFileHelperGrant.writeFixupText(dclStatementGrant, 1);
            // Both files are written before either fixup is registered, so a failed write jumps to
            // the catch and neither addFixup runs.
            fixupFileHelperRevoke.writeFixupText(dclStatementRevoke, 1);

            /* Add fixup to this check */
            addFixup(sqlFixupGrant);
            addFixup(sqlFixupRevoke);

        } catch (Exception e) {
            // Any exception, including one thrown while a helper closes, is logged at SEVERE under
            // ERROR3005 and rethrown as an IOException that keeps the cause.
            String errorMsg = Utilities.getPremigrationErrorText("ERROR3005",
                                                                 e,
                                                                 "revoke_create_privileges",
                                                                 getName());
            Utilities.printAndLogErrorMessage(errorMsg,
                                              exeCtx.getEnvCtx(),
                                              Level.SEVERE);

            throw new IOException(errorMsg,
                                  e);
        }

    }

    /**
     * Returns the first comma-separated option that lacks ' ANY ', or the first option when every
     * one contains it. For example, 'CREATE ANY JOB, CREATE JOB' gives CREATE JOB, and 'CREATE ANY
     * INDEX' gives CREATE ANY INDEX. The spaces around ANY mean only the word standing between
     * others counts.
     */
    private static String privilegeToGrant(String privileges) {
        String[] options = privileges.split(", ");
        for (String option : options) {
            if (!option.contains(" ANY "))
                return option;
        }
        return options[0];
    }

}
