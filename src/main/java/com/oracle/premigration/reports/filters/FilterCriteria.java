package com.oracle.premigration.reports.filters;

import com.oracle.premigration.commons.enums.SourceAnalysisProp;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import lombok.Builder;
import lombok.Data;

/**
 * Defines a set of report filters that may be specified using report filter properties.
 * Using an ordered-set ensures that the declared precedence of the filter list as defined in the
 * properties will be preserved
 * <p>
 * An "include" filter list acts as a white list such that schemas, types, and objects matching values
 * defined in the filter list will be included.  All schemas, types and objects that do not match
 * will be excluded.
 * <p>
 * An "exclude" filter list acts as a black list such that schemas, types, and objects matching values
 * defined in the filter list will be excluded.  All schemas, types and objects that do not match
 * will be included.
 * <p>
 * A "filterType" of INCLUDE implicitly dictates that any unspecified object type or object
 * not explicitly included will be excluded; and a "filterType" of EXCLUDE implicitly dictates
 * that any unspecified object type or object not explicitly excluded will be included.
 * A mixture of INCLUDE and EXCLUDE filters cannot be provided at the same time.
 * <pre>
 * {@code
 *      Set<Filter> includeFilter = new LinkedHashSet<>();
 *      includeFilter.add(Filter.fromStrings("TESTSCHEMA", ".*", "ALL"));
 *      FilterCriteria filter = FilterCriteria.builder().filterType(FilterType.INCLUDE).filters(includeFilter).build();
 *      assert filter.include("TESTSCHEMA", "MYTABLE", "TABLE") == true;
 *      assert filter.include("DIFFERENT", "MYTABLE", "TABLE") == false;
 *  }
 * </pre>
 * <p>
 * Abstraction of SourceAnalysisProp is provided by the toProperties(), fromProperties(), include() methods
 *
 * @see Filter
 */
@Data
@Builder
public final class FilterCriteria {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(FilterCriteria.class.getName());

    /**
     * This indicates whether the filter is interpreted as a white or black list
     *
     * @see FilterType
     */
    private final FilterType filterType;

    /**
     * This list may contain "include" objects configuring a white list, or "exclude"
     * objects configuring a black list
     */
    private final Set<Filter> filters;

    /**
     * Determines whether the schemaName, objectName, and objectType should be included
     * or excluded as defined by the black & white List filters
     *
     * @param schemaName   Name of parent owner to the dataType as interpreted by the database
     * @param objectName   Name of the object as interpreted by the database
     * @param objectType   Category or class of this named object
     * @return True if objectName should be included; otherwise false
     */
    public boolean include(String schemaName, String objectName, String objectType) {
        // An empty filter set includes everything. It returns before filterType is read, which is
        // null when fromProperties found no filter keys.
        if (filters.isEmpty()) return true;

        // Result when no filter matches: true for a black list, false for a white list.
        final boolean isIncluded = (filterType == FilterType.EXCLUDE);

        // The first filter matching all three parts decides. Every filter shares one filterType,
        // so any match gives the same answer.
        for (Filter filter : filters) {
            // matches() requires the whole string to match, so "HR" does not match "HRX"; use
            // "HR.*" for a prefix.
            final boolean schemaMatched = filter.getObjectOwner().matcher(schemaName).matches();
            final boolean nameMatched = filter.getObjectName().matcher(objectName).matches();
            // The object type is compared exactly and case-sensitively, not as a regex. Only the
            // literal "ALL" matches every type.
            final boolean typeMatched = filter.getObjectType().equals("ALL") || filter.getObjectType().equals(objectType);

            if (schemaMatched && nameMatched && typeMatched) {
                return (filterType != FilterType.EXCLUDE);
            }
        }

        return isIncluded;
    }


    /**
     * Parses the source analysis properties for report filters and returns a FilterCriteria built
     * from the valid filter properties found.
     *
     * @param srcAnalysisProps Source analysis properties
     * @param nonFatalErrors   Receives an error for each mis-configured filter
     * @throws PremigrationException If a mixture of include/exclude filter definitions are present
     */
    public static FilterCriteria fromProperties(Properties srcAnalysisProps, List<PremigrationException> nonFatalErrors) throws PremigrationException {
        // Only the unsuffixed first key is checked. Properties holding just suffixed keys count as
        // having no filter of that type.
        final boolean hasInclude = srcAnalysisProps.containsKey(SourceAnalysisProp.REPORT_FILTER.getKey(FilterType.INCLUDE.name()));
        final boolean hasExclude = srcAnalysisProps.containsKey(SourceAnalysisProp.REPORT_FILTER.getKey(FilterType.EXCLUDE.name()));
        final FilterCriteriaBuilder filterCriteriaBuilder = FilterCriteria.builder();

        if (hasInclude && hasExclude)  throw new PremigrationException("ERROR2005");

        // filterType is left unset (null) here. This is safe only because include() returns early
        // on an empty set.
        if (!hasExclude && !hasInclude) return filterCriteriaBuilder.filters(new LinkedHashSet<>()).build();

        final FilterType filterType = hasExclude ? FilterType.EXCLUDE : FilterType.INCLUDE;
        final Set<Filter> filters = new LinkedHashSet<>();

        int i = 0;
        while(true) {
            // The scan stops at the first missing index. With keys "", _1 and _3, the _3 filter is
            // never read.
            final String keySuffix = (i == 0) ? "" : "_" + i; // 1st filter key has no suffix and subsequent keys end in "_1", "_2", ...
            final String filterKey = SourceAnalysisProp.REPORT_FILTER.getKey(filterType.name() + keySuffix);
            final String filterValue = srcAnalysisProps.getProperty(filterKey);

            if (filterValue == null) break;

            try {
                Filter filter = Filter.fromPropertyValue(filterValue);
                // A filter equal to one already added is silently dropped.
                filters.add(filter);
            }
            catch (Exception e) {
                final PremigrationException pe = new PremigrationException("ERROR2006", e, filterKey);
                log.warning(Utilities.getPremigrationErrorText(pe.getErrorName(), pe, pe.getReplacements()), e);
                nonFatalErrors.add(pe);
            }

            i++;
        }

        return filterCriteriaBuilder.filters(filters).filterType(filterType).build();
    }

    /**
     * Return this filter configuration as properties for storage in the source
     * analysis properties.
     *
     * @return Properties with one property per configured filter
     */
    public Properties toProperties() {
        final Properties props = new Properties();
        int i = 0;

        for (Filter filter : this.filters) {
            // Uses the same key numbering as fromProperties, so stored filters are read back in
            // set order.
            final String keySuffix = (i == 0) ? "" : "_" + i; // 1st filter key has no suffix and subsequent keys end in "_1", "_2", ...
            final String filterKey = SourceAnalysisProp.REPORT_FILTER.getKey(filterType.name() + keySuffix);
            final String filterValue = filter.toString();
            props.setProperty(filterKey, filterValue);
            i++;
        }

        return props;
    }

}
