/*
 * Lists target cloud choices as help options. ALL stands for every concrete target and is hidden
 * from help. ALL and DEFAULT are the two constants isAutonomous reports as non-autonomous.
 */
package com.oracle.premigration.commons.enums;

import com.oracle.premigration.cli.HelpOption;
import com.oracle.premigration.helpers.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum TargetCloud implements HelpOption {
  ALL,
  ATPS,
  ATPD,
  ADWS,
  ADWD,
  DEFAULT;

  public boolean isAutonomous() {
    return (this != DEFAULT && this != ALL);
  }

  public boolean showInHelp() {
    return this != ALL;
  }

  public String getHelpName() {
    return this.name()
               .toLowerCase();
  }

  /**
   * For ALL, builds a bracketed text of every other constant, DEFAULT included, joined with ", "
   * by Utilities.join. Every other constant prints its plain name.
   */
  @Override
  public String toString() {
    switch (this) {
      case ALL:
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        List<TargetCloud> normalizedList = new ArrayList<>(Arrays.asList(TargetCloud.values()));
        normalizedList.remove(TargetCloud.ALL);
        builder.append(Utilities.join(", ", normalizedList));
        builder.append("]");
        return builder.toString();
    }
    return super.toString();
  }
}
