package com.oracle.premigration.commons.enums;

import java.util.ArrayList;
import java.util.List;

public enum Version {
  V10_1_0_2(2),
  V11_2_0_1(11),
  V11_2_0_2(14),
  V11_2_0_4(14),
  V12_1_0_1(18),
  V12_1_0_2(18),
  V12_2_0_1(26),
  V12_2_0_2(26),
  V18_0_0_0(31),
  V18_1_0_0(31),
  V19_1_0_0(32),
  V19_6_0_0(32),
  V19_18_0_0(32),
  V21_1_0_0(35),
  V23_4_0_0(43);

  final List<Integer> versionInts;
  final String dottedVersion;
  final int minTimeZoneVersion;

  Version(final int minTimeZoneVersion) {
    this.minTimeZoneVersion = minTimeZoneVersion;
    this.dottedVersion = this.name()
                             .substring(1)
                             .replace("_", ".");
    this.versionInts = toList(dottedVersion);
  }

  public List<Integer> asList() {
    return this.versionInts;
  }

  public int compare(Version b) {
    return compare(this.asList(), b.asList());
  }

  public int compare(String version) {
    final List<Integer> b = toList(version);
    return compare(this.asList(), b);
  }

  /**
   * Pads whichever list is shorter with zeros in place, then compares element by element,
   * returning only 1, -1 or 0. For example, [19, 6] against [19, 6, 0, 1] pads the first list to
   * [19, 6, 0, 0] and returns -1.
   */
  public static int compare(List<Integer> a, List<Integer> b) {
    while (a.size() < b.size()) {
      a.add(0);
    }
    while (b.size() < a.size()) {
      b.add(0);
    }
    for (int i = 0, len = a.size(); i < len; i++) {
      final int a1 = a.get(i);
      final int b1 = b.get(i);
      if (a1 > b1) {
        return 1;
      }
      if (a1 < b1) {
        return -1;
      }
    }
    return 0;
  }

  public static boolean betweenInclusive(String version, Version lowerBound, Version upperBound) {
    final List<Integer> a = toList(version);
    return compare(a, lowerBound.asList()) >= 0 &&
        compare(a, upperBound.asList()) <= 0;
  }

  public int getMinTimeZoneVersion() {
    return minTimeZoneVersion;
  }

  /**
   * Returns an exact match if there is one, otherwise the highest listed version below the input.
   * For example, [19, 10, 0, 0] gives V19_6_0_0. An input below every constant still gets
   * V10_1_0_2, and a null list or a null element gives null.
   */
  public static Version getNearest(List<Integer> databaseVersionIntegers) {
    Version nearest = V10_1_0_2;
    if (databaseVersionIntegers == null || databaseVersionIntegers.contains(null)) {
      return null;
    }
    for (Version version : values()) {
      int directComparison = compare(version.asList(), databaseVersionIntegers);
      if (directComparison == 0) {
        return version;
      }
      int nearestComparison = version.compare(nearest);
      int dbComparison = compare(version.asList(), databaseVersionIntegers);
      if (nearestComparison > 0 && dbComparison < 0) {
        nearest = version;
      }
    }
    return nearest;
  }

  /**
   * A trailing dot counts as a zero field, so "19." parses as [19, 0]. A non-numeric or
   * space-padded inner field throws NumberFormatException, and null input throws on trim.
   */
  public static List<Integer> toList(String versionStr) {
    List<Integer> version = new ArrayList<>();
    String trimVersion = versionStr.trim();
    String canonicalVersion = trimVersion.endsWith(".") ? trimVersion + "0" : trimVersion;
    String[] split = canonicalVersion.split("\\.");
    for (String element : split) {
      version.add(Integer.parseInt(element));
    }
    return version;
  }

  @Override
  public String toString() {
    return dottedVersion;
  }
}
