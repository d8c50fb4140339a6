/*
 * Lists object grants from DBA_TAB_PRIVS held by users and by non-Oracle-maintained roles, on
 * objects outside the excluded schemas, and can write a script that recreates them on the target.
 * prepare may skip depending on the source version and target. Otherwise it builds the query from
 * optional SQL fragments whose parentheses must balance, and generateFixups later turns each
 * reported row into a GRANT statement.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.dbinspector.fixups.FixupFileHelper;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class has_noexport_object_grants extends Check implements Fixable {

  private static final PremigrationLogger log = PremigrationLogger.getLogger(has_noexport_object_grants.class.getName());

  public has_noexport_object_grants() {

    // Populating 'Lockdown Profiles' fields
    this.getLockdownProfiles().addAll(Arrays.asList(
      LockdownProfile.PAAS_ATPD,
      LockdownProfile.ADW_ADWD,
      LockdownProfile.OLTP_ATPS,
      LockdownProfile.DWCS_ADWS,
      LockdownProfile.ADB_UNSUPPORTED,
      LockdownProfile.NONE,
      LockdownProfile.NOT_AUTONOMOUS));

    // Populating 'Target Cloud' field
    this.getTargetCloud().addAll(Arrays.asList(
      TargetCloud.ADWD,
      TargetCloud.ADWS,
      TargetCloud.ATPD,
      TargetCloud.ATPS,
      TargetCloud.DEFAULT));

    // Populating 'Migration Methods' field
    this.getMigrationMethods().addAll(Arrays.asList(
      MigrationMethod.DATAPUMP,
      MigrationMethod.DATAPUMP_DBLINK,
      MigrationMethod.GOLDENGATE,
      MigrationMethod.XTTS));
      
    // Populating 'Miscellaneous' fields
    this.setScope(Scope.SCHEMA);
    this.setDeclarativeResult(CheckResult.WARNING);
    this.setGrouping(Group.TARGET);
  }

  @Override
  public void prepare(ExecutionContext exeCtx) {
    
    // Checking that tablespace with selected users is not empty
    if (exeCtx.isNoUsersInTablespaceList()) {
      // With no users in the tablespace list there is nothing to inspect, so the check passes
      // without a query.
      this.skipCheck(
        lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", this.getName()),
        CheckResult.PASS);
      return;
    }

    String sourceVersion = exeCtx.getDatabaseVersion();
    Version willExportVersion = Version.V21_1_0_0;
    // One Version.compare result decides both here and below. When it is zero or less and the
    // target isn't Autonomous, the check passes with no query. For an Autonomous target, the same
    // result only narrows the query to SELECT grants.
    if (willExportVersion.compare(sourceVersion) <= 0 && !exeCtx.isAutonomousTarget()) {
      String message = lang.txt(
        "CHECK.HAS_NOEXPORT_OBJECT_GRANTS.SKIP_SUPPORTED_VERSION",
          willExportVersion.toString());
      this.skipCheck(message, CheckResult.PASS);
      return;
    }

    String restrictToSelect = "";
    if (willExportVersion.compare(sourceVersion) <= 0) {
      restrictToSelect = " AND PRIVILEGE = 'SELECT'";
    }

    try {
      // Preparing Where Clauses for restricting targets
      String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "GRANTEE");

      // Getting the default excluded schemas
      List<String> excludeSchemas = SqlUtils.getExcludedSchemaDefaults(exeCtx);

      // Making sure SYS is among the excluded schemas
      if (!excludeSchemas.contains("SYS")) {
        // SYS-owned objects are to be excluded by the owner predicate built below, and the
        // contains test keeps SYS from being listed twice.
        excludeSchemas.add("SYS");
      }

      // These defaults keep the query valid without Oracle-maintained information: there is no
      // role branch, and ')' just closes the owner group opened below.
      String dbaRolesClause = "";
      String usersCreatedObjectClause = ")";

      // When Oracle-maintained information is available, only non-Oracle-maintained roles and users are considered
      if (exeCtx.hasOracleMaintained()) {
        String whereRolesClause = SqlUtils.createWhereClauseForColumn(exeCtx, "GRANTEE");
        // Adds grants received by non-Oracle-maintained roles that the filtered grantees hold, as
        // found in DBA_ROLE_PRIVS.
        dbaRolesClause = " OR GRANTEE IN (SELECT ROLE FROM SYS.DBA_ROLES "
          + "WHERE SYS.DBA_ROLES.ORACLE_MAINTAINED <> 'Y' AND ROLE IN "
          + "(SELECT GRANTED_ROLE FROM SYS.DBA_ROLE_PRIVS " + whereRolesClause + ")) ";

        if (exeCtx.getAnalysisMode() == AnalysisMode.SCHEMA) {
          // In schema mode, objects of other non-Oracle-maintained users outside the source
          // schemas are also allowed, through an OR branch that closes the owner group.
          String whereUsernameClause = SqlUtils.createWhereNotInClause("USERNAME", exeCtx.getSourceSchemas());
          usersCreatedObjectClause = " OR OWNER IN (SELECT USERNAME FROM SYS.DBA_USERS " + whereUsernameClause
            + " AND ORACLE_MAINTAINED <> 'Y' ))";
        }
      }

      String baseObjectPredicate = SqlUtils.createAndClause("OWNER", true, excludeSchemas);

      // Opens a parenthesis right after 'WHERE ' (five letters plus one character), so WHERE
      // GRANTEE IN ('A') becomes WHERE  (GRANTEE IN ('A'). The ')' after dbaRolesClause closes it,
      // which keeps the role branch's OR inside the group, and the clause has to contain WHERE.
      whereClause = whereClause.substring(0, whereClause.indexOf("WHERE") + 6)
              + " (" + whereClause.substring(whereClause.indexOf("WHERE") + 6);

      // The same step after the first 'AND ' leaves the owner exclusion as an open group.
      // usersCreatedObjectClause closes it, either with ')' alone or with its OR branch and both
      // closing parentheses.
      baseObjectPredicate = baseObjectPredicate.substring(0, baseObjectPredicate.indexOf("AND") + 4)
              + " (" + baseObjectPredicate.substring(baseObjectPredicate.indexOf("AND") + 4);

      // In the LIKE pattern, '!' escapes the underscore, so SYS tables such as QT1_BUFFER are
      // skipped but QT1XBUFFER is not. When restrictToSelect is set, it follows the grantee group
      // and applies to every row.
      String sqlQuery = ""
              + "SELECT "
              + "GRANTEE, "
              + " OWNER AS OBJECT_OWNER, "
              + " TABLE_NAME AS OBJECT_NAME, "
              + " PRIVILEGE AS PRIVILEGE, "
              + " GRANTOR "
              + " FROM SYS.DBA_TAB_PRIVS" + whereClause
              + " AND GRANTEE IN (SELECT USERNAME FROM SYS.DBA_USERS) "
              + dbaRolesClause + ")"
              // exclude all non-SELECT object grants on NOEXPORT objects, where relevant
              + restrictToSelect
              + " AND NOT (OWNER = 'SYS' AND TABLE_NAME LIKE 'QT%!_BUFFER' ESCAPE '!') "
              // exclude object grants on objects in the excluded schemas
              + baseObjectPredicate
              // closing the owner predicate, optionally allowing objects of other non-Oracle-maintained users
              + usersCreatedObjectClause
              + " ORDER BY GRANTEE, OBJECT_OWNER, OBJECT_NAME, PRIVILEGE, GRANTOR";

      setSqlQuery(sqlQuery);
      
    } catch (CommonException e) {
      // A CommonException while building the fragments is logged and ends the check as fatal, with
      // no query set.
      String msg = Utilities.getPremigrationErrorText("ERROR2000", e, this.getName());
      log.severe(msg, e);
      this.skipCheck(msg, CheckResult.FATAL);
    }
  }

  @Override
  public void generateFixups(ExecutionContext exeCtx) throws IOException {

    // The script path is the target locus folder under the output directory, plus
    // create_object_grants.sql.
    String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
    String fixupName = "create_object_grants";
    Fixup.Locus locus = Fixup.Locus.target;
    String relPath = locus.getPathContribution() + File.separator + fixupName + ".sql";
    Fixup sqlFixup = Fixup.builder()
      .type(Fixup.FixupType.SQL_FILE)
      .fixupLocus(locus)
      .fixupName(fixupName)
      .parentPath(parentFolderPath)
      .relativeFilePath(relPath)
      .build();
    try {
      try (FixupFileHelper fileHelper = new FixupFileHelper(this, sqlFixup)) {
        // This will open a .sql file, prepared for writing to.

        List<String> dclStatements = new ArrayList<>();
        // Row keys match the aliases in the query built by prepare. For example, a SELECT on APP.T
        // granted to U becomes GRANT READ ON APP.T TO U; on an Autonomous target.
        for (Map<String, String> relevantObject : getRelevantObjectsData()) {
          String dcl = "GRANT " +
            replaceSelectToReadPrivilege(relevantObject.get("PRIVILEGE"), exeCtx.isAutonomousTarget()) +
            " ON " + relevantObject.get("OBJECT_OWNER") + "." + relevantObject.get("OBJECT_NAME") +
            " TO " + relevantObject.get("GRANTEE") + ";";
          dclStatements.add(dcl);
        }
        fileHelper.writeFixupText(dclStatements, 1);
        // The fixup is registered only after all statements have been written, so a failure leaves
        // no fixup recorded.
        addFixup(sqlFixup);
      }
    } catch (Exception e) {
      // Any failure, including one while closing the file, is reported and then rethrown as an
      // IOException carrying the same message.
      String errorMsg = Utilities.getPremigrationErrorText("ERROR3005", e, "create_object_grants", this.getName());
      Utilities.printAndLogErrorMessage(errorMsg, exeCtx.getEnvCtx(), Level.SEVERE);
      throw new IOException(errorMsg, e);
    }
  }

  /**
   * On Autonomous targets, SELECT in any letter case becomes READ, while every other privilege,
   * and every privilege on other targets, is returned unchanged.
   */
  private static String replaceSelectToReadPrivilege(String privilege, boolean isAutonomousTarget) {
    if (isAutonomousTarget) {
      return "SELECT".equalsIgnoreCase(privilege) ? "READ" : privilege;
    } else {
      return privilege;
    }
  }
}
