/*
 * Lists the detail-gathering choices offered as help options. Each is shown in help by its
 * lower-case name, except OEE_FULL, which is hidden.
 */
package com.oracle.premigration.commons.enums;

import com.oracle.premigration.cli.HelpOption;

public enum GatherDetailsOptions implements HelpOption {
  ALL,
  NONE,
  OEE,
  OEE_FULL,
  SCHEMA_OBJECTS;

  public boolean showInHelp() {
    return !this.name().equalsIgnoreCase(OEE_FULL.name());
  }

  public String getHelpName() {
    return this.name().toLowerCase();
  }
}
