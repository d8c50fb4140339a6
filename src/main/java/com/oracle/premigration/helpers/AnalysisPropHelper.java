package com.oracle.premigration.helpers;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.MigrationMethodProp;
import com.oracle.premigration.commons.enums.SourceAnalysisProp;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

/**
 * Reads the tablespace properties once at construction and builds the SQL AND clause over the
 * tablespace columns. The static methods rewrite an analysis Properties object in place and update
 * the ExecutionContext.
 */
public class AnalysisPropHelper {
    private final String migrationTablespaceMapping;
    private final List<String> defaultList;
    private final List<String> columnNames;
    private final List<String> targetPropTablespacesList = new ArrayList<>();
    private final List<String> migrationMethodPropTablespacesNotMappedList = new ArrayList<>();

    public AnalysisPropHelper(ExecutionContext exeCtx, List<String> defaultList, List<String> columnNames) {
        this.defaultList = defaultList;
        this.columnNames = columnNames;
        migrationTablespaceMapping = exeCtx.getAnalysisProperty(MigrationMethodProp.TABLESPACE_MAPPING.getKey());

        String targetPropTablespaces = exeCtx.getAnalysisProperty(TargetInstanceProp.TABLESPACES.getKey());
        // A null or blank property leaves the list empty, which makes getTablespaceAndClause fall
        // back to the next source.
        if (targetPropTablespaces != null && !targetPropTablespaces.trim().isEmpty()) {
            targetPropTablespacesList.addAll(Arrays.asList(targetPropTablespaces.trim().split(",")));
        }

        String migrationMethodPropTablespacesNotMapped = exeCtx.getAnalysisProperty(MigrationMethodProp.TABLESPACES_NOT_MAPPED.getKey());
        if (migrationMethodPropTablespacesNotMapped != null && !migrationMethodPropTablespacesNotMapped.trim().isEmpty()) {
            migrationMethodPropTablespacesNotMappedList.addAll(Arrays.asList(migrationMethodPropTablespacesNotMapped.trim().split(",")));
        }
    }

    /**
     * Precedence is the unmapped list, then the target list, then defaultList. Only the unmapped
     * list is passed with the flag set to true. The leading space lets callers append the result
     * directly after existing SQL text.
     */
    public String getTablespaceAndClause() {
        boolean hasListOfTargetTablespaces = true;
        boolean hasListOfUnmappedTablespaces = true;

        if (targetPropTablespacesList.isEmpty()) {
            hasListOfTargetTablespaces = false;
        }

        if (migrationMethodPropTablespacesNotMappedList.isEmpty()) {
            hasListOfUnmappedTablespaces = false;
        }

        String andClause;

        if (hasListOfUnmappedTablespaces) {
            andClause = SqlUtils.createAndOfOrClauses(columnNames, true, migrationMethodPropTablespacesNotMappedList);
        } else if (hasListOfTargetTablespaces) {
            andClause = SqlUtils.createAndOfOrClauses(columnNames, false, targetPropTablespacesList);
        } else {
            andClause = SqlUtils.createAndOfOrClauses(columnNames, false, defaultList);
        }

        return " " + andClause;
    }

    public boolean isMigrationMethodMappingAll() {
        // The raw value is trimmed and compared case-sensitively, so " ALL " matches but "all"
        // does not. An absent property gives false.
        return migrationTablespaceMapping != null && "ALL".equals(migrationTablespaceMapping.trim());
    }

    /**
     * Rewrites analysisProps in place. processTablespaceProps replaces TABLESPACES with its
     * cleaned form, so anything reading the raw value must run before it or use TABLESPACES_XTTS.
     * The version warning is issued only when the stored version exists and differs.
     */
    public static void processAnalysisProperties(Properties analysisProps, String appVersion, List<String> notes, ExecutionContext exeCtx) throws CommonException {
        // If CPAT version used in the earlier run of command differs from current version then give a warning
        String propsAppVersion = analysisProps.getProperty(TargetInstanceProp.CPAT_VERSION.getKey());
        if (propsAppVersion != null && !Objects.equals(appVersion, propsAppVersion)) {
            String warningText = Utilities.getPremigrationErrorText("ERROR2004");
            Utilities.printAndLogErrorMessage(warningText, exeCtx.getEnvCtx(), Level.WARNING);
        }

        processAdditionalExcludesProp(analysisProps, exeCtx);

        processSkipChecks(analysisProps, exeCtx);

        processDirectoryProps(analysisProps);

        processTablespaceProps(analysisProps, exeCtx);

        processTargetDBVersion(analysisProps, exeCtx);

        processLockdownCloudService(analysisProps, notes, exeCtx);

    }

