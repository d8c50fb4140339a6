package com.oracle.premigration.reports.filters.postfilter;

import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;
import com.oracle.premigration.reports.ReportData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * Applies post-execution filter rules to object data in report check results.
 * <p>
 * It iterates through each check result, evaluates every object against the
 * configured filter rules, and removes matching objects from the check's
 * relevantObjectsData.
 * <p>
 * After filtering completes, the PostExecutionFilteringInfo metadata is set on
 * the ReportData.
 */
public class ReportObjectFilter {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(ReportObjectFilter.class.getName());

    private final ReportFilterCriteria criteria;

    public ReportObjectFilter(ReportFilterCriteria criteria) {
        this.criteria = criteria;
    }

    /**
     * Apply filters to all checks in the report data.
     * Objects matching filter rules are removed from relevantObjectsData
     * and stored in postFilteredObjectsData.
     *
     * @param reportData the report data whose checks are filtered
     * @return the filtered objects and per-rule filter statistics
     */
    public ReportFilterResult applyFilters(ReportData reportData) {

        // With no rules the report is left untouched: checks keep their objects and results, and
        // no post-execution filtering metadata is set.
        if (!criteria.hasRules()) {
            log.info("No post-execution filter rules configured, skipping filtering");
            return ReportFilterResult.builder()
                    .totalObjectsFiltered(0)
                    .filteredObjects(Collections.emptyList())
                    .filterStatsByRule(Collections.emptyMap())
                    .build();
        }

        log.info("Applying post-execution filters from: " + criteria.getConfigSource());

        List<PostFilteredObject> allFilteredObjects = new ArrayList<>();
        // Per-rule counts summed across all checks. For example, {A=2, B=1} from one check and
        // {A=1} from another give {A=3, B=1}, and the total filtered is 4.
        Map<String, Integer> filterStats = new HashMap<>();

        for (Check check : reportData.getCheckList()) {

            // A check whose object list was null comes back with empty immutable lists, so
            // afterwards its relevant and post-filtered data are empty rather than null.
            CheckFilterResult result = filterCheckObjects(check);

            // Replace relevantObjectsData with filtered objects (non-matching only)
            check.setRelevantObjectsData(result.getKeptObjects());

            // Store excluded objects in postFilteredObjectsData
            check.setPostFilteredObjectsData(result.getFilteredObjects());

            // Track filtered objects for return and stats
            allFilteredObjects.addAll(result.getFilteredDetails());
            result.getFilteredByRule().forEach(
                    (rule, count) -> filterStats.merge(rule, count, Integer::sum));

            // Handle empty check behavior
            if (result.getKeptObjects().isEmpty() && !result.getOriginalObjects().isEmpty()) {
                handleEmptyCheck(check);
            }
        }

        // Recalculate overall report result
        recalculateOverallResult(reportData);

        // Set post-execution filtering metadata on report data
        PostExecutionFilteringInfo filteringInfo = PostExecutionFilteringInfo.builder()
                .enabled(true)
                .configSource(criteria.getConfigSource())
                .summary(PostExecutionFilteringInfo.PostExecutionFilteringSummary.builder()
                        .totalObjectsFiltered(allFilteredObjects.size())
                        .byRule(filterStats)
                        .build())
                .build();

        log.info("Setting postExecutionFiltering metadata on report: enabled=true, "
                + "configSource=" + criteria.getConfigSource()
                + ", totalFiltered=" + allFilteredObjects.size());
        reportData.setPostExecutionFiltering(filteringInfo);

        log.info("Post-execution filtering complete. Total objects filtered: " + allFilteredObjects.size());

        return ReportFilterResult.builder()
                .totalObjectsFiltered(allFilteredObjects.size())
                .filteredObjects(allFilteredObjects)
                .filterStatsByRule(filterStats)
                .build();
    }

