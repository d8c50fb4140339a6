/*
 * Names source-analysis settings. Each has a key of the form SourceAnalysisProp.<NAME> and a regex
 * that is a negated character class matching characters outside the allowed set.
 */
package com.oracle.premigration.commons.enums;

public enum SourceAnalysisProp {
  ADDITIONAL_EXCLUDED_SCHEMAS,
  DIRECTORIES("[^a-zA-Z0-9.,_#$\\s]"),
  /**
   * The null here leaves REPORT_FILTER without any filter regex.
   */
  REPORT_FILTER(null),
  SKIP_CHECKS;

  private final String propertyKey;
  private final String regexFilter;

  SourceAnalysisProp() {
    propertyKey = this.getClass()
                      .getSimpleName() + "." + name();
    // Allows letters, digits, dot, comma, underscore, hash and whitespace. DIRECTORIES uses the
    // same set plus $.
    regexFilter = "[^a-zA-Z0-9.,_#\\s]";
  }

  SourceAnalysisProp(final String regexFilter) {
    this.propertyKey = this.getClass()
                           .getSimpleName() + "." + name();
    this.regexFilter = regexFilter;
  }

  @Override
  public String toString() {
    return propertyKey;
  }
  public String getKey() {
    return propertyKey;
  }

  /**
   * Appends a sub-key. For example, SKIP_CHECKS.getKey("X") gives
   * SourceAnalysisProp.SKIP_CHECKS.X.
   */
  public String getKey(String suffix) {
    return propertyKey + "." + suffix;
  }

  public String getRegexFilter() {
    return regexFilter;
  }
}
