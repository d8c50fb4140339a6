package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.MigrationMethodProp;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.DatabaseObject;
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
import java.util.logging.Level;

import lombok.Generated;

public class has_common_entities extends Check implements Fixable {
  @Generated
  private static final PremigrationLogger log = PremigrationLogger.getLogger(has_common_entities.class.getName());
  private boolean hasCommonColumn;

  public has_common_entities() {
    getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
    getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPS, TargetCloud.ADWS, TargetCloud.ATPD, TargetCloud.ADWD,
        TargetCloud.DEFAULT));
    getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK,
        MigrationMethod.GOLDENGATE, MigrationMethod.XTTS));
    setScope(Scope.INSTANCE);
    setDeclarativeResult(CheckResult.BLOCKER);
    setGrouping(Group.TARGET);
  }

  @Override
  public void prepare(ExecutionContext exeCtx) {
    hasCommonColumn = exeCtx.hasDatabaseObject(DatabaseObject.builder().schema("SYS").table("DBA_USERS").column("COMMON").build());
    if (hasCommonColumn) {
      String exclusionForOGGUser = exeCtx.isUsingOGG() ? " AND USERNAME <> 'C##GGADMIN' " : "";
      setSqlQuery(
        "SELECT USERNAME AS OBJECT_NAME, 'USER' AS OBJECT_TYPE FROM SYS.DBA_USERS WHERE (COMMON='YES' OR UPPER(USERNAME) LIKE 'C##%') AND ORACLE_MAINTAINED <> 'Y' " + exclusionForOGGUser + " " +
          "UNION ALL " +
          " SELECT ROLE AS OBJECT_NAME, 'ROLE' AS OBJECT_TYPE FROM SYS.DBA_ROLES R WHERE (COMMON='YES' OR UPPER(ROLE) LIKE 'C##%') AND ORACLE_MAINTAINED <> 'Y' " +
          " UNION ALL " +
          " SELECT UNIQUE PROFILE AS OBJECT_NAME, 'PROFILE' AS OBJECT_TYPE FROM SYS.DBA_PROFILES WHERE (COMMON='YES' OR UPPER(PROFILE) LIKE 'C##%')"+
          " AND UPPER(PROFILE) NOT IN ('ORA_ADMIN_PROFILE','ORA_APP_PROFILE','ORA_MANDATORY_PROFILE')");
    } else {
      String skipReason = lang.txt("CHECK_SKIPPED_BECAUSE_OBJECT_MISSING", getName(), "COMMON", "COLUMN");
      skipCheck(skipReason, CheckResult.PASS);
    }
    
  }

  @Override
  public void generateFixups(ExecutionContext exeCtx) throws IOException {
    String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
    String fixupName = "create_common_objects";
    Fixup.Locus locus = Fixup.Locus.target;
    String relPath = locus.getPathContribution() + File.separator + fixupName + ".sql";

    Fixup sqlFixup = Fixup.builder().type(Fixup.FixupType.SQL_FILE).fixupLocus(locus)
        .runAtCDBLevel(!exeCtx.isAutonomousTarget())
        .fixupName(fixupName).parentPath(parentFolderPath).relativeFilePath(relPath).build();
    try (FixupFileHelper fileHelper = new FixupFileHelper(this, sqlFixup);) {
	  
    if (hasCommonColumn) {
		String commonUsersQuery = "SELECT DBMS_METADATA.GET_DDL('USER', USERNAME) AS DDL FROM SYS.DBA_USERS WHERE " +
		                          "(COMMON='YES' OR UPPER(USERNAME) LIKE 'C##%') AND ORACLE_MAINTAINED <> 'Y'";
		List<String> commonUsersDDLs = SqlUtils.getDDLStringList(commonUsersQuery, exeCtx);
		List<String>  massagedCommonUsers = removeDuplicateDDLStatements(commonUsersDDLs);
		String commonProfilesQuery = "SELECT DBMS_METADATA.GET_DDL('PROFILE' , PROFILE) AS DDL FROM SYS.DBA_PROFILES " +
		                             "P WHERE (COMMON='YES' OR UPPER(PROFILE) LIKE 'C##%')" +
		                             " AND UPPER(PROFILE) NOT IN ('ORA_ADMIN_PROFILE','ORA_APP_PROFILE','ORA_MANDATORY_PROFILE')";
		List<String> commonProfilesDDLs = SqlUtils.getDDLStringList(commonProfilesQuery, exeCtx);
		List<String>  massagedProfilesDDLs = removeDuplicateDDLStatements(commonProfilesDDLs);
		String commonRolesQuery = "SELECT DBMS_METADATA.GET_DDL('ROLE', ROLE) AS DDL FROM SYS.DBA_ROLES WHERE " +
		                          "(COMMON='YES' OR UPPER(ROLE) LIKE 'C##%') AND ORACLE_MAINTAINED <> 'Y' ";
		List<String> commonRolesDDLs = SqlUtils.getDDLStringList(commonRolesQuery, exeCtx);
		List<String>  massagedCommonRoles = removeDuplicateDDLStatements(commonRolesDDLs);
		if (exeCtx.isAutonomousTarget()) {
		  sqlFixup.getNotes().add(lang.txt("CHECK.HAS_COMMON_ENTITIES.FIXUP_ADB_PREFIX_NOTE"));
		  sqlFixup.getNotes().add(lang.txt("CHECK.HAS_COMMON_ENTITIES.FIXUP_ADB_PASSWORD_NOTE"));
		  massagedCommonUsers = massageCommonObjectDDL(massagedCommonUsers);
		  massagedProfilesDDLs = massageCommonObjectDDL(massagedProfilesDDLs);
		  massagedCommonRoles = massageCommonObjectDDL(massagedCommonRoles);
		  massagedCommonUsers = massageCreateUserDDLS(massagedCommonUsers);
		} else {
		  massagedProfilesDDLs = massageCommonProfileDDL(massagedProfilesDDLs);
		}
		String migrationTablespaceMapping = exeCtx.getAnalysisProperty(MigrationMethodProp.TABLESPACE_MAPPING.getKey());
		boolean isADBDTarget = (exeCtx.getParsedArgs().getTargetCloud() == TargetCloud.ADWD) ||
		                       (exeCtx.getParsedArgs().getTargetCloud() == TargetCloud.ATPD );
		boolean isTablespaceMapping = (migrationTablespaceMapping != null) &&
		                               "ALL".equals(migrationTablespaceMapping.trim());
		if (isTablespaceMapping && exeCtx.getAnalysisMode() == AnalysisMode.SCHEMA
		    && (isADBDTarget || !exeCtx.isAutonomousTarget())) {
		  sqlFixup.getNotes().add(lang.txt("CHECK.HAS_COMMON_ENTITIES.FIXUP_WORKAROUD_NOTE"));
		}
		fileHelper.writeNotes();
		fileHelper.writeFixupText(massagedProfilesDDLs, 1);
		fileHelper.writeFixupText(massagedCommonUsers, 1);
		fileHelper.writeFixupText(massagedCommonRoles, 1);
		addFixup(sqlFixup);
    }
	} catch (CommonException e) {
	  String errorMsg = Utilities.getPremigrationErrorText("ERROR3005", e, "create_common_objects", getName());
	  Utilities.printAndLogErrorMessage(errorMsg, exeCtx.getEnvCtx(), Level.SEVERE);
	  throw new IOException(errorMsg, e);
	}
	  
  }
  
  //remove duplicate DDL statements, keeping the first occurrence of each in its original order
  private static List<String> removeDuplicateDDLStatements(List<String> list) {

    // Create a new ArrayList
    List<String> listWithoutDuplicates = new ArrayList<>();

    for (String item : list) {
      // If the element is not present in listWithoutDuplicates then add it
      if (!listWithoutDuplicates.contains(item)) {
        listWithoutDuplicates.add(item);
      }

    }
    return new ArrayList<String>(listWithoutDuplicates);
  }
  private static List<String> massageCommonObjectDDL(List<String> commonObjectDDLS ) {
    List<String> massagedCommonObjectDDLS = new ArrayList<>();
    for (String commonObjectDDL : commonObjectDDLS) {
      massagedCommonObjectDDLS.add(commonObjectDDL.replace("C##", "C__"));
    }
    return massagedCommonObjectDDLS;
  }
  
  private static List<String> massageCreateUserDDLS(List<String> createUserDDLS) {
    List<String> massagedCreateUserDDLS = new ArrayList<>();
    for (String createUserDDL : createUserDDLS) {
      massagedCreateUserDDLS.add(createUserDDL.replaceAll("IDENTIFIED BY VALUES '[^']*'", "IDENTIFIED BY <Your-Password-Here>"));
    }
    return massagedCreateUserDDLS;
  }
  
  // turns each profile DDL into one that applies to all containers
  private static List<String> massageCommonProfileDDL(List<String> profilesDLLs) {
    List<String> massagedCommonProfile = new ArrayList<>();
    for(String profile: profilesDLLs) {
      profile = profile.replaceFirst(";", "\n");
      profile = profile.concat("CONTAINER=ALL;");
      massagedCommonProfile.add(profile);
    }
    return massagedCommonProfile;
  }
}
