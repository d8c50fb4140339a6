/*
 * Contract for deciding whether a relevant object, given as a string map, passes a FilterCriteria.
 */
package com.oracle.premigration.reports.filters;

import java.util.Map;

public interface RelevantObjectFilter {

   boolean acceptRelevantObject(Map<String, String> relevantObject, FilterCriteria filterCriteria);

}
