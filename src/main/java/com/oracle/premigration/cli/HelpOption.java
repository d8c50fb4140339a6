package com.oracle.premigration.cli;

/**
 * A value of an option enum as it is listed in the help text of its command line option.
 */
public interface HelpOption {

  /**
   * @return false for a value that is accepted but not listed in the help.
   */
  boolean showInHelp();

  /**
   * @return the value as a user types it on the command line.
   */
  String getHelpName();
}