    private static void processAdditionalExcludesProp(Properties analysisProps, ExecutionContext exeCtx) throws CommonException {
        String additionalExcludesProp = analysisProps.getProperty(SourceAnalysisProp.ADDITIONAL_EXCLUDED_SCHEMAS.getKey());
        // The property is ignored when schemas were given on the command line. Each name is
        // trimmed, names rejected by getInvalidSchemaNames are dropped before the merge, and the
        // rest are added only if not already present, so repeated runs add no duplicates.
        if (exeCtx.getParsedArgs().getSchemas().isEmpty() && additionalExcludesProp != null && !additionalExcludesProp.trim().isEmpty()) {
            List<String> additionalExcludes = new ArrayList<>();
            for (String name : additionalExcludesProp.trim().split(",")) {
                additionalExcludes.add(name.trim());
            }
            List<String> invalidNames = SqlUtils.getInvalidSchemaNames(additionalExcludes, exeCtx);
            additionalExcludes.removeAll(invalidNames);

            List<String> excludeSchemas = exeCtx.getExcludeSchemas();
            for (String additionalExcludeName : additionalExcludes) {
                String trimmedAdditionalExcludeName = additionalExcludeName.trim();
                if (!excludeSchemas.contains(trimmedAdditionalExcludeName)) {
                    excludeSchemas.add(trimmedAdditionalExcludeName);
                }
            }
        }
    }

    private static void processSkipChecks(Properties analysisProps, ExecutionContext exeCtx) {
        String skipChecksProp = analysisProps.getProperty(SourceAnalysisProp.SKIP_CHECKS.getKey());
        String schemaPlusModeProp = analysisProps.getProperty(MigrationMethodProp.SCHEMA_PLUS_MODE.getKey());
        // Schema-plus mode accepts TRUE or YES in any case. It applies only when GOLDENGATE or ALL
        // is among the migration methods. These checks go to a set separate from the user's skip
        // list.
        if (("TRUE".equalsIgnoreCase(schemaPlusModeProp) || "YES".equalsIgnoreCase(schemaPlusModeProp)) &&
                (exeCtx.getParsedArgs().getMigrationMethods().contains(MigrationMethod.GOLDENGATE) || exeCtx.getParsedArgs().getMigrationMethods().contains(MigrationMethod.ALL))) {
            exeCtx.getSkipChecksBySchemaPlus().add("gg_not_unique_bad_col_no");
            exeCtx.getSkipChecksBySchemaPlus().add("gg_not_unique_bad_col_yes");
            exeCtx.getSkipChecksBySchemaPlus().add("gg_objects_not_supported");
            exeCtx.getSkipChecksBySchemaPlus().add("gg_tables_not_supported_default");
            exeCtx.getSkipChecksBySchemaPlus().add("has_xmlschema_objects");
            exeCtx.getSkipChecksBySchemaPlus().add("gg_tables_not_supported_adb");
        }
        // Empty entries such as those in "a,,b", a trailing comma or an all-blank value are
        // dropped after trimming.
        if (skipChecksProp != null && !skipChecksProp.isEmpty()) {
            String[] checkNames = skipChecksProp.split(",");
            for (String checkName: checkNames) {
                String trimmedCheckName = checkName.trim();
                if ((!trimmedCheckName.isEmpty())) {
                    exeCtx.getSkipChecks().add(trimmedCheckName);
                }
            }
        }
    }

    private static void processDirectoryProps(Properties analysisProps) {
        // Merge target and migration method directories into one de-duplicated directory list
        String targetDirsProp = analysisProps.getProperty(TargetInstanceProp.DIRECTORIES.getKey());
        String migrationDirsProp = analysisProps.getProperty(MigrationMethodProp.DIRECTORY_MAPPING.getKey());
        // The merged list is written only when at least one source is set; otherwise DIRECTORIES
        // keeps its current value. LinkedHashSet keeps first-seen order with target directories
        // first and drops exact duplicates only. For example, "A,B" and "B,C" give "A,B,C".
        if (targetDirsProp != null || migrationDirsProp != null) {
            Set<String> directorySet = new LinkedHashSet<>();

            if (targetDirsProp != null) {
                directorySet.addAll(Arrays.asList(targetDirsProp.trim().split(",")));
            }

            if (migrationDirsProp != null) {
                directorySet.addAll(Arrays.asList(migrationDirsProp.trim().split(",")));
            }

            String directories = Utilities.join(",", directorySet);
            analysisProps.setProperty(SourceAnalysisProp.DIRECTORIES.getKey(), directories);
        }
    }

