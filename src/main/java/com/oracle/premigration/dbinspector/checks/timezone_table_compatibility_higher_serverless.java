/*
 * Applies the inherited time zone comparison to serverless ADWS and ATPS targets. It also builds a
 * static SQL fixup for the target, flagged as needing a restart and placed under the run's output
 * directory, and passes it to generateStaticFixup.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;

import java.io.IOException;
import java.util.Arrays;

public class timezone_table_compatibility_higher_serverless extends timezone_table_compatibility_higher implements Fixable {

	public timezone_table_compatibility_higher_serverless() {		
        // Without TZ_VERSION or DB_VERSION, the parent infers the 19c minimum version for these
        // clouds.
        getTargetCloud().addAll(
        		Arrays.asList(
        			TargetCloud.ADWS,
        			TargetCloud.ATPS));
	}

	/*
	 * a static fixup exists to upgrade the time zone file version on the target
	 */
	@Override
	public void generateFixups(ExecutionContext exeCtx) throws IOException {

		String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
		String fixupName = "upgrade_time_zone_file_version";
		Fixup.Locus locus = Fixup.Locus.target;
		Fixup fixupObject = Fixup.createStaticSqlFixupBuilder(fixupName, locus, parentFolderPath)
								.restartRequired(true)
								.build();

		generateStaticFixup(fixupObject);
	}

}
