/*
 * Default-cloud variant that counts only support mode NONE as unsupported, fixed in the
 * constructor before the parent's prepare reads it.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Collections;

public class gg_tables_not_supported_default extends gg_tables_not_supported {
    public gg_tables_not_supported_default() {
        getTargetCloud().addAll(Collections.singletonList(TargetCloud.DEFAULT));

        unsupportedModes = Collections.singletonList("NONE");
    }

}
