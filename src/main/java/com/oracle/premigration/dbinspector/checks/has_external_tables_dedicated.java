/*
 * Applies the inherited external-table warning check to dedicated ADW and ATP targets. The base
 * constructor supplies every other setting.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

/**
 * checks for external tables - dedicated target cases
 *
 */
public class has_external_tables_dedicated extends has_external_tables {

    public has_external_tables_dedicated() {
        super();
        this.getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWD, TargetCloud.ATPD));
    }

}
