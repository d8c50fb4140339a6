package com.oracle.premigration.reports.filters.postfilter;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * 
 * Result of applying report-level filters to check outputs.
 *
 */
@Data
@Builder
public class ReportFilterResult {
    
    private int totalObjectsFiltered;
    private List<PostFilteredObject> filteredObjects;
    private Map<String, Integer> filterStatsByRule; // Rule name -> count of objects filtered
    
    /**
     * Check if any objects were filtered at report level.
     */
    public boolean hasFilteredObjects() {
        // Answers from the counter alone, not from filteredObjects, so whoever builds the result
        // must keep both consistent.
        return totalObjectsFiltered > 0;
    }
}
