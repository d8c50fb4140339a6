package com.oracle.premigration.dbinspector.fixups;

import com.oracle.premigration.dbinspector.ExecutionContext;

import java.io.IOException;

/**
 * Interface will naturally be implemented by any Checks for which remediation
 * is possible. This allows DBInspector to probe checks as to whether the
 * fixups should be generated based on check results in the DB.
 */

public interface Fixable {
    /**
     * Called for a check whose results allow remediation; failures writing the fixup files
     * propagate as IOException.
     */
    void generateFixups(ExecutionContext executionContext) throws IOException;
}
