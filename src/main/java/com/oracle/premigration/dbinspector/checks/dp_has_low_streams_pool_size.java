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
import java.util.Map;

import lombok.Generated;

/**
 * Checks the STREAMS_POOL_SIZE setting for Data Pump migrations.
 * When GoldenGate is used as well, a streams pool below 1342177280 adds extra guidance to the action.
 */
public class dp_has_low_streams_pool_size extends Check implements Fixable {
    @Generated
    private static final PremigrationLogger log = PremigrationLogger.getLogger(dp_has_low_streams_pool_size.class.getName());

    private static final List<String> PARAMS = Arrays.asList(
            "streams_pool_size", "sga_target", "memory_target");

    boolean usingOGG = false;

    public dp_has_low_streams_pool_size() {
        getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS
        ));
        getTargetCloud().addAll(Arrays.asList(
                TargetCloud.ATPS, TargetCloud.ATPD,
                TargetCloud.ADWD, TargetCloud.ADWS, TargetCloud.DEFAULT
        ));
        getMigrationMethods().addAll(Arrays.asList(
                MigrationMethod.DATAPUMP,
                MigrationMethod.DATAPUMP_DBLINK
        ));

        setScope(Scope.UNIVERSAL);
        setGrouping(Group.SOURCE);
    }


    @Override
    public void prepare(ExecutionContext exeCtx) {
        setSqlQuery("SELECT LOWER(NAME) AS NAME," +
                "CAST(VALUE AS VARCHAR2(100)) AS VALUE FROM V$PARAMETER " +
                SqlUtils.createWhereInClause("LOWER(NAME)", PARAMS));

        usingOGG = exeCtx.isUsingOGG();
    }

    @Override
    public CheckResult determineResult() {
        if ((getRelevantObjectsData() != null) && (getRelevantObjectsData().size() == PARAMS.size())) {
            long streamsPoolSize = 0;
            long sgaTarget =  0;
            long memoryTarget =0;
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

            log.trace("using " + sgaTarget + " as " + "sga_target");
            log.trace("using " + streamsPoolSize + " as " + "streams_pool_size");
            log.trace("using " + memoryTarget + " as " + "memory_target");

            if (streamsPoolSize > 0) {
                if (usingOGG) {
                    if (streamsPoolSize < 1342177280) {
                        String oggActionAddendum = lang.txt("CHECK.DP_HAS_LOW_STREAMS_POOL_SIZE.ACTION_WITH_OGG");
                        setAction(getAction() + oggActionAddendum); // add new guidance when using OGG and streams pool size too low
                    }
                }
                return CheckResult.PASS;
            } else {
                if (sgaTarget > 0 || memoryTarget > 0) { //STREAMS_POOL_SIZE not set with automatic memory management
                    return CheckResult.INFORMATIONAL;
                } else {
                    return CheckResult.PASS; //streams_pool_size is not set and SGA/MEMORY target are not in use
                }
            }
        }

        //parameters missing or incomplete
        processInvalidValue("Database Parameters");
        return CheckResult.FATAL;
    }


    @Override
    public void generateFixups(ExecutionContext exeCtx) throws IOException {
        //generate a fixup  [dp_set_streams_pool_size]
        final String parentFolderPath = exeCtx.getOutputFilenamesContainer().getOutDir();
        final String fixupName = "dp_set_streams_pool_size";
        final Fixup.Locus fixupLocus = Fixup.Locus.source;

        Fixup fixupObject = Fixup.createStaticSqlFixupBuilder("dp_set_streams_pool_size", fixupLocus, parentFolderPath)
                .runAtCDBLevel(exeCtx.isDatabaseIsCDB()).restartRequired(true).build();

        generateStaticFixup(fixupObject);
    }
}
