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
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Generated;

/**
 * <p>Is the Golden Gate streams pool size big enough?
 * <p>
 * Warns when both STREAMS_POOL_SIZE and SHARED_POOL_SIZE are below their minimums
 * and neither SGA_TARGET nor MEMORY_TARGET is in use.
 * </p>
 */

public class gg_has_low_streams_pool_size extends Check implements Fixable {
    @Generated
    private static final PremigrationLogger log = PremigrationLogger.getLogger(gg_has_low_streams_pool_size.class.getName());

    protected static final long MIN_STREAMS_POOL_SIZE = 1342177280;
    protected static final long MIN_SHARED_POOL_SIZE = 10737418240L;

    private static final List<String> PARAMS = Arrays.asList(
            "streams_pool_size", "shared_pool_size",
            "sga_target", "memory_target"
    );

    public gg_has_low_streams_pool_size() {
        getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS
        ));
        getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ATPS, TargetCloud.ATPD,
                TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.DEFAULT
        ));
        getMigrationMethods().addAll(Collections.singletonList(
                MigrationMethod.GOLDENGATE
        ));

        setScope(Scope.UNIVERSAL);

        setGrouping(Group.SOURCE);
    }

    @Override
    public void prepare(ExecutionContext exeCtx) {
        setSqlQuery("SELECT LOWER(NAME) AS NAME," +
                "CAST(VALUE AS VARCHAR2(100)) AS VALUE FROM V$PARAMETER " +
                SqlUtils.createWhereInClause("LOWER(NAME)",PARAMS));
    }

    @Override
    public CheckResult determineResult() {
        if ((getRelevantObjectsData() != null) && (getRelevantObjectsData().size() == PARAMS.size())) {
            long streamsPoolSize = 0;
            long sharedPoolSize =  0;
            long sgaTarget = 0;
            long memoryTarget = 0;
            for (int i = 0; i < PARAMS.size(); i++) {
                String key = getRelevantObjectsData().get(i).get("NAME");
                String strValue = getRelevantObjectsData().get(i).get("VALUE");
                long numValue = 0;
                try {
                    numValue = Utilities.stringToLong(strValue);
                } catch (Exception e) {
                    processInvalidValue((key), e);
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

            log.trace("using " + streamsPoolSize + " as " + "streams_pool_size");
            log.trace("using " + sharedPoolSize + " as " + "shared_pool_size");
            log.trace("using " + sgaTarget + " as " + "sga_target");
            log.trace("using " + memoryTarget + " as " + "memory_target");

            if ((streamsPoolSize < MIN_STREAMS_POOL_SIZE) && (sharedPoolSize < MIN_SHARED_POOL_SIZE)) {
                if ((sgaTarget <= 0) && (memoryTarget <= 0)) {
                    return CheckResult.WARNING;
                } else {
                     return CheckResult.PASS; //streams pool size tracked in SGA dynamically
                }
            } else {
                return CheckResult.PASS; //check is meeting minimum value
            }

        } else {
            processInvalidValue("Database Parameters");
            return CheckResult.FATAL;
        }
    }

    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        //generate a fixup [gg_set_streams_pool_size]
        final String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        final String fixupName = "gg_set_streams_pool_size";
        final Fixup.Locus fixupLocus = Fixup.Locus.source;

        Fixup fixupObject = Fixup.createStaticSqlFixupBuilder("gg_set_streams_pool_size", fixupLocus, parentFolderPath)
                .runAtCDBLevel(exeCtx.isDatabaseIsCDB()).restartRequired(true).build();

        generateStaticFixup(fixupObject);
    }

}
