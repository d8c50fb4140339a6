/*
 * Chooses whether a FilterCriteria's filters act as an include or exclude list.
 */
package com.oracle.premigration.reports.filters;

public enum FilterType {
    INCLUDE,
    EXCLUDE
}
