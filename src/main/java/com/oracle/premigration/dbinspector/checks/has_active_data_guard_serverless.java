package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Arrays;

/**
 * This class represents a check if the database uses Active Data Guard feature, for OCI Autonomous Serverless
 * (ADWS/ATPS) targets.
 */
public class has_active_data_guard_serverless extends has_active_data_guard {
    public has_active_data_guard_serverless() {
        super();
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ADWS, TargetCloud.ATPS));
    }
}
