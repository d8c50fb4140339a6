/*
 * Bundles three supplemental findings about the source database: high-water-mark statistics,
 * Hybrid Columnar Compression tables and logon triggers. Each is kept as a list that is shown in
 * its own text-report section. getSourceDatabaseSummary fills all three through the Lombok builder
 * from the given ExecutionContext.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.addinform.supplemental.DatabaseTrigger;
import com.oracle.premigration.dbinspector.addinform.supplemental.HighWaterMarkStat;
import com.oracle.premigration.dbinspector.addinform.supplemental.HybridColumnarCompressionTable;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportResultDescriptionTable;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class SourceDatabaseSummary {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(SourceDatabaseSummary.class.getName());

    /**
     * These field names start with a capital letter, and Lombok uses field names as they are for
     * builder methods, so the builder call is HighWaterMarkStatistics(...). Renaming a field also
     * renames its builder method and breaks getSourceDatabaseSummary.
     */
    @TextProperty(labelKey = "<none>", section = TextReportSectionName.HIGH_WATER, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<HighWaterMarkStat> HighWaterMarkStatistics;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.HCC_INFO, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<HybridColumnarCompressionTable> HCCTables;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.LOGON_TRIGGER_INFO, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<DatabaseTrigger> LogonTriggers;

    /**
     * Queries high-water marks first, then logon triggers, then HCC tables. A CommonException from
     * any of these calls propagates to the caller, and no summary object is produced.
     */
    public static SourceDatabaseSummary getSourceDatabaseSummary(ExecutionContext exeCtx) throws CommonException {
        return SourceDatabaseSummary.builder()
                .HighWaterMarkStatistics(HighWaterMarkStat.getHighWaterMarkData(exeCtx))
                .LogonTriggers(DatabaseTrigger.getLogonTriggerData(exeCtx))
                .HCCTables(HybridColumnarCompressionTable.getHCCTableData(exeCtx))
                .build();
    }

}
