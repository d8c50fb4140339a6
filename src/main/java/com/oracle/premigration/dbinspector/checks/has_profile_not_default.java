/*
 * Flags users whose profile is missing from the target's listed profiles, or who have any
 * non-DEFAULT profile when no list is given, and writes a target-side SQL script that recreates
 * those profiles and their password verify functions. prepare builds the detection query and
 * stores three pieces of state: the username filter, whether a target profile list was supplied,
 * and the set of profiles to recreate. generateFixups reads that state, so it must run after
 * prepare. The script holds verify-function DDL first and then profile DDL. Both pass through the
 * two static converters, which swap the owning schema between SYS and ADMIN when exactly one side
 * is autonomous.
 */
package com.oracle.premigration.dbinspector.checks;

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
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A user uses a non-default profile. 
 *
 */
public class has_profile_not_default extends FilterableCheck implements Fixable {

	private static final PremigrationLogger log = PremigrationLogger.getLogger(has_profile_not_default.class.getName());
	
	/**
	 * Built in prepare and reused by generateFixups. It must open the WHERE clause, because every
	 * query here appends AND terms directly after it.
	 */
	private String usernameWhereClause;
	/**
	 * Cleared in prepare when the target profile list property is null or blank. generateFixups
	 * then falls back to dumping every non-DEFAULT profile of the selected users.
	 */
	private boolean hasProfileProperty = true;
	
	// This is the set of profiles to create on the new instance
	private Set<String> fixableProfiles;

