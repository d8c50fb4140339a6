package com.oracle.premigration.dbinspector;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.reports.CheckResultDescription;

import java.util.HashMap;
import java.util.Map;

/**
 * An enum which captures the list of possible check results.
 *
 * <p>Each CheckResult has a severityLevel, where PASS is the least severe with a level of 0 and the severity
 * increases as we move down the list. The CheckResult with the highest severity level indicates the severity
 * of the analysis result in which they are the components.
 */
public enum CheckResult {
  /** Everything is fine - migration can proceed smoothly. */
  PASS(0, 0),

  /** Check yielded some relevant information to the migration - but it is safe to proceed. */
  INFORMATIONAL(1, 1),

  /**
   * Check generated warnings to the migration - user should review and correct as necessary prior to migration.
   */
  WARNING(2, 2),

  /** Check yielded blockers to the migration, user must correct prior to going ahead with migration execution. */
  BLOCKER(3, 3),

  /** The check itself failed to execute to completion. */
  FATAL(4, 255);

  private static final Map<Integer, CheckResult> exitCodeToCheckResult;

  static {
    exitCodeToCheckResult = new HashMap<>();
    for (CheckResult checkResult : CheckResult.values()) {
      // Exit codes must stay unique across constants, or a later constant in declaration order
      // overwrites an earlier one here.
      exitCodeToCheckResult.put(checkResult.getExitCode(), checkResult);
    }
    // Exit code 254 is also mapped to FATAL.
    exitCodeToCheckResult.put(254, FATAL);
  }

  /**
   * toString() reads this field, not the language passed to toCheckResultDescription().
   */
  final Language lang = Language.getInstance();

  private final int severityLevel;
  /**
   * This differs from severityLevel for FATAL, which ranks 4 but exits with 255.
   */
  private final int commandLineExitCode;
  private String friendlyName;

  /**
   * Constructs a new CheckResult specifying the severityLevel and commandLineExitCode.
   *
   * @param severityLevel the severityLevel associated with this CheckResult
   * @param commandLineExitCode the exit code to return to the command line when the overall result of the tool is
   *     of this type
   */
  CheckResult(int severityLevel, int commandLineExitCode) {
    this.severityLevel = severityLevel;
    this.commandLineExitCode = commandLineExitCode;
  }

  /**
   * Compares two CheckResult objects returning the one with the higher severityLevel.
   *
   * @param a is CheckResult enum
   * @param b is CheckResult enum
   * @return is CheckResult enum with higher severityLevel
   */
  public static CheckResult max(CheckResult a, CheckResult b) {
    // On equal severity this returns b.
    return a.severityLevel > b.severityLevel ? a : b;
  }

  /**
   * Compares this CheckResult against another provided CheckResult, returning a negative or positive
   * integer depending on the relative severities.
   *
   * @param checkResult A CheckResult to compare against this one.
   * @return Returns less than zero if this CheckResult is less severe than the provided CheckResult, zero if they
   *     are the same, greater than zero if it is more severe than the other CheckResult.
   */
  public int compareSeverityTo(CheckResult checkResult) {
    // Subtraction cannot overflow because levels only range from 0 to 4.
    return severityLevel - checkResult.severityLevel;
  }

  /**
   * Returns the command line exit code associated with this CheckResult.
   *
   * @return the command line exit code associated with this CheckResult.
   */
  public int getExitCode() {
    return commandLineExitCode;
  }

  /**
   * Returns a CheckResultDescription from this CheckResult.
   *
   * @param lang the language used to look up the description text
   * @return returns a CheckResultDescription object
   */
  public CheckResultDescription toCheckResultDescription(Language lang) {
    // For BLOCKER the description key is "CHECK_RESULT_BLOCKER_DESCRIPTION", and the second
    // argument is the friendly name from toString().
    return new CheckResultDescription(
      this,
      this.toString(),
      severityLevel,
      lang.txt("CHECK_RESULT_" + name() + "_DESCRIPTION")
    );
  }

  /**
   * Returns a CheckResult given the commandLineExitCode.
   *
   * @param commandLineExitCode commandLineExitCode associated to the CheckResult object
   * @return returns the CheckResult object associated to the commandLineExitCode
   */
  public static CheckResult fromCommandLineExitCode(int commandLineExitCode) {
    // Returns null for any code not in the map, such as 4 (FATAL's severity level, not its exit
    // code) or 5 through 253.
    return exitCodeToCheckResult.get(commandLineExitCode);
  }

  @Override
  public String toString() {
    // The text lookup is deferred to the first call and cached; concurrent first calls may each
    // perform it.
    if (friendlyName == null) {
      friendlyName = lang.txt("FRIENDLY_NAME_FOR_" + name());
    }
    return friendlyName;
  }
}
