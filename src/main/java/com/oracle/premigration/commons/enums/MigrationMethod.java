/*
 * Lists migration methods offered as help options. ALL is a selector that stands for several
 * methods and is hidden from help.
 */
package com.oracle.premigration.commons.enums;

import com.oracle.premigration.cli.HelpOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public enum MigrationMethod implements HelpOption {
  ALL,
  DATAPUMP,
  DATAPUMP_DBLINK,
  GOLDENGATE,
  XTTS;

  public boolean showInHelp() {
    return this != ALL;
  }

  public String getHelpName() {
    return this.name().toLowerCase();
  }

  /**
   * When the list contains ALL, it expands to every constant except ALL and XTTS, so XTTS is never
   * part of the expansion. For example, [DATAPUMP, ALL] gives [DATAPUMP, DATAPUMP_DBLINK,
   * GOLDENGATE]. Otherwise, duplicates are removed through a HashSet, which does not keep the
   * input order.
   */
  public static List<MigrationMethod> getNormalizedListOfMethods(final List<MigrationMethod> migrationMethodList) {
    List<MigrationMethod> normalizedList;
    if (migrationMethodList.contains(ALL)) {
      normalizedList = new ArrayList<>(Arrays.asList(MigrationMethod.values()));
      normalizedList.remove(MigrationMethod.ALL);
      normalizedList.remove(MigrationMethod.XTTS);
    } else {
      normalizedList = new ArrayList<>(new HashSet<>(migrationMethodList));
    }
    return normalizedList;
  }

}
