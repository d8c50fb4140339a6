/*
 * Lists the report output formats offered as help options, each shown in help by its lower-case
 * name.
 */
package com.oracle.premigration.commons.enums;

import com.oracle.premigration.cli.HelpOption;

public enum ReportFormat implements HelpOption {
  JSON,
  HTML,
  TEXT,
  HTML_OFFLINE;

  public boolean showInHelp() {
    return true;
  }

  public String getHelpName() {
    return this.name().toLowerCase();
  }
}
