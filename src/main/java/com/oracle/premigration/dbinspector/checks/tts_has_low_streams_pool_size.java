package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import lombok.Generated;

public class tts_has_low_streams_pool_size extends Check implements Fixable {

	@Generated
	private static final PremigrationLogger log = PremigrationLogger.getLogger(tts_has_low_streams_pool_size.class.getName());

	protected static final long MIN_STREAMS_POOL_SIZE = 268435456L; // (256 * 1024) * 1024
	protected static final long MIN_SHARED_POOL_SIZE = 367001600L; // (350 * 1024) * 1024
	private static final List<String> PARAMS = Arrays.asList(
			"streams_pool_size", 
			"shared_pool_size", 
			"sga_target", 
			"memory_target");

	public tts_has_low_streams_pool_size() {
		getLockdownProfiles().addAll(
				Arrays.asList(
						LockdownProfile.NONE, 
						LockdownProfile.NOT_AUTONOMOUS));
		getTargetCloud().add(TargetCloud.DEFAULT);
		getMigrationMethods().add(MigrationMethod.XTTS);
		setScope(Scope.UNIVERSAL);
		setGrouping(Group.SOURCE);
	}

	@Override
	public void prepare(ExecutionContext exeCtx) {
		setSqlQuery("SELECT LOWER(NAME) AS NAME,CAST(VALUE AS VARCHAR2(100)) AS VALUE FROM V$PARAMETER "
				+ SqlUtils.createWhereInClause("LOWER(NAME)", PARAMS));
	}

	@SuppressWarnings("unchecked")
	@Override
	public CheckResult determineResult() {

		if (getRelevantObjectsData() == null || getRelevantObjectsData().size() != PARAMS.size()) {
			processInvalidValue("Database Parameters");
			return CheckResult.FATAL;
		}

		long streamsPoolSize = 0;
		long sharedPoolSize = 0;
		long sgaTarget = 0;
		long memoryTarget = 0;

		for (int i = 0; i < PARAMS.size(); i++) {
			String key = getRelevantObjectsData().get(i).get("NAME");
			String strValue = getRelevantObjectsData().get(i).get("VALUE");
			long numValue;

			try {
				numValue = Utilities.stringToLong(strValue);
			} catch (Exception e) {
				processInvalidValue(key, e);
				return CheckResult.FATAL;
			}

			switch (key) {
			case "streams_pool_size":
				streamsPoolSize = numValue;
				break;
			case "shared_pool_size":
				sharedPoolSize = numValue;
				break;
			case "sga_target":
				sgaTarget = numValue;
				break;
			case "memory_target":
				memoryTarget = numValue;
				break;
			default:
				throw new IllegalArgumentException("Unexpected key: " + key);
			}

		}

		// echo value found for traceability
		log.trace("using " + streamsPoolSize + " as " + "streams_pool_size");
		log.trace("using " + sharedPoolSize + " as " + "shared_pool_size");
		log.trace("using " + sgaTarget + " as " + "sga_target");
		log.trace("using " + memoryTarget + " as " + "memory_target");

		// check disqualifiers
		return (streamsPoolSize < MIN_STREAMS_POOL_SIZE && sharedPoolSize < MIN_SHARED_POOL_SIZE && sgaTarget <= 0
				&& memoryTarget <= 0) ? CheckResult.INFORMATIONAL : CheckResult.PASS;
	}

	/*
	 * a static fixup exists to set the streams_pool_size parameter on the source
	 */
	@Override
	public void generateFixups(ExecutionContext exeCtx) throws IOException {

		String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
		String fixupName = "tts_set_streams_pool_size";
		Fixup.Locus locus = Fixup.Locus.source;
		Fixup fixupObject = Fixup.createStaticSqlFixupBuilder(fixupName, locus, parentFolderPath)
								.runAtCDBLevel(exeCtx.isDatabaseIsCDB())
								.restartRequired(true)
								.build();

		generateStaticFixup(fixupObject);
	}

}