    private static void processTablespaceProps(Properties analysisProps, ExecutionContext exeCtx){
        // If target tablespaces are specified in the TargetInstanceProp
        // keep the raw value for XTTS and store the cleaned and validated list
        String targetTablespacesProp = analysisProps.getProperty(TargetInstanceProp.TABLESPACES.getKey());
        if (targetTablespacesProp != null) {
            // The raw copy must be taken before TABLESPACES is overwritten below with the cleaned
            // list.
            analysisProps.setProperty(TargetInstanceProp.TABLESPACES_XTTS.getKey(), targetTablespacesProp);

            List<String> targetTablespacesList = new ArrayList<>(Arrays.asList(targetTablespacesProp.trim().split(",")));
            String tablespaceNames = Utilities.join(",", SqlUtils.cleanAndValidateTablespaceNamesValue(targetTablespacesList, exeCtx, "TargetInstanceProp.TABLESPACES"));
            analysisProps.setProperty(TargetInstanceProp.TABLESPACES.getKey(), tablespaceNames);
        }

        // If MigrationMethodProp.TABLESPACES_NOT_MAPPED is specified in analysis properties
        // update format of property
        String migrationMethodTablespacesNotMappedProp = analysisProps.getProperty(MigrationMethodProp.TABLESPACES_NOT_MAPPED.getKey());
        if (migrationMethodTablespacesNotMappedProp != null) {
            List<String> migrationMethodTablespacesNotMappedList = new ArrayList<>(Arrays.asList(migrationMethodTablespacesNotMappedProp.trim().split(",")));
            String tablespaceNames = Utilities.join(",", SqlUtils.cleanAndValidateTablespaceNamesValue(migrationMethodTablespacesNotMappedList, exeCtx, "MigrationMethodProp.TABLESPACES_NOT_MAPPED"));
            analysisProps.setProperty(MigrationMethodProp.TABLESPACES_NOT_MAPPED.getKey(), tablespaceNames);
        }
    }

    private static void processTargetDBVersion(Properties analysisProps, ExecutionContext exeCtx){
        String targetDatabaseVersionValue = analysisProps.getProperty(TargetInstanceProp.DB_VERSION.getKey());
        if(targetDatabaseVersionValue != null) {
            try {
                // Called only to validate. On any failure the value becomes an empty string rather
                // than being removed, so later readers see "" and not null.
                Version.toList(targetDatabaseVersionValue);
            } catch (Exception e) {
                String warningText = Utilities.getPremigrationErrorText("ERROR4004");
                Utilities.printAndLogErrorMessage(warningText, exeCtx.getEnvCtx(), Level.WARNING, e);
                analysisProps.setProperty(TargetInstanceProp.DB_VERSION.getKey(), "");
            }
        }
    }

    private static void processLockdownCloudService(Properties analysisProps, List<String> notes, ExecutionContext exeCtx) {
        String targetPDBLockdownProfile = analysisProps.getProperty(TargetInstanceProp.PDB_LOCKDOWN.getKey());
        String targetCloudService = analysisProps.getProperty(TargetInstanceProp.CLOUD_SERVICE.getKey());
        // Both properties are required; if either is missing, nothing is checked.
        if (targetCloudService != null && targetPDBLockdownProfile != null) {
            LockdownProfile targetLockdownProfile = LockdownProfile.fromLockdownProfileAndCloudService(targetPDBLockdownProfile, targetCloudService);

            // set target cloud from the lockdown profile when none was given
            if (exeCtx.getParsedArgs().getTargetCloud() == null) {
                TargetCloud targetCloud = targetLockdownProfile.toTargetCloud();
                // the lockdown profile may not map to a TargetCloud, so skip this check
                if (targetCloud == null) {
                    // With no target cloud, there is nothing to compare against, so the mismatch
                    // note is skipped.
                    return;
                }
                exeCtx.getParsedArgs().setTargetCloud(targetCloud);
            }

            LockdownProfile targetCloudLockdownProfile = LockdownProfile.fromTargetCloud(exeCtx.getParsedArgs().getTargetCloud());

            // A mismatch adds an analysis note as well as printing a warning.
            if (targetLockdownProfile != targetCloudLockdownProfile) {
                notes.add(Utilities.getAnalysisNoteText("ERROR2007"));
                String warningText = Utilities.getPremigrationErrorText("ERROR2007");
                Utilities.printAndLogErrorMessage(warningText, exeCtx.getEnvCtx(), Level.WARNING);
            }
        }
    }
}
