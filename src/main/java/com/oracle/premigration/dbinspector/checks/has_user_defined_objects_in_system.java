package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Collections;
import java.util.List;

import lombok.Generated;

/**
 * Checks for the presence of user-created objects in 'SYSTEM' schema
 */
public class has_user_defined_objects_in_system extends has_user_defined_objects {
    @Generated
    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_user_defined_objects_in_system.class
            .getName());

    @Override
    protected List<String> getOwnerList() {
        return Collections.singletonList("SYSTEM");
    }

}
