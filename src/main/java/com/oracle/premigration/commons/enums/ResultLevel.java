/*
 * Maps the help-option levels R0 to R3 onto CheckResult values. fromResultLevel then derives the
 * set of results a chosen level keeps.
 */
package com.oracle.premigration.commons.enums;

import com.oracle.premigration.cli.HelpOption;
import com.oracle.premigration.dbinspector.CheckResult;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public enum ResultLevel implements HelpOption {
  R0(CheckResult.PASS),
  R1(CheckResult.INFORMATIONAL),
  R2(CheckResult.WARNING),
  R3(CheckResult.BLOCKER),
    ;

  private final CheckResult correspondingResult;

  ResultLevel(CheckResult correspondingResult) {
    this.correspondingResult = correspondingResult;
  }

  /**
   * Starts from every CheckResult and removes lower results by the exit code of the level's
   * result. Code 3 or more drops WARNING, INFORMATIONAL and PASS, code 2 drops INFORMATIONAL and
   * PASS, and code 1 drops PASS. For example, a level whose result has exit code 2 keeps WARNING,
   * BLOCKER and any CheckResult constant not named here.
   */
  public static Set<CheckResult> fromResultLevel(ResultLevel resultLevel) {
    int checkResultLevel = resultLevel.getCheckResult()
                                      .getExitCode();
    Set<CheckResult> checkResults = new HashSet<>(EnumSet.allOf(CheckResult.class));
    if (checkResultLevel >= 3) {
      checkResults.remove(CheckResult.WARNING);
    }
    if (checkResultLevel >= 2) {
      checkResults.remove(CheckResult.INFORMATIONAL);
    }
    if (checkResultLevel >= 1) {
      checkResults.remove(CheckResult.PASS);
    }
    return checkResults;
  }

  public CheckResult getCheckResult() {
    return correspondingResult;
  }

  public boolean showInHelp() {
    return true;
  }

  public String getHelpName() {
    return this.name()
               .toLowerCase();
  }
}
