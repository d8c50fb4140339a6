/*
 * Runs one advisor pass: it takes its arguments either from the parsed command line or from a
 * configuration file that is parsed again through CommandParser, then applies defaults. It answers
 * version queries directly; otherwise it sets up logging and an ExecutionContext and hands off to
 * the target, multi-PDB or single-source inspector. The logger is configured before validation,
 * and for multi-PDB runs it is closed and configured again under renamed summary files. Failures
 * are printed to the error writer, and also logged when a logger exists. The finally block shuts
 * the logger when one was obtained and can write the zip; every path that leaves the try without
 * returning ends with the FATAL exit code.
 */
package com.oracle.premigration.api;

import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.cli.CommandParser;
import com.oracle.premigration.cli.configuration.ConfigurationFile;
import com.oracle.premigration.cli.configuration.ConfigurationFileReader;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.commons.io.ZipContributor;
import com.oracle.premigration.commons.io.ZipFileHelper;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.CDBSourceInspector;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.SourceInspector;
import com.oracle.premigration.dbinspector.TargetInspector;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.AppVersion;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.logging.Level;

import oracle.jdbc.OracleDriver;

import org.apache.commons.cli.ParseException;

/**
 * API to enable running the Premigration Advisor from different entry points.
 */
public class Premigration {

  /**
   * Source of banner and message text; the English-language option changes its dictionary before
   * any text is produced.
   */
  static final Language lang = Language.getInstance();

  /**
   * Only static entry points, so instances are not created.
   */
  private Premigration() {}

