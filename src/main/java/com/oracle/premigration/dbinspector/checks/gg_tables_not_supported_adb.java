/*
 * Autonomous-target variant of the GoldenGate unsupported-tables check. It picks which support
 * modes count as unsupported from the PARALLEL_REPLICAT_INTEGRATED analysis property, then lets
 * the parent build the query.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.MigrationMethodProp;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;
import java.util.Collections;

public class gg_tables_not_supported_adb extends gg_tables_not_supported {
    public gg_tables_not_supported_adb() {
        getTargetCloud()
          .addAll(Arrays.asList(TargetCloud.ADWD,
                                TargetCloud.ADWS,
                                TargetCloud.ATPD,
                                TargetCloud.ATPS));
    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        final String parallelReplicate =
            exeCtx.getAnalysisProperty(MigrationMethodProp.PARALLEL_REPLICAT_INTEGRATED.getKey(),
                                       "false").toLowerCase();

        // The property is lowercased, so "TRUE" gives only NONE, while an absent value defaults to
        // "false" and gives NONE and PLSQL.
        if ("true".equals(parallelReplicate))
            unsupportedModes = Collections.singletonList("NONE");
        else
            unsupportedModes = Arrays.asList("NONE", "PLSQL");

        // This must come after unsupportedModes is set, because the parent's prepare reads it to
        // build the SUPPORT_MODE filter.
        super.prepare(exeCtx);
    }
}
