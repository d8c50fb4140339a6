package com.oracle.premigration.reports.filters.postfilter;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Represents the complete filtering criteria for report transformation.
 * Uses a flexible rule-based structure that supports both CLI and JSON config inputs.
 */
@Getter
@Setter
@ToString
@Builder
@EqualsAndHashCode
public class ReportFilterCriteria {
    
    /**
     * List of rules applied in order. First matching rule wins.
     */
    @Builder.Default
    private List<ReportFilterRule> rules = new ArrayList<>();
    
    /**
     * Behavior when a check becomes empty after filtering.
     */
    @Builder.Default
    private EmptyCheckBehavior emptyCheckBehavior = EmptyCheckBehavior.KEEP_PASS;
    
    /**
     * Source of the filter configuration.
     */
    private String configSource;
    
    /**
     * Behavior when all findings are filtered out.
     */
    public enum EmptyCheckBehavior {
        KEEP_PASS,
        KEEP_ORIGINAL
    }
    
    /**
     * Checks if a given object should be included based on all filtering rules.
     * Rules are evaluated in order - first match wins.
     * If no rule matches, the object is included unless INCLUDE rules exist.
     * 
     * @param owner Object owner
     * @param name Object name
     * @param type Object type
     * @param checkName Name of the check being evaluated
     * @return FilterDecision with include/exclude and the excluding rule
     */
    public FilterDecision shouldInclude(String owner, String name, String type, String checkName) {
        // With no rules every object is included.
        if (rules == null || rules.isEmpty()) {
            return FilterDecision.include();
        }
        
        // Check if we have any INCLUDE rules - if so, we only process include-matching objects
        boolean hasIncludeRules = rules.stream().anyMatch(r -> r.getAction() == ReportFilterRule.FilterAction.INCLUDE);
        
        // Evaluation stops at the first matching rule, so an earlier EXCLUDE overrides a later
        // INCLUDE for the same object.
        for (ReportFilterRule rule : rules) {
            if (rule.matches(owner, name, type, checkName)) {
                if (rule.getAction() == ReportFilterRule.FilterAction.EXCLUDE) {
                    return FilterDecision.exclude(rule.getName());
                } else if (rule.getAction() == ReportFilterRule.FilterAction.INCLUDE) {
                    return FilterDecision.include();
                }
            }
        }
        
        // If we have INCLUDE rules but no match, exclude by default
        // If no INCLUDE rules, include by default
        return hasIncludeRules ? FilterDecision.exclude("no_include_match") : FilterDecision.include();
    }
    
    /**
     * Checks if any rules are defined.
     */
    public boolean hasRules() {
        return rules != null && !rules.isEmpty();
    }
    
    /**
     * Result of a filter decision.
     */
    @Data
    @Builder
    public static class FilterDecision {
        private boolean included;
        /**
         * Null when the object is included.
         */
        private String excludedByRule;
        
        public static FilterDecision include() {
            return FilterDecision.builder().included(true).build();
        }
        
        public static FilterDecision exclude(String ruleName) {
            return FilterDecision.builder()
                    .included(false)
                    .excludedByRule(ruleName)
                    .build();
        }
    }
}