	/**
	 * Limits the check to the listed lockdown profiles, target clouds and migration methods, and
	 * reports any hit as a blocker in the OTHER group, scoped to schemas only.
	 */
	public has_profile_not_default() {
		getLockdownProfiles().addAll( 
				Arrays.asList(LockdownProfile.PAAS_ATPD,LockdownProfile.ADW_ADWD,LockdownProfile.OLTP_ATPS,LockdownProfile.DWCS_ADWS
						,LockdownProfile.ADB_UNSUPPORTED,LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
		getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD,TargetCloud.ATPS,TargetCloud.ADWD,TargetCloud.ADWS,TargetCloud.DEFAULT));
		getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));

		setScope(Scope.SCHEMA_ONLY);
		setDeclarativeResult(CheckResult.BLOCKER);
		setGrouping(Check.Group.OTHER);
	}
	
	/**
	 * USERNAME serves as both owner and object name, and the type is fixed to USER, so each
	 * reported row is filtered as a user account rather than as an object inside a schema.
	 */
	@Override
	public void initFiltrationMetadata() {
		setFiltrationMetadata(CheckFiltrationMetadata.builder().schemaOwnerColumn("USERNAME")
				                .objectNameColumn("USERNAME")
				                .objectTypeFixed("USER")
				            .build()
				  );		
	}
	
	/**
	 * Chooses one of three queries. Without a target list, it flags every user whose profile is
	 * not DEFAULT. With a list, it restricts by the source profiles absent from it, or, when none
	 * are absent, by the full source list with the flag set to false.
	 */
	@Override
	public void prepare(ExecutionContext exeCtx) {
		usernameWhereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "USERNAME");

		// If the target profile property is not set, we cannot determine
		// which source profiles already exist in the target db.
		String targetProfileProperty = exeCtx.getAnalysisProperty(TargetInstanceProp.PROFILES.getKey());
		if (targetProfileProperty == null || targetProfileProperty.trim().isEmpty())
			hasProfileProperty = false;
		
		String sqlQuery = null;
		if (hasProfileProperty) {
			// Get distinct source profile names
			List<String> sourceProfilesList = new ArrayList <String> ();	
			try {
		        String getSourceProfilesQuery = "SELECT DISTINCT PROFILE FROM SYS.DBA_USERS " 
		        		                        + usernameWhereClause;  
				// A failed lookup is logged and leaves the list empty, so no profile counts as
				// missing and the else branch below is taken.
				sourceProfilesList = SqlUtils.getStringList(getSourceProfilesQuery,exeCtx);
			} catch (CommonException e) {
				log.severe("Failed to fetch source profiles", e);
			}
			
			// The target list is split on commas, ignoring whitespace around them, and compared
			// exactly, so entries must match source names character for character. For example,
			// "A, B" yields "A" and "B".
			List<String> targetProfilesList = new ArrayList <String> (Arrays.asList(targetProfileProperty.trim().split("\\s*,\\s*")));
			List<String> missingProfiles = new ArrayList <String> ();
			
			for (String profile : sourceProfilesList) {
				// Blank profile names are skipped so they never count as missing.
				if (profile.trim().isEmpty())
					continue;
				
				if (!targetProfilesList.contains(profile))
					missingProfiles.add(profile);
			}
		
			// For example, target list "DEFAULT, APP" with source profiles DEFAULT, APP and HR
			// gives missingProfiles [HR]. Only users on HR are then queried, and fixableProfiles
			// records HR for the fixup.
			if (!missingProfiles.isEmpty()) {
        		sqlQuery = "SELECT USERNAME, PROFILE FROM SYS.DBA_USERS " 
      		          + usernameWhereClause
		        		+ SqlUtils.createAndClause("PROFILE", true, missingProfiles);
			        		  
        		fixableProfiles = new HashSet <String> (missingProfiles);
			}
			else {
				sqlQuery = "SELECT USERNAME, PROFILE FROM SYS.DBA_USERS " 
						+ usernameWhereClause
						+ SqlUtils.createAndClause("PROFILE", false, sourceProfilesList);

				// An empty set rather than null, so generateFixups takes its fallback query.
				fixableProfiles = Collections.emptySet();
			}	
		}
		else
			sqlQuery = "SELECT USERNAME, PROFILE FROM SYS.DBA_USERS " 
		      + usernameWhereClause 
		      + " AND PROFILE != 'DEFAULT'";
		
		setSqlQuery(sqlQuery);
	}

	/**
	 * Writes create_missing_profiles.sql under the target locus of the output directory. The fixup
	 * is registered only after both DDL groups are written. A CommonException is reported with
	 * ERROR3005 and rethrown as IOException, so no fixup is added.
	 */
	@Override
	public void generateFixups(ExecutionContext exeCtx) throws IOException {
		String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
		
		String fixupName = "create_missing_profiles";
		Fixup.Locus locus = Fixup.Locus.target;
		String relPath = locus.getPathContribution() + File.separator + fixupName + ".sql";
		Fixup sqlFixup = Fixup.builder()
				               .type(Fixup.FixupType.SQL_FILE)
				               .fixupLocus(locus)
				               .fixupName(fixupName)
				               .parentPath(parentFolderPath)
				               .relativeFilePath(relPath)
				               .build();
		
		// Try-with-resources closes the helper whether writing succeeds or fails.
		try (FixupFileHelper fileHelper = new FixupFileHelper(this, sqlFixup);) {
			// Get PVF's
			String userDefinedPredicate = exeCtx.hasOracleMaintained() ? "  AND o.oracle_maintained = 'N' "
					                                                   : "  AND o.object_name != 'VERIFY_FUNCTION_11G' ";

			// Links each profile whose PASSWORD_VERIFY_FUNCTION limit names an object to the users
			// on that profile. When the database has an oracle_maintained column, only
			// user-defined functions are kept; otherwise only VERIFY_FUNCTION_11G is excluded, by
			// name.
			String pvfDDLQuery  = "SELECT DBMS_METADATA.GET_DDL('FUNCTION', O.OBJECT_NAME, O.OWNER) AS DDL "
								 + " FROM  sys.dba_objects  o,   sys.dba_profiles p,   sys.dba_users u "
								 + usernameWhereClause
								 + "  AND p.resource_type = 'PASSWORD' "
								 + "  AND p.resource_name = 'PASSWORD_VERIFY_FUNCTION' "
								 + "  AND p.limit = o.object_name "
								 + "  AND u.profile = p.profile "
								 + userDefinedPredicate;

			List<String> pvfDDLs = SqlUtils.getDDLStringList(pvfDDLQuery,exeCtx);
			List<String> massagedPvfDDLs = massagePvfDDLForTarget(exeCtx, pvfDDLs);
			// Functions are written before profiles because a profile naming a verify function can
			// only be created once that function exists.
			fileHelper.writeFixupText(massagedPvfDDLs, 1);
			
			// Get Profiles
			String profileDDLQuery;
			// The && order matters: fixableProfiles stays null when no target list was given, and
			// this order keeps it from being read in that case.
			if (hasProfileProperty && !fixableProfiles.isEmpty()) {
				List <String> quotedNames = SqlUtils.quotifySqlNames(fixableProfiles);
				String commaSeparatedList = Utilities.join(",",quotedNames); 

				// Asks for DDL of exactly the missing profiles. The quoted, comma-joined names
				// fill a string collection, and each COLUMN_VALUE row yields one profile's DDL.
				profileDDLQuery = "SELECT DBMS_METADATA.GET_DDL('PROFILE', COLUMN_VALUE) AS DDL "
								+ "FROM TABLE(SYS.ODCIVARCHAR2LIST(" + commaSeparatedList + "))";
			}
			else {
				// Fallback covering both the no-property case and the case where nothing was
				// missing: DDL for every distinct non-DEFAULT profile used by the selected users.
				profileDDLQuery =  "WITH PROFILES AS ("
					             + "  SELECT DISTINCT PROFILE FROM DBA_USERS " 
					             + usernameWhereClause
					             + "  AND PROFILE != 'DEFAULT')"
					             + "SELECT DBMS_METADATA.GET_DDL('PROFILE', P.PROFILE) AS DDL FROM PROFILES P";
			}
			
			List<String> profileDDL = SqlUtils.getDDLStringList(profileDDLQuery,exeCtx);
			
			List<String> massagedProfileDDL = massageProfileDDLForTarget(exeCtx, profileDDL);
			fileHelper.writeFixupText(massagedProfileDDL, 1);
			
			addFixup(sqlFixup);
		} catch (CommonException e) {
			String errorMsg = Utilities.getPremigrationErrorText("ERROR3005", e, fixupName, getName());
			Utilities.printAndLogErrorMessage(errorMsg, exeCtx.getEnvCtx(), Level.SEVERE);
			
			throw new IOException(errorMsg,e);
		}
		
	}
	
	/* Convert DDL's to target cloud, for example:
	 * CREATE OR REPLACE FUNCTION "SYS"."VERIFY_FUNCTION_11G" 
	 * to
	 * CREATE OR REPLACE FUNCTION "ADMIN"."VERIFY_FUNCTION_11G"
	 */
	public static List<String> massagePvfDDLForTarget(ExecutionContext exeCtx, List<String> pvfDDLs) {
		// If both source and target of same cloud nature, no change to DDL is necessary.
		// Return as-is.
		if (exeCtx.isAutonomousSource() == exeCtx.isAutonomousTarget())
			return pvfDDLs;
		
		// Reached only when exactly one side is autonomous. Converted copies go into a new list in
		// input order; otherwise the input list itself is returned.
		List<String> massagedPvfDDLs = new ArrayList <String> ();
		for (String pvf : pvfDDLs) {
			// With an autonomous target, the SYS owner in the CREATE FUNCTION header becomes
			// ADMIN; otherwise ADMIN becomes SYS. Only the first occurrence changes, and DDL owned
			// by any other schema passes through unchanged.
			if (exeCtx.isAutonomousTarget())
				massagedPvfDDLs.add(pvf.replaceFirst("FUNCTION \"SYS\".","FUNCTION \"ADMIN\"."));
			else
				massagedPvfDDLs.add(pvf.replaceFirst("FUNCTION \"ADMIN\".","FUNCTION \"SYS\"."));
		}
		
		return massagedPvfDDLs;
	}
	
	/* Convert DDL's to target cloud, for example:
	 * CREATE PROFILE "TEST"  LIMIT PASSWORD_VERIFY_FUNCTION "VERIFY_FUNCTION_11G" 
	 * to
	 * CREATE PROFILE "TEST" LIMIT PASSWORD_VERIFY_FUNCTION "ADMIN"."VERIFY_FUNCTION_11G" 
	 */
	public static List<String> massageProfileDDLForTarget(ExecutionContext exeCtx, List<String> profileDDLs) {
		// If both source and target of same cloud nature, no change to DDL is necessary.
		// Return as-is.
		if (exeCtx.isAutonomousSource() == exeCtx.isAutonomousTarget())
			return profileDDLs;
		
		List<String> massagedProfileDDLs = new ArrayList <String> ();
		
		String PVF = "PASSWORD_VERIFY_FUNCTION";
		String adminSchema = "\"ADMIN\".";
		String sysSchema = "\"SYS\".";
		
		// Group 1 is the whole PASSWORD_VERIFY_FUNCTION clause, group 2 the optional quoted schema
		// with its dot, and group 3 the quoted function name. DOTALL lets the surrounding .* span
		// multi-line DDL, and the greedy leading .* makes the last such clause the captured one.
		Pattern pattern = Pattern.compile(".*(PASSWORD_VERIFY_FUNCTION (\\\"[A-Za-z0-9_\\-]+\\\"\\.)?(\\\"[A-Za-z0-9_\\-]+\\\")).*",Pattern.DOTALL);
		
		for (String profileDDL : profileDDLs) {
			Matcher matcher = pattern.matcher(profileDDL);
			
			String massagedDDL;
			// With an autonomous target, PASSWORD_VERIFY_FUNCTION "SYS"."MYPVF" has group 2 equal
			// to "SYS". and becomes "ADMIN"."MYPVF". A clause naming "HR"."MYPVF" fails both tests
			// and is kept. An unquoted limit such as NULL never matches, so that DDL is kept too.
			if (matcher.matches()) {
				// Non-autonomous source and autonomous target scenario
				if (exeCtx.isAutonomousTarget() && (matcher.group(2) == null || sysSchema.equals(matcher.group(2)))) {
					//CREATE PROFILE "TEST" LIMIT PASSWORD_VERIFY_FUNCTION "ADMIN"."VERIFY_FUNCTION_11G"
					massagedDDL = profileDDL.replaceFirst(matcher.group(1), PVF + " " + adminSchema + matcher.group(3));
				}
				// Autonomous source and non-autonomous target scenario
				else if (!exeCtx.isAutonomousTarget() && matcher.group(2) != null && adminSchema.equals(matcher.group(2))) {
					//CREATE PROFILE "TEST" LIMIT PASSWORD_VERIFY_FUNCTION "VERIFY_FUNCTION_11G"
					massagedDDL = profileDDL.replaceFirst(matcher.group(1), PVF + " " + matcher.group(3));
				}
				else
					massagedDDL = profileDDL;
			}
			else
				massagedDDL = profileDDL;
			
			// Each input DDL yields exactly one output entry, converted or not, so list order and
			// size are preserved.
			massagedProfileDDLs.add(massagedDDL);
		}
		
		return massagedProfileDDLs;
	}
	
}
