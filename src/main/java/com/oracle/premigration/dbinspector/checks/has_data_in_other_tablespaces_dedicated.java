/*
 * Uses the shared tablespace query unchanged and adds only the dedicated ATPD and ADWD target
 * clouds, keeping the BLOCKER result the base class declares.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Arrays;

public class has_data_in_other_tablespaces_dedicated extends has_data_in_other_tablespaces {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_data_in_other_tablespaces_dedicated.class.getName());
    
    public has_data_in_other_tablespaces_dedicated() {
        super();
        // all other initialisers are in superclass
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD,TargetCloud.ADWD));
    }
}
