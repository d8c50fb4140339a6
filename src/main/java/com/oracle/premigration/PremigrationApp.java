package com.oracle.premigration;

import com.oracle.premigration.api.Premigration;
import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.cli.CommandParser;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.loadpwd.CliMode;

import java.io.PrintWriter;
import java.util.Optional;

import org.apache.commons.cli.ParseException;

/**
 * Main class for the {@code cpat} program, responsible for setting up and running the Premigration Advisor from the
 * command line.
 */
public class PremigrationApp {

  public PremigrationApp()
  {
  }

  /**
   * Run the Premigration Advisor from the command line.
   * 
   * @param args String array containing the arguments passed to the command line to run using the patterns:
   * {@code cpat option value} or {@code cpat option1 value1 option2 value ...}
   * 
   * @return the exit code for {@code cpat} to return at the command line.
   * 
   * @see com.oracle.premigration.dbinspector.CheckResult
   */
  public int runFromCLI(String[] args)
  {
    // Autoflush is on, so each println reaches stderr at once. The writer is created before the
    // try so the ParseException handler can use it.
    PrintWriter printWriter = new PrintWriter(System.err, true);
    try {
      // Configure command line parser 
      CommandParser commandParser = new CommandParser();

      // Parse command line options
      CommandLineArgs cla = commandParser.parse(args);

      String command = Utilities.getPremigrationCommand();

      // The quiet flag is taken from the parsed arguments. This context is shared by the help,
      // CliMode and engine paths below.
      EnvironmentContext envCtx = new EnvironmentContext(CommandInvocationMode.RUN_FROM_CLI, System.out, printWriter, null, cla.isQuiet());

      // Help short-circuits every other option and exits with the PASS code.
      if (cla.isHelp()) {
        PrintWriter pw = new PrintWriter(envCtx.getPrintStream());
        commandParser.printHelp(command, pw);
        return CheckResult.PASS.getExitCode();
      }

      // Only null counts as absent here, so an empty configuration path still routes to CliMode.
      boolean isConfigurationFile = Optional.ofNullable(cla.getConfigurationFile()).isPresent();
      if (cla.isLoadPassword() || isConfigurationFile) {
        // CliMode returns no exit code, so this path always ends with PASS unless parsing failed
        // earlier.
        CliMode.start(cla, envCtx);
      } else {
        return Premigration.run(cla, envCtx);
      }
    } catch (ParseException e) {
      String parseMsg = Utilities.getPremigrationErrorText("ERROR1003", e);
      printWriter.println(parseMsg);
      // Missing/invalid/required command line options. This is a fatal error.
      return CheckResult.FATAL.getExitCode();
    }
    return CheckResult.PASS.getExitCode();
  }

  /**
   * To run the Premigration Advisor from the command line, use the syntax:
   * 
   * <p>
   * {@code cpat option value} or {@code cpat option1 value1 option2 value2 ...}
   * 
   * @param args Order of args is not important
   * 
   * @see com.oracle.premigration.cli.CommandParser
   * @see com.oracle.premigration.cli.CommandLineArgs
   */
  public static void main(String[] args)
  {
    PremigrationApp cpat = new PremigrationApp();
    // The value from runFromCLI becomes the process exit status.
    System.exit(cpat.runFromCLI(args));
  }
}