  /**
   * Run the Premigration Advisor engine.
   * 
   * @param envCtx Environment context the run is invoked from.
   * @param parsedCla Collection of command line arguments / configuration file.
   * @return integer exit code of the overall inspector results
   * 
   * @see com.oracle.premigration.dbinspector.CheckResult
   */
  public static int run (CommandLineArgs parsedCla, EnvironmentContext envCtx) {
    // Start time is taken before argument resolution, so the reported elapsed time includes
    // configuration file reading and setup.
    long startPremigrationRun = System.currentTimeMillis();
    // These stay null when a failure happens before logging or context creation, and the catch and
    // finally blocks depend on those null checks.
    PremigrationLogger log = null;
    String logFilePath = null;
    ExecutionContext exeCtx = null;
    // Establish which process will be used.
    CommandLineArgs cla;
    // An empty configuration file path counts as absent and falls through to the command-line
    // branch.
    boolean isConfigurationFileUsed = parsedCla.getConfigurationFile() != null && !parsedCla.getConfigurationFile().isEmpty();
    if (isConfigurationFileUsed) {

      // In this case the configuration file will be used.
      String[] args;
      try {
        ConfigurationFileReader configurationFileReader = new ConfigurationFileReader(parsedCla.getConfigurationFile());

        // The file is reduced to an argument array so the same CommandParser rules apply as for
        // real command-line input.
        ConfigurationFile<String[]> configurationFile = configurationFileReader.getNoPrefixConfigurationFile();

        args = configurationFile.getArguments();
      } catch (CommonException e) {
        // PremigrationException text is looked up by error name; other CommonExceptions use their
        // error base without action text.
        envCtx.getErrWriter().println(e instanceof PremigrationException
            ? Utilities.getPremigrationErrorText(e.getErrorName(), e, e.getReplacements())
            : Utilities.getErrorTextNoAction(e.getErrorBase(), e, e.getReplacements()));

        if(e.getCause() != null)
          envCtx.getErrWriter().println(e.getCause().getMessage());

        // This returns before the try below, so no logger shutdown or zip generation happens for
        // configuration read failures.
        return CheckResult.FATAL.getExitCode();
      }

      CommandParser commandParser = new CommandParser();

      try {
        CommandLineArgs commandLineFromFile = commandParser.parse(args);

        // Only the file's arguments feed cla here; other options given on the command line beside
        // the file are not merged in.
        cla = CommandLineArgs.applyDefaultValuesCommandLine(commandLineFromFile);
      } catch (ParseException e) {
        String errorParsingConfigFile = Utilities.getPremigrationErrorText("ERROR1023", parsedCla.getConfigurationFile());

        envCtx.getErrWriter().println(errorParsingConfigFile);
        envCtx.getErrWriter().println(e.getMessage());

        return CheckResult.FATAL.getExitCode();
      }
    } else {
      // In this case the command line option will be used.
      cla = CommandLineArgs.applyDefaultValuesCommandLine(parsedCla);
    }

    if(cla.isEnLangSpecified()) {
      Language.getInstance().alterDictionary();
    }

    // Read before the try so the finally block can still decide on zip generation when the try
    // fails early.
    boolean generateZip = cla.isGenZipFile();
    try {
      // Version queries return before the logger is configured, so they leave no log file.
      if (cla.isVersion()) {
        AppVersion.printVersionInfo(envCtx.getPrintStream());
        return CheckResult.PASS.getExitCode();
      }
      if (cla.isSimpleVersion()) {
        envCtx.getPrintStream().println(AppVersion.getVersionString());
        return CheckResult.PASS.getExitCode();
      }
      if (cla.getCompareVersion() != null) {
        return AppVersion.compareAppVersion(cla.getCompareVersion());
      }
      if (cla.isCheckForUpdates()) {
        return AppVersion.checkForUpdates();
      }

      // The logger is configured before cla.validate, so a validation failure caught below is also
      // written to the log.
      OutputFilenamesContainer outputFilenamesContainer = new OutputFilenamesContainer(cla.getOutFilePrefix(), cla.getOutdir());
      logFilePath = outputFilenamesContainer.getValidatedLogFilePath();
      PremigrationLogger.newConfig(logFilePath, cla.getLoggingLevel(), envCtx.getCommandInvocationMode());
      log = PremigrationLogger.getLogger(Premigration.class.getName());
      cla.validate(envCtx);
      String appVersion = AppVersion.getVersionString();

      String banner = lang.txt("APP_BANNER_MSG", appVersion) + System.lineSeparator();
      log.info(banner);

      log.info("Days since the jar was built: " + AppVersion.getAppAgeInDays());
      Utilities.logEnvironmentVariables();
      Utilities.logJavaProperties();
      Utilities.logMemorySize(envCtx);
      log.info("JDBC Driver Version: " + OracleDriver.getDriverVersion());
      log.info(Utilities.getMaxAllowedKeyLengthInfo());

      log.info("Effective command line: " + cla.getReconstitutedArgs());

      // When a configuration file was used, its path is logged and the ERROR3006 text is both
      // printed and logged as a warning.
      if (isConfigurationFileUsed) {
        log.info("Configuration File Used: " + parsedCla.getConfigurationFile());
        String betaConfigurationFileMsg = Utilities.getPremigrationErrorText("ERROR3006");
        Utilities.printAndLogErrorMessage(betaConfigurationFileMsg, envCtx, Level.WARNING);
      }

      envCtx.getPrintStream().println(banner);

      // Create execution context.
      exeCtx = new ExecutionContext(cla, outputFilenamesContainer, envCtx);

      // Multi-PDB runs rename outputs for the CDB summary, so the log opened under the input
      // option names is closed and reopened under the new path with the multi-PDB flag, and the
      // context gets the renamed container for all later output.
      if (exeCtx.isAnalysisOfMultiplePdbs()) {
        // In this case we close the log (it was created with input option values).
        log.shutdown();

        // Name change process.
        outputFilenamesContainer = exeCtx.getOutputFilenamesContainer().renameFilesForCDBSummary();

        // Log re-creation process.
        logFilePath = outputFilenamesContainer.getValidatedLogFilePath();
        PremigrationLogger.newConfig(logFilePath, cla.getLoggingLevel(), envCtx.getCommandInvocationMode(), true); // Multipdb flag.
        log = PremigrationLogger.getLogger(Premigration.class.getName());

        // Set again the container with the new names for summary process
        exeCtx.setOutputFilenamesContainer(outputFilenamesContainer);
      }

      // Added after any rename, so the zip refers to the final log path.
      if (generateZip) {
        String logFileName = outputFilenamesContainer.getLogOutputFilename();
        ZipContributor logFileForZip = ZipFileHelper.createZipContributorForFile(logFileName, logFilePath);
        exeCtx.getZipContents().add(logFileForZip);
      }

      // Max subprocesses only matters for multi-PDB analysis; otherwise an info message is shown
      // and the option cleared so a single process runs.
      if (cla.getMaxSubprocesses() != null && !exeCtx.isAnalysisOfMultiplePdbs()) {
        String errorMessage = Utilities.getPremigrationErrorText("ERROR1021");
        Utilities.printAndLogErrorMessage(errorMessage, envCtx, Level.INFO);
        // For this case, we 'reset' the option : allows to have a single process
        cla.setMaxSubprocesses(null);
      }

      // exception system property set
      String exceptionCode = System.getProperty("cpat.exception", null);
      // When the cpat.exception property is set, the companion cpat.exception.* properties are
      // read and passed to Utilities.throwException before any inspector runs.
      if ( exceptionCode != null ) {
        String exceptionCause = System.getProperty("cpat.exception.cause", null);
        String exceptionCauseReplacements = System.getProperty("cpat.exception.cause.replacements",
            null);
        String message = System.getProperty("cpat.exception.message", null);
        String exceptionErrorCode = System.getProperty("cpat.exception.code", null);
        Utilities.throwException(exceptionCode, exceptionCause, exceptionCauseReplacements, message, exceptionErrorCode);
      }

      CheckResult overallResult;
      // Fetching target properties takes priority over multi-PDB analysis, which takes priority
      // over single-source analysis.
      if (cla.isFetchTargetProps()) {
        overallResult = TargetInspector.fetchTargetProps(exeCtx, appVersion);
      } else if (exeCtx.isAnalysisOfMultiplePdbs()) {
        overallResult = CDBSourceInspector.analyzeSourcePDBs(exeCtx, appVersion);
      } else {
        overallResult = SourceInspector.analyzeSource(exeCtx, appVersion);
      }
      // For example, a start of 1000 and an end of 6500 give 5500 ms, which is then formatted for
      // the log.
      long durationMillis = System.currentTimeMillis() - startPremigrationRun;
      log.info("Elapsed time executing Premigration Advisor: " + Utilities.formatTimeInterval(durationMillis));
      log.trace("Returning overall integer result to CLI: " + overallResult.getExitCode());
      return overallResult.getExitCode();

    } catch (CommonException e) {
      // A connect string such as jdbc:oracle:thin:@host:1521/svc contains a JDBC prefix and gets
      // ERROR1004, while null or host:1521/svc gets ERROR1014. The checks that follow still run,
      // so an SQL error produces two messages.
      if ( e.getSqlErrorCode() != null ) {
        String connectString = cla.getConnectString();
        boolean isNotValidConnectionString = connectString == null || !(
            connectString.contains("jdbc:oracle:thin:@")
            || connectString.contains("jdbc:oracle:oci:@")
            || connectString.contains("jdbc:oracle:oci8:@"));
        String sqlErrorMsg;
        if (isNotValidConnectionString) {
          sqlErrorMsg = Utilities.getPremigrationErrorText("ERROR1014", e);
        } else {
          sqlErrorMsg = Utilities.getPremigrationErrorText("ERROR1004", e);
        }
        commonErrorHandling(log, envCtx, sqlErrorMsg, e);
      }
      if (e instanceof PremigrationException) {
        String sqlErrorMsg = Utilities.getPremigrationErrorText(e.getErrorName(), e, e.getReplacements());
        commonErrorHandling(log, envCtx, sqlErrorMsg, e);
      } else {
        String sqlErrorMsg = Utilities.getErrorTextNoAction(e.getErrorBase(), e, e.getReplacements());
        // For other CommonExceptions the cause is logged instead of the wrapper.
        commonErrorHandling(log, envCtx, sqlErrorMsg, e.getCause());
      }
    } catch (Exception e) {
      // This will catch uncaught exceptions
      String fatalMsg = Utilities.getErrorText("ERROR1005", e);
      commonErrorHandling(log, envCtx, fatalMsg, e);
      // An ArithmeticException also prints the possible-expired-account message at SEVERE.
      if (e instanceof ArithmeticException) {
        String msg = lang.txt("APP_POSSIBLE_EXPIRED_ACCOUNT_MSG");
        Utilities.printAndLogErrorMessage(msg, envCtx, Level.SEVERE);
      }
    } finally{
      // Runs on every exit from the try, including the early version returns, where log is still
      // null.
      if(log != null) {
        log.shutdown();
      }

      if(generateZip) {
        // Generate ZIP file
        ZipFileHelper.generateZipFile(exeCtx);
      }
    }

    // Successful runs return inside the try, so this log location hint is printed only after a
    // caught failure once logging had been configured.
    if(PremigrationLogger.isLoggerInitialized() && logFilePath != null) {
      // there was an analysis performed...
      envCtx.getErrWriter().println(System.lineSeparator() + lang.txt("APP_LOG_FILE_DETAILS_MSG", logFilePath));
    }
    // Reached only after an exception was caught, so the result is always FATAL.
    return CheckResult.FATAL.getExitCode();
  }

  /**
   * Error logging and handling. 
   */
  private static void commonErrorHandling(PremigrationLogger log, EnvironmentContext envCtx, String errorMsg, Throwable t) {
    // The message always reaches the error writer; failures that happen before the logger is
    // configured have no log to write to.
    envCtx.getErrWriter().println(errorMsg);
    if(log != null) {
      log.severe(errorMsg, t);
    }
  }
}
