/*
 * Static checks over the gather-details options chosen for a run, telling whether OEE data, or its
 * full form, is requested.
 */
package com.oracle.premigration.dbinspector.addinform;

import static com.oracle.premigration.commons.enums.GatherDetailsOptions.ALL;
import static com.oracle.premigration.commons.enums.GatherDetailsOptions.OEE;
import static com.oracle.premigration.commons.enums.GatherDetailsOptions.OEE_FULL;
import static java.util.Collections.disjoint;

import com.oracle.premigration.commons.enums.GatherDetailsOptions;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class OracleEstateExplorer {

    public static boolean isOEEDataRequested(final List<GatherDetailsOptions> gatherDetailsOptions) {
        Set<GatherDetailsOptions> optionsForGeneratingSchemaSummary = EnumSet.of(OEE, OEE_FULL, ALL);
        // True when the list holds any of OEE, OEE_FULL or ALL; an empty list gives false.
        return !disjoint(gatherDetailsOptions, optionsForGeneratingSchemaSummary);
    }

    public static boolean isFullOEEDataRequested(final List<GatherDetailsOptions> gatherDetailsOptions) {
        Set<GatherDetailsOptions> optionsForGeneratingSchemaSummary = EnumSet.of(OEE_FULL);
        // Only OEE_FULL counts here, so a list of just ALL or just OEE gives false, though
        // isOEEDataRequested gives true for it.
        return !disjoint(gatherDetailsOptions, optionsForGeneratingSchemaSummary);
    }

}
