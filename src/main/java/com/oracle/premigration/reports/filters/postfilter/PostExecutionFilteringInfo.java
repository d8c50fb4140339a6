/*
 * Holds a report's post-execution filtering metadata: whether filtering ran, where its
 * configuration came from, and a nested summary with per-rule counts. Lombok generates accessors
 * and builders for both classes.
 */
package com.oracle.premigration.reports.filters.postfilter;

import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * Metadata object tracking post-execution filtering statistics
 */
@Data
@Builder
public class PostExecutionFilteringInfo {

    @CpatJsonPropertyDescription("Whether post-execution filtering was enabled for this report")
    private boolean enabled;

    @CpatJsonPropertyDescription("Source of the filter configuration (file path or 'cli-args')")
    private String configSource;

    @CpatJsonPropertyDescription("Summary statistics about the filtering applied")
    private PostExecutionFilteringSummary summary;

    /**
     * Summary of post-execution filtering results
     */
    @Data
    @Builder
    public static class PostExecutionFilteringSummary {

        /**
         * Being a primitive int, this is zero when the builder never sets it.
         */
        @CpatJsonPropertyDescription("Total number of objects filtered from the report")
        private int totalObjectsFiltered;

        /**
         * Not defaulted, so this stays null unless the builder sets it.
         */
        @CpatJsonPropertyDescription("Count of filtered objects grouped by filter rule name")
        private Map<String, Integer> byRule;
    }
}
