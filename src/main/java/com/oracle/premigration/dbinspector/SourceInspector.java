/*
 * Runs a pre-migration analysis of a connected source Oracle database and writes the findings as
 * reports. analyzeSource loads the user and default analysis properties into the ExecutionContext
 * and returns FATAL early when the target cloud is missing, the source version is too old, or
 * tablespace or schema names are invalid. Otherwise it fills one ReportData with instance and
 * database details queried through SqlUtils and InfoCollector, builds and filters the check list,
 * prepares and runs each check, and folds their results into one overall CheckResult.
 * Post-execution filters can then remove objects and replace that result before writeReports
 * serializes the ReportData in each requested format, queues files for the ZIP and writes the
 * MPACK CSV. The ExecutionContext is the shared state that every step reads or updates.
 */
package com.oracle.premigration.dbinspector;

import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.commons.Constants;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.GatherDetailsOptions;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.commons.enums.ReportNote;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.commons.io.ResourceFinder;
import com.oracle.premigration.commons.io.ZipContributor;
import com.oracle.premigration.commons.io.ZipFileHelper;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.addinform.InfoCollector;
import com.oracle.premigration.dbinspector.addinform.OracleEstateExplorer;
import com.oracle.premigration.dbinspector.addinform.SchemaSummary;
import com.oracle.premigration.dbinspector.addinform.oee.MpackMetrics;
import com.oracle.premigration.exceptions.AccessDeniedException;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.exceptions.SRCI100;
import com.oracle.premigration.exceptions.SRCI101;
import com.oracle.premigration.exceptions.SRCI102;
import com.oracle.premigration.exceptions.SRCI103;
import com.oracle.premigration.exceptions.SRCI104;
import com.oracle.premigration.helpers.AnalysisPropHelper;
import com.oracle.premigration.helpers.AppVersion;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.AnalysisNotes;
import com.oracle.premigration.reports.ChecksSummary;
import com.oracle.premigration.reports.ReportData;
import com.oracle.premigration.reports.filters.FilterCriteria;
import com.oracle.premigration.reports.filters.postfilter.ReportFilterConfigParser;
import com.oracle.premigration.reports.filters.postfilter.ReportFilterCriteria;
import com.oracle.premigration.reports.filters.postfilter.ReportFilterResult;
import com.oracle.premigration.reports.filters.postfilter.ReportObjectFilter;
import com.oracle.premigration.reports.html.HtmlReport;
import com.oracle.premigration.reports.json.serialization.JsonSerializer;
import com.oracle.premigration.reports.text.TextReport;
import com.oracle.premigration.reports.text.TextReportContext;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SourceInspector {

    /**
     * One logger for the class, used for timing and progress lines that go only to the log, not to
     * the console.
     */
    private static final PremigrationLogger log = PremigrationLogger.getLogger(SourceInspector.class.getName());

    /**
     * Shared Language instance that supplies every localized console message built in this class.
     */
    private static final Language lang = Language.getInstance();

    private SourceInspector() {
        // Utility class, not instantiated.
    }

    /**
     * Execute analysis requests
     *
     * @param exeCtx the ExecutionContext instance
     * @param appVersion the application version
     * @return The overall CheckResult instance that was run
     * @throws PremigrationException
     */
    public static CheckResult analyzeSource(ExecutionContext exeCtx, String appVersion) throws CommonException, PremigrationException {

        // This will hold our data
        final ReportData reportData = new ReportData();

        // Get local (readability) references
        final CommandLineArgs cla = exeCtx.getParsedArgs();
        // The environment context supplies the error writer and the invocation mode; both decide
        // how and whether messages below reach the user.
        final EnvironmentContext envCtx = exeCtx.getEnvCtx();

        // This will gather any "analysis notes" that we write out along the way.
        final List<String> reportAnalysisNotes = new ArrayList<>();

        //Oracle Estate Explore (OEE) Mpack metrics
        MpackMetrics mpackMetrics = null;

        // The overall CheckResult instance that will aggregate the status of all executed Checks
        CheckResult overallResult = CheckResult.PASS;

        // Read and process Analysis Properties
        if (cla.getAnalysisPropertiesFile() != null) {

            // The same path serves two purposes: opening the stream and, when a ZIP is requested,
            // locating the file to copy into it.
            String propFilePath = cla.getAnalysisPropertiesFile();

            // The stream is opened with try-with-resources so it is closed on every exit; any
            // IOException inside the block, including a missing file, surfaces as SRCI100.
            try (InputStream fileStream = new FileInputStream(propFilePath);) {

                // Values are loaded and screened by deserializeAnalysisProps before anything else
                // reads them.
                Properties analysisProps = deserializeAnalysisProps(fileStream);

                // The shared notes list is passed along, so notes raised while processing the
                // properties reach the report together with the ones added here.
                AnalysisPropHelper.processAnalysisProperties(analysisProps, appVersion, reportAnalysisNotes, exeCtx);

                // Stash the Analysis Properties in our exeCtx
                exeCtx.getAnalysisProperties().putAll(analysisProps);

                // Process filter properties
                List<PremigrationException> nonFatalErrors = new ArrayList<>();
                // Problems that fromProperties places in nonFatalErrors do not stop the run; the
                // criteria it returns are stored in the context and each problem is printed to the
                // error writer below.
                FilterCriteria filterCriteria = FilterCriteria.fromProperties(analysisProps, nonFatalErrors);
                exeCtx.setFilterCriteria(filterCriteria);

                // Report any non-fatal filter errors
                for (PremigrationException pe : nonFatalErrors) {
                    // Non-fatal filter errors go to the error stream with their error name and
                    // replacements, but are not added to the analysis notes.
                    envCtx.getErrWriter().println(Utilities.getPremigrationErrorText(pe.getErrorName(), pe, pe.getReplacements()));
                }

                // The report records the path exactly as given on the command line.
                reportData.setAnalysisPropertiesFile(cla.getAnalysisPropertiesFile());

                // Does the user want the Analysis Properties file included in the ZIP file?
                if (cla.isGenZipFile()) {
                    // Only the base name becomes the ZIP entry name, so "conf/my.properties" is
                    // stored as "my.properties" while the full path is used to read the file.
                    String propFileName = new File(propFilePath).getName();
                    final ZipContributor propFileForZip = ZipFileHelper.createZipContributorForFile(propFileName, propFilePath);
                    exeCtx.getZipContents().add(propFileForZip);
                }

            } catch (IOException e) {
                // Any read or processing IOException is reported with this hint, even when the
                // file exists but cannot be read.
                throw new SRCI100(e, "Make sure that the property file is in the directory that you specified.");
            }

        } else {
            // Without a properties file the run goes on with defaults only; the ERROR1013 text is
            // both recorded as a report note and printed at INFO level.
            reportAnalysisNotes.add(Utilities.getAnalysisNoteText("ERROR1013"));

            // The console text comes from the error catalog, while the note above comes from the
            // analysis-note catalog for the same key.
            String noPropsFileMsg = Utilities.getPremigrationErrorText("ERROR1013");
            // This is logged at INFO level, not as a warning, because a missing file is allowed.
            Utilities.printAndLogErrorMessage(noPropsFileMsg, envCtx, Level.INFO);
        }

        // Load default analysis properties
        try (InputStream defaultPropFileStream = new ResourceFinder("common/defaultProperties/default.properties").getResourceAsStream();) {

            // The bundled defaults pass through the same screening as the user file but are kept
            // in their own map, so they never overwrite user values here.
            Properties defaultAnalysisProps = deserializeAnalysisProps(defaultPropFileStream);
            // putAll merges into any defaults already present in the context; a key repeated from
            // an earlier load takes the newer value.
            exeCtx.getDefaultAnalysisProperties().putAll(defaultAnalysisProps);

        } catch (IOException e) {
            // Failing to read the bundled resource is thrown as SRCI101 without the IOException as
            // its cause.
            throw new SRCI101();
        }

        // The mode is written into the report and also selects the note: FULL adds ERROR1016,
        // every other mode adds ERROR1017.
        reportData.setAnalysisMode(exeCtx.getAnalysisMode());
        reportAnalysisNotes.add(Utilities.getAnalysisNoteText(
                (exeCtx.getAnalysisMode() == AnalysisMode.FULL ? "ERROR1016" : "ERROR1017")));

        // If the target-cloud option wasn't specified then skip all the Checks and return CheckResult.FATAL
        if (exeCtx.getParsedArgs().getTargetCloud() == null) {
            // This return comes before any database query, so nothing is written: the notes
            // gathered so far are dropped and no report file is produced.
            String severeMessage = Utilities.getPremigrationErrorText("ERROR1015");
            // Logged at SEVERE level because the whole analysis is abandoned.
            Utilities.printAndLogErrorMessage(severeMessage, envCtx, Level.SEVERE);
            return CheckResult.FATAL;
        }

        // Check source Oracle Database Edition
        SqlUtils.validateSourceEdition(exeCtx, reportAnalysisNotes);

        // -------------------------------------------------
        // Stash various reportData properties
        // -------------------------------------------------

        reportData.setAppVersion(appVersion);
        // The checks version is set to the same application version string as the app version.
        reportData.setChecksVersion(appVersion);
        // The report date is taken when data gathering starts, not when the checks finish.
        reportData.setReportDate(new Date());
        // This is the name of the host running the tool; the database host name is queried
        // separately below.
        reportData.setHostName(Utilities.getHostName());

        // The normalized list of migration methods goes into the report, while the filters and the
        // XTTS test below read the raw list from the arguments.
        reportData.setTargetMigrationStrategies(MigrationMethod.getNormalizedListOfMethods(cla.getMigrationMethods()));

        // The reconstituted arguments let the report show the options the run was started with.
        reportData.setCommandLineOptions(cla.getReconstitutedArgs());
        // The absolute output path is taken from the same container that later supplies every
        // report file path.
        reportData.setAbsoluteOutputPath(exeCtx.getOutputFilenamesContainer().getOutDir());

        // One description is added for every CheckResult constant, in declaration order, so
        // reports can explain each possible result.
        for (CheckResult checkResult : CheckResult.values()) {
            // Descriptions are localized through the shared Language instance.
            reportData.getCheckResultDescriptions().add(checkResult.toCheckResultDescription(lang));
        }

        // Initialize the Report Notes in the reportData
        reportData.getReportNotes().addAll(ReportNote.toReportNotesList());

        // The port string joins hardware and OS with a slash, e.g. "x86_64" and "Linux" become
        // "x86_64/Linux".
        reportData.setSrcDatabasePortString(exeCtx.getDatabasePlatformHW() + "/" + exeCtx.getDatabasePlatformOS());
        // The platform ID is stored next to the port string without conversion.
        reportData.setSrcDatabasePlatformID(exeCtx.getDatabasePlatformID());

        // The instance name is queried once and stored both as the instance name and as the SID.
        String instanceName = SqlUtils.getSingleString("SELECT INSTANCE_NAME FROM V$INSTANCE", exeCtx);
        reportData.setSrcInstanceName(instanceName);
        // SID and instance name therefore always hold the same value in the report.
        reportData.setSrcOracleSID(instanceName);
        // This is the database server's host name, which later also feeds the generated CPAT key.
        reportData.setSrcDataBaseHostName(SqlUtils.getSingleString("SELECT HOST_NAME FROM V$INSTANCE", exeCtx));
        // Name, DBID, creation date and unique name are single-value queries on V$DATABASE; all of
        // them are also part of the CPAT key input.
        reportData.setSrcDatabaseName(SqlUtils.getSingleString("SELECT NAME FROM V$DATABASE", exeCtx));
        // DBID is read as a long, so it is stringified with plain concatenation when the key is
        // built.
        reportData.setSrcDatabaseDBID(SqlUtils.getSingleLong("SELECT DBID FROM V$DATABASE", exeCtx));
        // The creation date later goes into the key through its string form.
        reportData.setSrcDatabaseCreatedDate(SqlUtils.getSingleDate("SELECT CREATED FROM V$DATABASE", exeCtx));
        // The unique name comes first in the concatenated key input.
        reportData.setSrcDatabaseUniqueName(SqlUtils.getSingleString("SELECT DB_UNIQUE_NAME FROM V$DATABASE", exeCtx));

        // The version string comes from the context, not from a query here, and drives both
        // version comparisons below.
        final String sourceVersion = exeCtx.getDatabaseVersion();
        // The same string is stored for the report and compared against the version constants.
        reportData.setSrcDatabaseVersion(sourceVersion);

        // Warn if Application is older than 90 days
        int appAgeInDays = AppVersion.getAppAgeInDays();
        // Both conditions must hold: the build age reaches Constants.MAXIMUM_AGE_BUILD_DAYS and
        // the tool runs from the CLI; other invocation modes never get this warning.
        if (appAgeInDays >= Constants.MAXIMUM_AGE_BUILD_DAYS && envCtx.getCommandInvocationMode() == CommandInvocationMode.RUN_FROM_CLI) {

            // The age is turned into a string because the message replacements are strings.
            String appAgeInDaysString = appAgeInDays + "";
            // The note and the console warning carry the same two replacements: age in days and
            // the premigration command.
            reportAnalysisNotes.add(Utilities.getAnalysisNoteText("ERROR4007", appAgeInDaysString, Utilities.getPremigrationCommand()));

            // The console text is built separately from the note because the two come from
            // different catalogs.
            String parseMsg = Utilities.getPremigrationErrorText("ERROR4007", appAgeInDaysString, Utilities.getPremigrationCommand());
            // This is only a warning; the analysis continues however old the build is.
            Utilities.printAndLogErrorMessage(parseMsg, envCtx, Level.WARNING);
        }

        // Warn if the source version is older than 11.2.0.4, fail if it is older than 10.1.0.2
        if (Version.V11_2_0_4.compare(sourceVersion) == 1) {

            // notify the user source db version in unsupported
            String errorMsg = Utilities.getPremigrationErrorText("ERROR4003", Version.V11_2_0_4.toString(), sourceVersion);
            Utilities.printAndLogErrorMessage(errorMsg, envCtx, Level.WARNING);
            if (Version.V10_1_0_2.compare(sourceVersion) == 1) {
                //return FATAL, very old db version
                return CheckResult.FATAL;
            } else {
                // A version between the two limits is allowed, and the user is told so with a
                // second warning.
                String allowUnsupportedVersionMsg = lang.txt("APP_ALLOW_UNSUPPORTED_VERSION");
                Utilities.printAndLogMessage(allowUnsupportedVersionMsg, envCtx, Level.WARNING);
            }
        }


        // Get database lockdown profile
        LockdownProfile srcDatabaseLockdown = exeCtx.getLockdownProfile();

        //if Lockdown Profile is NONE or null, report nothing
        if (srcDatabaseLockdown != null && srcDatabaseLockdown != LockdownProfile.NONE) {

            //not null or none - inform about supported profiles, warn about others
            if (srcDatabaseLockdown.isSupportedLockdownProfile()) {
                // Supported lockdown profiles are only announced at INFO level with the profile
                // name; nothing here makes them fatal.
                String infoMessage = Utilities.getPremigrationErrorText("ERROR4005", srcDatabaseLockdown.toString());
                Utilities.printAndLogErrorMessage(infoMessage, envCtx, Level.INFO);
            } else {
                // Unsupported profiles only trigger a warning; the checks are later narrowed by
                // filterChecksByLockdownProfile.
                String warningMessage = Utilities.getPremigrationErrorText("ERROR4006");
                Utilities.printAndLogErrorMessage(warningMessage, envCtx, Level.WARNING);
            }
        }

        // SELECT USER FROM DUAL records the account the tool is connected as.
        reportData.setSrcDatabaseUser(SqlUtils.getSingleString("SELECT USER FROM DUAL", exeCtx));
        // This counts every row in SYS.DBA_USERS, i.e. all accounts in the database, not only the
        // analyzed schemas recorded below.
        reportData.setSrcNumSchemasPresent(SqlUtils.getSingleLong("SELECT COUNT(*) AS NUM_SCHEMAS FROM SYS.DBA_USERS", exeCtx));

        // Patch and version data are gathered by SqlUtils helpers rather than by inline queries.
        reportData.setSrcDatabasePatchInfo(SqlUtils.getPatchInfo(exeCtx));

        // The detailed version data sits next to the plain version string stored above.
        reportData.setSrcDatabaseVersionData(SqlUtils.getVersionData(exeCtx));

        // The container name comes from the context, not from a query here.
        reportData.setSrcContainerName(exeCtx.getContainerName());

        // The target cloud is known to be non-null at this point because of the early return
        // above.
        reportData.setTargetCloudType(exeCtx.getParsedArgs().getTargetCloud());
        //if user specify invalid tablespace name(s), the tool will raise an error and exit
        List<String> invalidTbsNames = exeCtx.getInvalidTablespaceNames();
        // Invalid tablespace names are fatal only when XTTS is among the raw migration methods;
        // for other methods they are ignored.
        if (!invalidTbsNames.isEmpty() && exeCtx.getParsedArgs().getMigrationMethods().contains(MigrationMethod.XTTS)) {
            // The names are joined with ", ", so ["USERS","DATA"] becomes "USERS, DATA".
            String errorMsg = Utilities.getPremigrationErrorText("ERROR1027", Utilities.join(", ", invalidTbsNames));
            // Logged at SEVERE level because the run then returns FATAL without writing a report.
            Utilities.printAndLogErrorMessage(errorMsg, envCtx, Level.SEVERE);
            return CheckResult.FATAL;
        }

        //if user specify invalid user name(s), the tool will raise an error and exit
        List<String> invalidNames = exeCtx.getInvalidSchemaNames();
        // Any invalid schema name is fatal whatever the migration method, and no report is
        // written.
        if (!invalidNames.isEmpty()) {
            // The names are joined the same way as the invalid tablespace names.
            String errorMsg = Utilities.getPremigrationErrorText("ERROR1002", Utilities.join(", ", invalidNames));
            Utilities.printAndLogErrorMessage(errorMsg, envCtx, Level.SEVERE);
            return CheckResult.FATAL;
        }

        // The list of analyzed schemas is fetched once; its size becomes the count, so the two
        // always agree.
        reportData.setSrcSchemasAnalyzed(SqlUtils.getAnalysedSchemaNames(exeCtx));
        // The count is taken from the stored list, not from a separate query.
        reportData.setSrcNumSchemasAnalyzed(reportData.getSrcSchemasAnalyzed().size());

        // The compatible setting comes from the context, like the version.
        reportData.setSrcDatabaseCompatible(exeCtx.getDatabaseCompatibilityVersion());
        // The detection result of SourceApplications is stored as it is returned.
        reportData.setSrcApplications(SourceApplications.checkIfAppIsRunning(exeCtx));

        // The cloud-vendor and installed-package detection run on every analysis, whatever gather
        // options are set.
        reportData.setCloudService(InfoCollector.detectCloudVendor(exeCtx));
        reportData.setInstalledPackages(InfoCollector.detectPackageInstalled(exeCtx));

        // Redo and size details are always collected, unlike the optional schema-summary and OEE
        // data below.
        reportData.setSrcRedoData(InfoCollector.getRedoData(exeCtx));
        reportData.setSrcDbSizeDetails(InfoCollector.getDatabaseSizeDetails(exeCtx));

        // High-water-mark and logon-trigger data are also gathered on every run.
        reportData.setSrcHighWaterMarkStatistics(InfoCollector.getHighWaterMarkData(exeCtx));
        reportData.setSrcLogonTriggers(InfoCollector.getLogonTriggerData(exeCtx));

        // HCC table data is gathered on every run too.
        reportData.setSrcHCCTables(InfoCollector.getHCCTableData(exeCtx));

        // The database summary is the last unconditional InfoCollector call.
        reportData.setSourceDatabaseSummary(InfoCollector.getSourceDatabaseSummary(exeCtx));

        // Gather schema summary data if requested.
        if (SchemaSummary.isSchemaSummaryRequested(cla.getGatherDetailsOptions())) {
            // Schema summary data is collected only when the gather-details options ask for it;
            // otherwise that field is not set.
            reportData.setSrcSchemaSummary(InfoCollector.getSchemaSummaryData(exeCtx));
        }

        // Gather OEE-related data if OEE option is enabled.
        if (OracleEstateExplorer.isOEEDataRequested(cla.getGatherDetailsOptions())) {
            // These eight InfoCollector calls run only when OEE data is requested, each as its own
            // query.
            reportData.setSrcMemoryCPUInfo(InfoCollector.getMemoryCPUInfo(exeCtx));
            reportData.setSrcDatabaseOptions(InfoCollector.getDatabaseOptions(exeCtx));
            reportData.setSrcDbDataGuardDetails(InfoCollector.getDataGuardInfo(exeCtx));
            reportData.setSrcNlsDatabaseParameters(InfoCollector.getNlsDatabaseParameters(exeCtx));
            reportData.setSrcDbSupplementalLoggingSettings(InfoCollector.getSupplementalLoggingSettings(exeCtx));
            reportData.setSrcDatabaseTablespaceInfo(InfoCollector.getTablespaceInfo(exeCtx));
            reportData.setSrcInstanceState(InfoCollector.getInstanceState(exeCtx));
            reportData.setSrcDatabaseParameters(InfoCollector.getDatabaseParameters(exeCtx));

            // The OEE and OEE_FULL options need a CPAT KEY
            Set<GatherDetailsOptions> cpatKeyRequiredOptions = EnumSet.of(GatherDetailsOptions.OEE, GatherDetailsOptions.OEE_FULL);

            // Disjoint returning false means OEE or OEE_FULL is among the options; only then is a
            // CPAT key set, otherwise the key fields stay unset.
            if (!Collections.disjoint(cla.getGatherDetailsOptions(), cpatKeyRequiredOptions)) {
                //making sure if user provides CPAT KEY
                if (cla.getCpatKey() != null && !cla.getCpatKey().isEmpty()) {
                    // A non-empty user key is used as given, and the flag is stored as the string
                    // "FALSE", not as a boolean.
                    reportData.setCpatKey(cla.getCpatKey());
                    reportData.setIsCpatKeyAutoGenerated("FALSE");

                } else {
                    // If the user didn't provide a CPAT Key, then we need to generate one.
                    String uniqueLabel = reportData.getSrcDatabaseUniqueName() + reportData.getSrcDatabaseName() + reportData.getSrcDatabaseDBID() + reportData.getSrcDatabaseCreatedDate() + reportData.getSrcDataBaseHostName() + reportData.getSrcInstanceName();
                    // The generated key is the MD5 hex of the database unique name, name, DBID,
                    // creation date, host and instance joined together, so the same database gives
                    // the same key on each run; null parts appear as "null".
                    reportData.setCpatKey(generateMD5(uniqueLabel));
                    // The flag string "TRUE" marks the key as generated.
                    reportData.setIsCpatKeyAutoGenerated("TRUE");
                }
            }

            //Gather OEE full data if OEE-full option is enabled.
            if (OracleEstateExplorer.isFullOEEDataRequested(cla.getGatherDetailsOptions())) {
                // The metrics are kept in a local variable only and handed to writeReports, which
                // writes them as a CSV file.
                mpackMetrics = InfoCollector.getMpackMetrics(exeCtx);
            }
        }


        // -----------------------------------------------------------
        // Obtain and filter the full list of checks that can be run.
        // -----------------------------------------------------------

        // 1. Create the full checks list
        List<Check> fullCheckList = CheckList.createChecksList();

        // 2. Apply filters
        List<Check> filteredCheckList = CheckList.filterChecksByTargetCloud(fullCheckList, exeCtx.getParsedArgs().getTargetCloud());
        // Each filter narrows the list left by the previous one: target cloud, then migration
        // method, then scope, then lockdown profile.
        filteredCheckList = CheckList.filterChecksByMigrationMethod(filteredCheckList, exeCtx.getParsedArgs().getMigrationMethods());
        // Scope filtering receives all parsed arguments rather than a single option.
        filteredCheckList = CheckList.filterChecksByScope(filteredCheckList, exeCtx.getParsedArgs());
        // The lockdown profile read from the context is the same one that was reported above.
        filteredCheckList = CheckList.filterChecksByLockdownProfile(filteredCheckList, exeCtx.getLockdownProfile());

        // Store the final Checks list into the reportData
        reportData.setCheckList(filteredCheckList);

        // Run the Prepare phase of each Check that is not skipped.
        for (Check check : filteredCheckList) {

            // Skip checks excluded by the schema-plus properties
            if (exeCtx.getSkipChecksBySchemaPlus().contains(check.getName())) {
                // The schema-plus list is tested first, so a check named in both lists gets the
                // schema-plus message.
                String skipMessage = lang.txt("CHECK_SKIPPED_BECAUSE_SCHEMA_PLUS_PROPERTY", check.getName());
                // A skipped check gets INFORMATIONAL and is not prepared, but it stays in the list
                // and is still handed to CheckRunner below.
                check.skipCheck(skipMessage, CheckResult.INFORMATIONAL);
                continue;
            }

            // Skip checks listed in the skip property
            if (exeCtx.getSkipChecks().contains(check.getName())) {
                // Checks named in the skip property get the same INFORMATIONAL result with their
                // own message.
                String skipMessage = lang.txt("CHECK_SKIPPED_BECAUSE_SKIP_PROPERTY", check.getName());
                check.skipCheck(skipMessage, CheckResult.INFORMATIONAL);
                continue;
            }

            // Prepare time is measured for each check on its own and only logged.
            long startPrepare = System.currentTimeMillis();

            // Every non-skipped check is prepared before any check runs, so all preparation
            // finishes before execution starts.
            check.prepare(exeCtx);

            log.info("Elapsed time preparing " + check.getName() + ": " +
                    Utilities.formatTimeInterval(System.currentTimeMillis() - startPrepare));
        }

        // -----------------------------------------------------------
        // Framework for running the set of checks.
        // -----------------------------------------------------------
        int count = 0;

        // Run the checks
        int numChecks = filteredCheckList.size();

        // The total includes skipped checks, since they remain in the list.
        log.info("Beginning execution of " + numChecks + " Checks...");
        // This start time covers the whole execution loop.
        long startAllChecks = System.currentTimeMillis();

        for (Check check : filteredCheckList) {
            // Each check is timed on its own for the log line below.
            long startCheck = System.currentTimeMillis();

            // The shared notes list is passed, so notes added while a check runs reach the report.
            CheckRunner.runCheck(exeCtx, check, reportAnalysisNotes);

            // The counter drives the "n of N" progress message, e.g. "Completed check 3 of 40".
            count++;

            // Elapsed times go only to the log, not to the console.
            String elapsed = "Elapsed time running " + check.getName() + ": " + Utilities.formatTimeInterval(System.currentTimeMillis() - startCheck);
            log.info(elapsed);

            // The check result shown here is the raw result before any post-execution filtering.
            String msg = "Completed check " + count + " of " + numChecks + " (" + check.getName() + "). Check result: " + check.getResult();
            log.info(msg);

            // Track the "worse" result, if necessary.
            // e.g. if FAIL, then WARNING will not take precedence
            overallResult = CheckResult.max(overallResult, check.getResult());
        }

        // The end message is logged even when no checks ran.
        log.info("...completed execution of Checks.");
        // This total covers only the execution loop, not the prepare phase.
        log.info("Elapsed time running checks: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startAllChecks));

        // The stored result is the unfiltered worst case; post-execution filtering can replace it.
        reportData.setResult(overallResult);

        // Convert the string-based analysis notes to report analysis notes.
        reportData.getAnalysisNotes().addAll(
                AnalysisNotes.fromStringList(reportAnalysisNotes,
                        overallResult));

        // Announce that the analysis is complete
        String cpatResultCompleted = lang.txt("APP_COMPLETED_MSG", overallResult.toString());
        // The completion message shows the pre-filter result, so the value returned and written
        // can differ from what is printed here.
        Utilities.printAndLogMessage(cpatResultCompleted, envCtx, Level.INFO);

        // Sort checks grouped by result
        Collections.sort(reportData.getCheckList(), Check.groupByResult);

        // -------------------------------------------------------
        // Apply post-execution filtering if configured
        // -------------------------------------------------------
        overallResult = applyPostExecutionFilters(reportData, overallResult, exeCtx);

        // Update the checks summary after filtering
        reportData.setChecksSummary(new ChecksSummary(reportData));

        //log - Fixups summary
        if (reportData.getChecksSummary().getFixupsSummary() != null) Utilities.printAndLogMessage(reportData.getChecksSummary().getFixupsSummary(), envCtx, Level.INFO);

        //Write reports
        writeReports(reportData, mpackMetrics, exeCtx);

        // The returned result can be the filtered one; a failure while writing reports throws
        // SRCI104 instead of returning.
        return overallResult;
    }

    /**
     * Writes one file for each requested format and queues it for the ZIP when asked. A failure in
     * one format is logged and deferred so the remaining formats and the MPACK CSV are still
     * attempted, and SRCI104 is thrown at the end.
     */
    private static void writeReports(ReportData reportData, MpackMetrics mpackMetrics, ExecutionContext exeCtx) throws CommonException {

        // Get local (readability) references
        final CommandLineArgs cla = exeCtx.getParsedArgs();
        // The environment context is used only for the console messages about report locations.
        final EnvironmentContext envCtx = exeCtx.getEnvCtx();

        // Set by any failed format and checked only after every format and the CSV have been
        // tried.
        boolean deferredException = false;

        // write the requested report files based on the report format(s) specified by the user
        for (ReportFormat reportFormat : cla.getReportFormats()) {
            // The container is read again for each format; every path below comes from it.
            OutputFilenamesContainer namesContainer = exeCtx.getOutputFilenamesContainer();

            // Serialization time covers writing the file, and for offline HTML also unpacking its
            // dependencies.
            final long startSerialization = System.currentTimeMillis();
            try {
                // createdFilePath is what the writer reports and is used in messages; fileName and
                // filePath are used for the ZIP entry.
                String createdFilePath;
                String fileName;
                String filePath;

                // Each case must set all three variables before the shared logging and ZIP steps
                // after the switch.
                switch (reportFormat) {
                    case JSON:
                        // JSON is written to the validated path, and the same path is reused as
                        // the ZIP source.
                        String jsonPath = namesContainer.getValidatedJSONReportPath();
                        fileName = namesContainer.getJsonOutputFilename();
                        filePath = namesContainer.getValidatedJSONReportPath();
                        createdFilePath = JsonSerializer.writeJSON(reportData, jsonPath);
                        break;

                    case TEXT:
                        String textPath = namesContainer.getValidatedTextReportPath();
                        fileName = namesContainer.getTextOutputFilename();
                        filePath = namesContainer.getValidatedTextReportPath();
                        // The text report context is built from the arguments plus the target
                        // path.
                        TextReportContext textReportContext = TextReportContext.createTextReportContext(cla, textPath);
                        createdFilePath = TextReport.writeText(reportData, textReportContext);
                        break;

                    case HTML:
                        String htmlPath = namesContainer.getValidatedHtmlReportPath();
                        fileName = namesContainer.getHtmlOutputFilename();
                        filePath = namesContainer.getValidatedHtmlReportPath();
                        // The false argument selects the online HTML variant.
                        createdFilePath = HtmlReport.writeHtml(reportData, htmlPath, false);
                        break;

                    case HTML_OFFLINE:
                        // Without an output directory the dependency folder is created relative to
                        // the working directory.
                        String htmlDepPath = "offline_html_dependencies";
                        if (namesContainer.getOutDir() != null && !namesContainer.getOutDir().isEmpty()) {
                            htmlDepPath = namesContainer.getOutDir() + File.separator + "offline_html_dependencies";
                        }

                        // The same folder name is computed again later to collect its files for
                        // the ZIP.
                        File dependencyDir = Paths.get(htmlDepPath).toFile();

                        // Create the folder for the dependencies to aid with an offline html file
                        if (!dependencyDir.exists()) {
                            // mkdir creates only the last path component and its result is not
                            // checked.
                            dependencyDir.mkdir();
                        }

                        // Add the dependencies for the offline HTML file
                        try (ZipInputStream zipIn = new ZipInputStream(new ResourceFinder("common/HtmlReport/dependencies.zip").getResourceAsStream())) {

                            // Every entry of the bundled dependencies.zip is unpacked under
                            // htmlDepPath, keeping its relative name.
                            ZipEntry entry = zipIn.getNextEntry();

                            // iterates over entries in the zip file
                            while (entry != null) {
                                // Entry names are appended to the folder path as they are.
                                String fileFullPath = htmlDepPath + File.separator + entry.getName();
                                // File entries are copied in 1024-byte chunks until read returns
                                // -1; directory entries are only created.
                                if (!entry.isDirectory()) {
                                    // if the entry is a file, extracts it
                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileFullPath));
                                    byte[] bytesIn = new byte[1024];
                                    int read = 0;
                                    while ((read = zipIn.read(bytesIn)) != -1) {
                                        bos.write(bytesIn, 0, read);
                                    }
                                    bos.flush();
                                    bos.close();
                                } else {
                                    // if the entry is a directory, make the directory
                                    File dir = new File(fileFullPath);
                                    dir.mkdir();
                                }
                                // closeEntry is called before advancing so that the next entry is
                                // read from its start.
                                zipIn.closeEntry();
                                entry = zipIn.getNextEntry();
                            }
                        }

                        // String.replace changes every ".html" occurrence, so "cpat_report.html"
                        // becomes "cpat_report.offline.html".
                        String htmlOfflinePath = namesContainer.getValidatedHtmlReportPath().replace(".html", ".offline.html");
                        // The ZIP entry name gets the same ".offline.html" rename as the path.
                        fileName = namesContainer.getHtmlOutputFilename().replace(".html", ".offline.html");
                        filePath = htmlOfflinePath;
                        // The true argument selects the offline HTML variant, which uses the
                        // unpacked dependency folder.
                        createdFilePath = HtmlReport.writeHtml(reportData, htmlOfflinePath, true);
                        break;
                    default:
                        // Reaching this default throws, skipping the logging and the ZIP step for
                        // this format.
                        throw new IllegalArgumentException("Invalid report format");
                }

                // Only successful writes reach this timing line.
                log.info("Elapsed time serializing " + createdFilePath + ": " +
                        Utilities.formatTimeInterval(System.currentTimeMillis() - startSerialization));

                // The message shows the path returned by the writer.
                String reportLocationMsg = lang.txt("APP_REPORT_LOCATION_MSG", createdFilePath);
                Utilities.printAndLogMessage(reportLocationMsg, envCtx, Level.INFO);

                // Does the user want to generate a ZIP file?
                if (exeCtx.getParsedArgs().isGenZipFile()) {

                    // The report file itself is queued first; for offline HTML its dependencies
                    // follow.
                    final ZipContributor fileForZip = ZipFileHelper.createZipContributorForFile(fileName, filePath);
                    exeCtx.getZipContents().add(fileForZip);
                    // Empty here means the dependency folder is looked up relative to the working
                    // directory, matching where it was created.
                    String htmlDepPath = "";

                    if (namesContainer.getOutDir() != null && !namesContainer.getOutDir().isEmpty()) {
                        htmlDepPath = namesContainer.getOutDir() + File.separator;
                    }

                    // This rebuilds the same folder path used when unpacking, with a trailing
                    // separator in place of the explicit join.
                    File dependencyDir = Paths.get(htmlDepPath + "offline_html_dependencies").toFile();

                    //If it is creating the offline HTML report we will get dependencies to add them to the ZIP file
                    if (reportFormat == ReportFormat.HTML_OFFLINE && dependencyDir.exists()) {
                        // Every .js, .css or .woff2 file of the dependency folder is added. The
                        // entry name is relative to the output directory, so
                        // "out/offline_html_dependencies/a.js" becomes "offline_html_dependencies/a.js".
                        List<Path> pathList;
                        // Files.walk is closed by try-with-resources once the paths are collected
                        // into a list.
                        try (Stream<Path> paths = Files.walk(dependencyDir.toPath())) {
                            pathList = paths.collect(Collectors.toList());
                        }
                        for (Path depPath : pathList) {
                            if (depPath.toString().endsWith(".js") ||
                                    depPath.toString().endsWith(".css") ||
                                    depPath.toString().endsWith(".woff2")) {

                                ZipContributor depForZip = ZipFileHelper.createZipContributorForFile(Paths.get(htmlDepPath).relativize(depPath).toString(),
                                        depPath.toString());
                                exeCtx.getZipContents().add(depForZip);
                            }
                        }
                    }
                }
            } catch (CommonException | AccessDeniedException | IOException e) {

                // Log the failure and raise it after all report formats have been attempted

                String errorMessage = Utilities.getPremigrationErrorTextNoAction("ERROR3000", e);
                // Exceptions are logged at SEVERE level with the cause, and the loop moves on to
                // the next format.
                log.severe(errorMessage, e);
                // Only the flag records the failure; the exception itself is not rethrown.
                deferredException = true;
            }
        }

        // Metrics exist only when full OEE data was requested, so the CSV is otherwise skipped.
        if (mpackMetrics != null) {
            // Write the MPACK metrics CSV file
            try {
                OutputFilenamesContainer namesContainer = exeCtx.getOutputFilenamesContainer();
                // The CSV path comes from the same container that supplies the report paths.
                String csvPath = namesContainer.getValidatedMpackReportPath();
                File csvFile = new File(csvPath);
                FileWriter fileWriter = new FileWriter(csvFile);
                BufferedWriter writer = new BufferedWriter(fileWriter);
                PrintWriter printWriter = new PrintWriter(writer);
                // The whole metrics text is written in one call.
                printWriter.write(mpackMetrics.getData());
                printWriter.flush();
                printWriter.close();
                // PrintWriter swallows write errors, so checkError is the only way to detect them;
                // it becomes an IOException caught below.
                if (printWriter.checkError())
                    throw new IOException("Error writing " + csvPath);
                // Success is announced with the same location message as the reports.
                String reportLocationMsg = lang.txt("APP_REPORT_LOCATION_MSG", csvPath);
                Utilities.printAndLogMessage(reportLocationMsg, envCtx, Level.INFO);
            } catch (IOException | AccessDeniedException e) {
                // A CSV failure is only a warning and never sets deferredException, so it cannot
                // cause SRCI104.
                log.warning("Something went wrong creating CSV file for MPACK metrics: " + e.getMessage());
            }
        }

        // SRCI104 is thrown once after all formats, however many of them failed.
        if (deferredException) {
            throw new SRCI104();
        }
    }

    /**
     * Loads properties from the stream and screens each value. If Utilities returns a regex for
     * the key, every match is removed and the result trimmed; with a hypothetical screen of "\\s"
     * the value " A B " becomes "AB". Keys without a screen keep their value untouched.
     */
    private static Properties deserializeAnalysisProps(InputStream propFileStream) throws CommonException {
        Properties analysisProps = new Properties();
        try {
            // A load failure is wrapped as SRCI102 with the IOException as its cause.
            analysisProps.load(propFileStream);
        } catch (IOException e) {
            throw new SRCI102(e);
        }

        for (String key : analysisProps.stringPropertyNames()) {
            String value = analysisProps.getProperty(key);
            // A null screen means the key has no filtering.
            String regexFilter = Utilities.getRegexScreenForKey(key);
            if (regexFilter != null) {
                value = value.replaceAll(regexFilter, "").trim();
            }
            // Every key is written back, even when its value did not change.
            analysisProps.setProperty(key, value);

            // Each final value is logged, after screening.
            log.info("Deserialized analysis property '" + key + "' has value '" + value + "'");
        }
        return analysisProps;
    }

    /**
     * Returns the MD5 digest of the string as lowercase hex: 16 bytes become 32 characters, and a
     * byte of -1 is written as "ff".
     */
    private static String generateMD5(String unhashedString) throws CommonException {

        MessageDigest md = null;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider becomes SRCI103, and no key is produced.
            throw new SRCI103(e);
        }

        md.update(unhashedString.getBytes());
        byte[] digest = md.digest();
        StringBuilder hexString = new StringBuilder();

        for (byte b : digest) {
            // "%02x" pads single-digit bytes, so 10 becomes "0a" and not "a".
            hexString.append(String.format("%02x", b));
        }

        return hexString.toString();
    }

    /**
     * Applies post-execution filters to the report data before it is written to the report.
     * Supports both configuration file-based filters (JSON) and CLI argument filters.
     *
     * @param reportData the report data to filter
     * @param overallResult the current overall result
     * @param exeCtx the execution context
     * @return the updated overall result after filtering
     */
    private static CheckResult applyPostExecutionFilters(ReportData reportData,
                                                         CheckResult overallResult,
                                                         ExecutionContext exeCtx) {
        // The result given as input is returned unchanged unless filters are given, their rules
        // exist and at least one object is removed.
        CommandLineArgs cla = exeCtx.getParsedArgs();
        EnvironmentContext envCtx = exeCtx.getEnvCtx();

        // The filter file and the three exclude options are all read from the parsed arguments.
        String filterFile = cla.getReportFilterFile();
        String excludeObjects = cla.getReportExcludeObjects();
        String excludeTypes = cla.getReportExcludeTypes();
        String excludeOwners = cla.getReportExcludeOwners();

        // The raw filter arguments are logged before being checked for blanks.
        log.info("applyPostExecutionFilters called - filterFile: " + filterFile +
                ", excludeObjects: " + excludeObjects +
                ", excludeTypes: " + excludeTypes +
                ", excludeOwners: " + excludeOwners);

        // Check if any filters are specified
        boolean hasFilterFile = filterFile != null && !filterFile.trim().isEmpty();
        // Blank or whitespace-only strings count as absent, so "  " given for the exclude types
        // enables nothing.
        boolean hasCliFilters = (excludeObjects != null && !excludeObjects.trim().isEmpty()) ||
                (excludeTypes != null && !excludeTypes.trim().isEmpty()) ||
                (excludeOwners != null && !excludeOwners.trim().isEmpty());

        // Nothing is logged or parsed when no filter source is present.
        if (!hasFilterFile && !hasCliFilters) {
            // No post-execution filters specified, return original result
            return overallResult;
        }

        log.info("Post-execution filters detected, applying filters to report data...");

        try {
            // Parse filter criteria from configuration file and/or CLI arguments
            ReportFilterCriteria criteria = null;

            if (hasFilterFile) {
                log.info("Loading post-execution filter configuration from: " + filterFile);
                // The file is parsed first; its criteria serve as the base for any CLI criteria.
                criteria = ReportFilterConfigParser.fromJsonFile(filterFile);
            }

            // If CLI filters also specified, combine with file-based filters
            if (hasCliFilters) {
                log.info("Parsing post-execution filters from CLI arguments");
                // The CLI criteria are built from all three options, even if only one of them was
                // given.
                ReportFilterCriteria cliCriteria = ReportFilterConfigParser.fromCliArgs(excludeObjects, excludeTypes, excludeOwners);
                // criteria is still null here when no file was given, so combine receives null as
                // its first argument.
                criteria = ReportFilterConfigParser.combine(criteria, cliCriteria);
            }

            // Verify we have rules to apply
            if (criteria == null || !criteria.hasRules()) {
                // Criteria with no rules leave the result untouched.
                return overallResult;
            }

            // Apply the filters
            ReportObjectFilter filter = new ReportObjectFilter(criteria);
            // The filter works on reportData directly, so the report written afterwards contains
            // only the objects that remain.
            ReportFilterResult result = filter.applyFilters(reportData);

            // The result is replaced only when objects were actually removed.
            if (result.hasFilteredObjects()) {
                // The total count is printed to the console, while the per-rule statistics go only
                // to the log.
                String filterMsg = "Post-execution filtering removed " + result.getTotalObjectsFiltered() +
                        " objects from report";
                Utilities.printAndLogMessage(filterMsg, envCtx, Level.INFO);

                // Log detailed statistics
                result.getFilterStatsByRule().forEach((rule, count) ->
                        log.info("  Filter rule '" + rule + "': " + count + " objects filtered"));

                // Return the result held by the report data after filtering
                return reportData.getResult();
            }

            // Criteria that matched nothing leave the original result.
            return overallResult;

        } catch (PremigrationException e) {
            // Parse or filter errors only warn, and the original result is kept.
            String errorMsg = Utilities.getPremigrationErrorText(e.getErrorName(), e, e.getReplacements());
            // The warning is logged here and again by printAndLogMessage, which also prints it.
            log.warning(errorMsg);
            Utilities.printAndLogMessage(errorMsg, envCtx, Level.WARNING);
            return overallResult;
        }
    }
}
