package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Flags roles granted to migrated users, directly or through chains of roles, that are not on the
 * allowed ROLEPRIVILEGE list. In schema mode it also writes a fixup that recreates those roles
 * with only the allowed system grants.
 */
public class has_role_privileges extends FilterableCheck implements Fixable {

  private static final PremigrationLogger log = PremigrationLogger.getLogger(has_role_privileges.class.getName());

  public has_role_privileges() {
    getLockdownProfiles().addAll(Arrays.asList(
        LockdownProfile.PAAS_ATPD,
        LockdownProfile.ADW_ADWD,
        LockdownProfile.OLTP_ATPS,
        LockdownProfile.DWCS_ADWS,
        LockdownProfile.ADB_UNSUPPORTED,
        LockdownProfile.NONE,
        LockdownProfile.NOT_AUTONOMOUS));
    getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ATPS, TargetCloud.ADWD, TargetCloud.ADWS));
    getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));
    setScope(Check.Scope.SCHEMA);
    setDeclarativeResult(CheckResult.BLOCKER);
    setGrouping(Check.Group.TARGET);
  }

  @Override
  public void initFiltrationMetadata(){
    // The type is fixed because the query returns only GRANTEE and GRANTED_ROLE.
    setFiltrationMetadata(CheckFiltrationMetadata.builder()
    .schemaOwnerColumn("GRANTEE")
    .objectNameColumn("GRANTED_ROLE")
    .objectTypeFixed("ROLE GRANT")
    .build());
  }

  @Override
  public void prepare(ExecutionContext exeCtx) {

    if (exeCtx.isNoUsersInTablespaceList())
      this.skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()),CheckResult.PASS);

    List<String> roleList;
    // Check if the ROLEPRIVILEGE property is set
    String targetRoleProperty = exeCtx.getAnalysisProperty(TargetInstanceProp.ROLEPRIVILEGE.getKey());
    // A blank or whitespace-only property counts as unset and falls back to the default list.
    boolean hasTargetRoleProperty = targetRoleProperty != null && !targetRoleProperty.trim().isEmpty();

    // Get the roles granted in the source
    String whereClauseForSrcRoles = SqlUtils.createWhereClauseForColumn(exeCtx,"GRANTEE");
    String queryForSrcRoles = "SELECT DISTINCT GRANTED_ROLE FROM SYS.DBA_ROLE_PRIVS "+whereClauseForSrcRoles;
    List<String> srcRoleList = new ArrayList<String>();
    try {
      // On failure srcRoleList stays empty, which later selects the inverse query against the
      // allowed list.
      srcRoleList = SqlUtils.getStringList(queryForSrcRoles, exeCtx);
    } catch (CommonException e) {
      log.severe("Exception calling SqlUtils.getStringList with '"+queryForSrcRoles+"'",e);
    }

    if (hasTargetRoleProperty) {
      // Entries are trimmed after splitting, so spaces around commas are not part of the role
      // names.
      roleList = Arrays.stream(targetRoleProperty.split(",")).map(String::trim).collect(Collectors.toCollection(ArrayList::new));
    } else {
      // The target role list has not been set in the properties so use the default
      String defaultRolePrivProp = exeCtx.getDefaultAnalysisProperties().getProperty(TargetInstanceProp.ROLEPRIVILEGE.getKey());
      // The default ROLEPRIVILEGE property must be present, since split is called on it directly.
      roleList = new ArrayList<>(Arrays.asList(defaultRolePrivProp.split(",")));

      String warnMsg = lang.txt("CHECK.HAS_ROLES_OR_SYS_PRIVS.ALLOWED_LIST_INFERRED",TargetInstanceProp.ROLEPRIVILEGE.getKey());
      // The notice that the allowed list was inferred is recorded as the check's error message.
      this.setErrorMessage(warnMsg);
    }

    // Remove any roles on the allowed list
    srcRoleList.removeAll(roleList);

    // For a full analysis ORACLE_MAINTAINED is needed to tell user defined roles from Oracle supplied ones
    if (exeCtx.getAnalysisMode() == AnalysisMode.FULL && exeCtx.hasOracleMaintained()) {
      String queryForUserDefinedRoles =
        "SELECT ROLE FROM SYS.DBA_ROLES WHERE ORACLE_MAINTAINED <> 'Y'";

      List<String> userDefinedRoles = new ArrayList<>();
      // Get list of 'user defined' roles from DB
      try {
        userDefinedRoles = SqlUtils.getStringList(queryForUserDefinedRoles, exeCtx);
      } catch (CommonException e) {
        log.severe("Exception calling SqlUtils.getStringList with '"+queryForUserDefinedRoles+"'",e);
      }
      // We have to assume all roles not in the above list are 'Oracle Supported' in a full analysis

      // However there could be 'Oracle Supported with User Defined Children' that we should flag
      // Walk the chain of roles and flag those whose granted role is not Oracle maintained

      List<String> oracleDefinedRoles = new ArrayList<>(srcRoleList);
      // What remains are source roles outside the allowed list that are Oracle maintained.
      oracleDefinedRoles.removeAll(userDefinedRoles);

      String oracleDefinedRolesClause = SqlUtils.createWhereClause("GRANTED_ROLE", true, oracleDefinedRoles);
      String grantedRoleClause = SqlUtils.createAndClause("GRANTED_ROLE", true, srcRoleList);
    
      // Insert an opening parenthesis after WHERE so the OR condition is grouped with the grantee filter
      int wherePos = whereClauseForSrcRoles.indexOf("WHERE");
      // wherePos + 5 skips the five letters of WHERE, so the clause must contain WHERE. For
      // example " WHERE GRANTEE IN ('U')" becomes " WHERE ( GRANTEE IN ('U')". The matching
      // parenthesis follows the OR subquery.
      String whereClauseForSrcRoles2 = whereClauseForSrcRoles.substring(0, wherePos + 5) + 
                                       " (" + whereClauseForSrcRoles.substring(wherePos + 5);
    
      // NOT_ORACLE_MAINTAINED keeps the root grantee on every row while descending only into roles
      // that are not Oracle maintained. NOT_SUPPORTED_ADB_ROLES starts from rows whose role is in
      // oracleDefinedRoles and climbs to rows whose granted role is one of those grantees. The
      // outer select keeps non-Oracle-maintained roles of the migrated grantees.
      String queryForIndirectUserDefinedRoles =
          "WITH NOT_ORACLE_MAINTAINED (GRANTEE, GRANTED_ROLE, LVL) AS (" +
          "  SELECT DISTINCT GRANTEE, GRANTED_ROLE, 1 AS LVL" + 
          "  FROM SYS.DBA_ROLE_PRIVS"+whereClauseForSrcRoles2+
          "    OR GRANTEE IN (" + 
          "      SELECT ROLE" + 
          "      FROM SYS.DBA_ROLES DR" + 
          "      WHERE DR.ORACLE_MAINTAINED <> 'Y'" + 
          "    ))"+grantedRoleClause+ 
          "  UNION ALL" + 
          "  SELECT NOM.GRANTEE, DRP.GRANTED_ROLE, NOM.LVL + 1" + 
          "  FROM NOT_ORACLE_MAINTAINED NOM" + 
          "  JOIN SYS.DBA_ROLE_PRIVS DRP ON NOM.GRANTED_ROLE = DRP.GRANTEE" + 
          "  WHERE NOT EXISTS (" + 
          "    SELECT 1" + 
          "    FROM SYS.DBA_ROLES DR" + 
          "    WHERE DR.ROLE = DRP.GRANTED_ROLE" + 
          "      AND DR.ORACLE_MAINTAINED = 'Y'" + 
          "  )" + 
          " ), NOT_SUPPORTED_ADB_ROLES(GRANTEE, GRANTED_ROLE, LVL) AS (" + 
          "  SELECT NOM.GRANTEE, NOM.GRANTED_ROLE, 1 AS LVL" + 
          "  FROM NOT_ORACLE_MAINTAINED NOM" + oracleDefinedRolesClause +
          "  UNION ALL" + 
          "  SELECT NOM2.GRANTEE, NOM2.GRANTED_ROLE, NOM2.LVL + 1" + 
          "  FROM NOT_ORACLE_MAINTAINED NOM2, NOT_SUPPORTED_ADB_ROLES NSAR" + 
          "  WHERE NSAR.GRANTEE = NOM2.GRANTED_ROLE" + 
          " )" + 
          " SELECT DISTINCT GRANTED_ROLE" + 
          "  FROM NOT_SUPPORTED_ADB_ROLES"+whereClauseForSrcRoles+
          " AND GRANTED_ROLE NOT IN (" + 
          "  SELECT ROLE" + 
          "  FROM SYS.DBA_ROLES DR" + 
          "  WHERE DR.ORACLE_MAINTAINED = 'Y'" + 
          " )";
    
      // Assume we can flag all of these
      Set<String> rolesToFlag = new HashSet<>();
      try {
        // On failure rolesToFlag stays empty, so only the removal of user-defined roles below
        // changes srcRoleList.
        rolesToFlag.addAll(SqlUtils.getStringList(queryForIndirectUserDefinedRoles, exeCtx));
      } catch (CommonException e) {
        log.severe("Exception calling SqlUtils.getStringList with '"+queryForIndirectUserDefinedRoles+"'",e);
      }
      // Remove the user defined roles
      srcRoleList.removeAll(userDefinedRoles);
      // Add the roles found by the recursive query
      srcRoleList.addAll(rolesToFlag); 
    }

    // Only add this clause if the roles list is empty, if it's worked we just look for what we found
    // Otherwise we look for the inverse of all our allowed roles

    // We have to check all the granted roles of children even if the child role is in our list
    // So we will cross reference all child roles against our allowed list to flag roles that recursively
    // grant roles that aren't on our list
    String grantedRoleClause;
    String srcRoleNotInTgtClause;
    if (srcRoleList.isEmpty()) {
      grantedRoleClause = SqlUtils.createAndClause("GRANTED_ROLE",false,roleList);
      // Now we need to get all the children of the users granted roles
      // and see if they grant any roles outside our accepted list
      String whereClauseStartWith = SqlUtils.createStartWithClause("GRANTEE",true,roleList);
      // Roles reachable from any allowed role through CONNECT BY are excluded from the result.
      srcRoleNotInTgtClause = " AND GRANTED_ROLE NOT IN ("+
      "    SELECT DISTINCT GRANTED_ROLE" + 
      "    FROM SYS.DBA_ROLE_PRIVS "+whereClauseStartWith+
      "   CONNECT BY GRANTEE = PRIOR GRANTED_ROLE" + 
      "  )";
    } else {
      grantedRoleClause = SqlUtils.createAndClause("GRANTED_ROLE",true,srcRoleList);
      // A non-empty list already names exactly the roles to report, so no extra subquery is
      // needed.
      srcRoleNotInTgtClause = "";
    }


    // Every occurrence of WHERE is replaced, turning the grantee filter into the hierarchy start.
    // CONNECT_BY_ROOT keeps the starting user on each descendant row. For example, U granted R1,
    // which grants R2, yields (U,R1) and (U,R2).
    String whereClauseStartWith = whereClauseForSrcRoles.replace("WHERE", "START WITH");
    // The outer filter keeps only grantees that are database users. SQLT_USER_ROLE grants are left
    // out here; the has_sqlt_objects checks report them.
    String sqlQueryStr ="SELECT GRANTEE, GRANTED_ROLE FROM ("+
                        "    SELECT DISTINCT CONNECT_BY_ROOT GRANTEE AS GRANTEE, GRANTED_ROLE" + 
                        "    FROM SYS.DBA_ROLE_PRIVS "+ whereClauseStartWith+
                        "   CONNECT BY GRANTEE = PRIOR GRANTED_ROLE" + 
                        "  ) "+
                        whereClauseForSrcRoles+
                        " AND GRANTEE IN (SELECT USERNAME FROM SYS.DBA_USERS) " + 
                        " AND GRANTED_ROLE <> 'SQLT_USER_ROLE' "+
                        grantedRoleClause+
                        " "+srcRoleNotInTgtClause+
                        " ORDER BY GRANTED_ROLE";
    setSqlQuery(sqlQueryStr);
  }

  /**
   * Roles come from this check's result rows, so prepare must have run and produced rows first.
   */
  @Override
  public void generateFixups(ExecutionContext exeCtx) throws IOException {
    // Only generate a fixup for schema analysis
    if (exeCtx.getAnalysisMode() == AnalysisMode.SCHEMA && exeCtx.hasOracleMaintained()) {
      String sysPrivilegesListStr = exeCtx.getAnalysisProperty(TargetInstanceProp.SYSPRIVILEGE.getKey());
      // A blank property falls back to the default, which must then be present.
      if (sysPrivilegesListStr == null || sysPrivilegesListStr.trim().isEmpty())
        sysPrivilegesListStr = exeCtx.getDefaultAnalysisProperties().getProperty(TargetInstanceProp.SYSPRIVILEGE.getKey());

      // Entries are trimmed and deduplicated in their original order, so " CREATE SESSION" still
      // matches.
      Set<String> sysPrivilegesList = Arrays.stream(sysPrivilegesListStr.split(",")).map(String::trim).collect(Collectors.toCollection(LinkedHashSet::new));

      List<String> rolesToCreate = this.getRelevantObjectsData().stream()
                                  .map(m -> m.get("GRANTED_ROLE"))
                                  .distinct()
                                  .collect(Collectors.toList());
      // Remove any roles that are in the excluded list
      rolesToCreate.removeAll(exeCtx.getExcludeSchemas());
      // Create fixup to output all the roles associated with the members of the schema being migrated

      String fixupPath = exeCtx.getOutputFilenamesContainer().getOutDir();
      String fixupName = "create_role_privileges";
      Fixup.Locus locus = Fixup.Locus.target;

      // For example, this gives the locus path contribution, a separator, then
      // create_role_privileges.sql.
      String fixupFilePath = locus.getPathContribution()+File.separator+fixupName+".sql";
      Fixup sqlFixup = Fixup.builder()
          .type(Fixup.FixupType.SQL_FILE)
          .fixupLocus(locus)
          .fixupName(fixupName)
          .parentPath(fixupPath)
          .relativeFilePath(fixupFilePath)
          .build();

      try {
        try (FixupFileHelper fileHelper = new FixupFileHelper(this, sqlFixup);) {
          for (String role : rolesToCreate) {
            // Escape quotes so the role name stays inside the SQL string literal
            String quotedRole = role == null ? null : role.replace("'", "''");
            // For example, role A'B appears in the literal as 'A''B'.
            String roleCreateQuery = "SELECT DBMS_METADATA.GET_DDL('ROLE','"+quotedRole+"') FROM DUAL";
            List<String> roleCreateStatements = SqlUtils.getDDLStringList(roleCreateQuery, exeCtx);
            fileHelper.writeFixupText(roleCreateStatements, 1);

            String systemGrantsQuery = "SELECT DBMS_METADATA.GET_GRANTED_DDL('SYSTEM_GRANT','"+quotedRole+"') FROM DUAL";
            // SYSTEM_GRANT records all come back in a single entry in the list
            List<String> systemGrantStatements = new ArrayList<String>();
            // The metadata call is only made for roles that hold system privileges.
            if (!SqlUtils.bindAndExecuteQuery(Collections.singletonList(role), exeCtx,
                                              "SELECT PRIVILEGE FROM SYS.DBA_SYS_PRIVS WHERE GRANTEE = ?").isEmpty()) {
              // Lines are split on LF or CRLF.
              systemGrantStatements = Arrays.stream(SqlUtils.getDDLStringList(systemGrantsQuery, exeCtx).get(0).split("\\r?\\n"))
                                        .map(String::trim)  // Trim whitespace on each line
                                        .filter(line -> !line.isEmpty())  // Remove blank lines
                                        .collect(Collectors.toList());
            }
            // Filter out system grants that do not appear in the allowed list
            List<String> filteredGrants = new ArrayList<String>();
            for (String grantStatement : systemGrantStatements) {
              // Statements without a GRANT ... TO pattern yield an empty name.
              String privName = getPrivilegeFromString(grantStatement).orElse("");
              if (sysPrivilegesList.contains(privName)) {
                filteredGrants.add(grantStatement);
              }
            }
            fileHelper.writeFixupText(filteredGrants, 1);
            // Runs once per role with the same sqlFixup object. With no roles, addFixup is never
            // called.
            addFixup(sqlFixup); // Add the SQL_FILE fixup to the checks fixup list
          }
        }
      } catch (CommonException e) {
        String premigrationErrorStr = Utilities.getPremigrationErrorText("ERROR3005",e,"create_role_privileges",this.getName());
        Utilities.printAndLogErrorMessage(premigrationErrorStr, exeCtx.getEnvCtx(), Level.SEVERE);
        // The error is printed and logged first, then rethrown as IOException to fit the method
        // signature.
        throw new IOException(premigrationErrorStr,e);
      }
    }
  }

  private static Optional<String> getPrivilegeFromString(String input) {
    // The lazy group stops at the first " TO". For example, GRANT CREATE SESSION TO "APP" gives
    // CREATE SESSION.
    Pattern pattern = Pattern.compile("GRANT (.+?) TO");
    Matcher matcher = pattern.matcher(input);
    if (matcher.find()) {
      return Optional.of(matcher.group(1).trim());
    }
    return Optional.empty();
  }

}
