/*
 * Lists logging levels offered as help options, using the names of the java.util.logging levels.
 * Every level is shown in help in lower case.
 */
package com.oracle.premigration.commons.enums;

import com.oracle.premigration.cli.HelpOption;

public enum LoggingLevel implements HelpOption {
  SEVERE,
  WARNING,
  INFO,
  CONFIG,
  FINE,
  FINER,
  FINEST;

  public boolean showInHelp() {
    return true;
  }

  public String getHelpName() {
    return this.name().toLowerCase();
  }
}