    /**
     * Filter objects from a single check based on the configured rules.
     * Returns objects grouped into kept (pass through) and filtered (excluded by rules).
     */
    private CheckFilterResult filterCheckObjects(Check check) {

        List<Map<String, String>> original = check.getRelevantObjectsData();
        List<Map<String, String>> kept = new ArrayList<>();
        List<Map<String, String>> filtered = new ArrayList<>();
        List<PostFilteredObject> details = new ArrayList<>();
        Map<String, Integer> byRule = new HashMap<>();

        if (original == null || original.isEmpty()) {
            return CheckFilterResult.builder()
                    .originalObjects(Collections.emptyList())
                    .keptObjects(Collections.emptyList())
                    .filteredObjects(Collections.emptyList())
                    .filteredDetails(Collections.emptyList())
                    .filteredByRule(Collections.emptyMap())
                    .build();
        }

        // Get column name mapping from check metadata
        CheckFiltrationMetadata metadata = check.getFiltrationMetadata();
        // Without metadata, objects are matched on the OWNER and OBJECT_NAME columns with an empty
        // type.
        String ownerCol = metadata != null ? metadata.getSchemaOwnerColumn() : "OWNER";
        String nameCol = metadata != null ? metadata.getObjectNameColumn() : "OBJECT_NAME";
        String typeCol = metadata != null ? metadata.getObjectTypeColumn() : "";
        String fixedType = metadata != null ? metadata.getObjectTypeFixed() : "";

        for (Map<String, String> obj : original) {
            // A missing column is passed to the rules as an empty string, not null.
            String owner = obj.getOrDefault(ownerCol, "");
            String name = obj.getOrDefault(nameCol, "");
            String type;
            // If no type column is named, every object in the check gets the same fixed type,
            // which may be empty or null.
            if (typeCol != null && !typeCol.isEmpty()) {
                type = obj.getOrDefault(typeCol, "");
            } else {
                type = fixedType;
            }

            ReportFilterCriteria.FilterDecision decision = criteria.shouldInclude(owner, name, type, check.getName());

            if (decision.isIncluded()) {
                kept.add(obj);
            } else {
                // Object is filtered out - preserve original data and add filter reason
                Map<String, String> filteredObj = new LinkedHashMap<>(obj);
                // This key is added last in the copy. It replaces any column that already has the
                // same name.
                filteredObj.put("_filteredByRule", decision.getExcludedByRule());
                filtered.add(filteredObj);

                details.add(PostFilteredObject.builder()
                        .checkName(check.getName())
                        .owner(owner)
                        .objectName(name)
                        .objectType(type)
                        .excludedByRule(decision.getExcludedByRule())
                        .build());
                // Counts are per rule within this one check. The caller merges them into the
                // report-wide totals.
                byRule.merge(decision.getExcludedByRule(), 1, Integer::sum);
            }
        }

        return CheckFilterResult.builder()
                .originalObjects(original)
                .keptObjects(kept)
                .filteredObjects(filtered)
                .filteredDetails(details)
                .filteredByRule(byRule)
                .build();
    }

    /**
     * Handle a check where all objects were filtered out.
     */
    private void handleEmptyCheck(Check check) {
        switch (criteria.getEmptyCheckBehavior()) {
            // PASS is set even if the check originally failed, which can lower the overall report
            // result.
            case KEEP_PASS:
                log.info("Check '" + check.getName() + "' has no remaining objects after filtering, setting result to PASS");
                check.setResult(CheckResult.PASS);
                break;
            case KEEP_ORIGINAL:
                // Keep the original result - no change needed
                log.info("Check '" + check.getName() + "' has no remaining objects after filtering, keeping original result");
                break;
            // Any other behaviour leaves the check result unchanged.
            default:
                break;
        }
    }

    /**
     * Recalculate the overall report result after filtering.
     * Uses the worst-case severity among all individual checks.
     */
    private void recalculateOverallResult(ReportData reportData) {
        // Starting from PASS means an empty check list gives an overall PASS. Otherwise the most
        // severe check result, as ranked by CheckResult.max, wins.
        CheckResult worst = CheckResult.PASS;
        for (Check check : reportData.getCheckList()) {
            worst = CheckResult.max(worst, check.getResult());
        }
        log.info("Recalculated overall report result: " + worst);
        reportData.setResult(worst);
    }

    @Data
    @Builder
    private static class CheckFilterResult {
        /**
         * Holds the check's original list. For a null or empty input, all lists here are empty and
         * immutable.
         */
        private List<Map<String, String>> originalObjects;
        private List<Map<String, String>> keptObjects;
        private List<Map<String, String>> filteredObjects;
        private List<PostFilteredObject> filteredDetails;
        private Map<String, Integer> filteredByRule;
    }
}
