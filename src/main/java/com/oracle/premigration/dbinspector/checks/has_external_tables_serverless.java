/*
 * Applies the inherited external-table warning check to serverless ADW and ATP targets. The base
 * constructor supplies every other setting.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

/**
 * checks for external tables - serverless target cases
 *
 */
public class has_external_tables_serverless extends has_external_tables {

    public has_external_tables_serverless() {
        super();
        this.getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWS, TargetCloud.ATPS));
    }

}
