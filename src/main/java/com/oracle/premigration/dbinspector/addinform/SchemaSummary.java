/*
 * Collects eleven groups of schema statistics from the database reached through an
 * ExecutionContext and holds them as lists, one list per text-report section. getSchemaSummaryData
 * asks each statistics type's static fetcher for its rows and packs the results through the Lombok
 * builder. isSchemaSummaryRequested is a separate gate that tells a caller whether the user's
 * gather options call for this summary at all. Lombok generates only getters and the builder, so
 * the fields cannot be reassigned once the object is built.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.commons.enums.GatherDetailsOptions;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.addinform.schemasummary.ApplicationSchemaObjects;
import com.oracle.premigration.dbinspector.addinform.schemasummary.ColumnTypeDistribution;
import com.oracle.premigration.dbinspector.addinform.schemasummary.InvalidObjects;
import com.oracle.premigration.dbinspector.addinform.schemasummary.Largest50Objects;
import com.oracle.premigration.dbinspector.addinform.schemasummary.Largest50Tables;
import com.oracle.premigration.dbinspector.addinform.schemasummary.ObjectTypeDistribution;
import com.oracle.premigration.dbinspector.addinform.schemasummary.OwnerIndexSegments;
import com.oracle.premigration.dbinspector.addinform.schemasummary.OwnerLobSegments;
import com.oracle.premigration.dbinspector.addinform.schemasummary.OwnerTableSegments;
import com.oracle.premigration.dbinspector.addinform.schemasummary.ReservedTablespaceSegments;
import com.oracle.premigration.dbinspector.addinform.schemasummary.SecureFiles;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportResultDescriptionTable;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class SchemaSummary {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(SchemaSummary.class.getName());

    /**
     * Every list field below has the same TextProperty settings except for the section, so each
     * list is rendered as its own description table in the text report. Adding a statistic needs a
     * new field, a matching section name and a builder call in getSchemaSummaryData.
     */
    @TextProperty(labelKey = "<none>", section = TextReportSectionName.APPLICATION_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<ApplicationSchemaObjects> applicationSchemaObjects;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.OBJECT_DISTRIBUTION_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<ObjectTypeDistribution> objectTypeDistribution;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.COLUMN_DISTRIBUTION_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<ColumnTypeDistribution> columnTypeDistribution;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.INVALID_OBJECTS_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<InvalidObjects> invalidObjects;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.LARGEST_TABLES_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<Largest50Tables> largest50Tables;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.LARGEST_OBJECTS_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<Largest50Objects> largest50Objects;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.OWNER_TABLE_SEG_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<OwnerTableSegments> ownerTableSegments;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.OWNER_INDEX_SEG_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<OwnerIndexSegments> ownerIndexSegments;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.OWNER_LOB_SEG_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<OwnerLobSegments> ownerLobSegments;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.RESERVED_TBS_SEG_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<ReservedTablespaceSegments> reservedTablespaceSegments;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.SECURE_FILES_SCHEMA, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    private List<SecureFiles> secureFiles;

    /**
     * The fetchers run one after another in the order the builder calls are written, which differs
     * from the field order: object and column distributions are queried first and the two
     * largest-50 lists last. A CommonException from any fetcher aborts the whole build, so no
     * partial summary is returned. A builder call left out here would leave that field null.
     */
    public static SchemaSummary getSchemaSummaryData(ExecutionContext exeCtx) throws CommonException {
        return SchemaSummary.builder()
                .objectTypeDistribution(ObjectTypeDistribution.getObjectTypeDistributionStats(exeCtx))
                .columnTypeDistribution(ColumnTypeDistribution.getColumnTypeDistributionStats(exeCtx))
                .reservedTablespaceSegments(ReservedTablespaceSegments.getSegmentDistributionStats(exeCtx))
                .applicationSchemaObjects(ApplicationSchemaObjects.getApplicationSchemaObjectStats(exeCtx))
                .invalidObjects(InvalidObjects.getInvalidObjectStats(exeCtx))
                .ownerTableSegments(OwnerTableSegments.getOwnerTableSegmentStats(exeCtx))
                .ownerIndexSegments(OwnerIndexSegments.getOwnerIndexSegmentStats(exeCtx))
                .ownerLobSegments(OwnerLobSegments.getOwnerLobSegmentStats(exeCtx))
                .secureFiles(SecureFiles.getSecureFileStats(exeCtx))
                .largest50Objects(Largest50Objects.getLargest50Objects(exeCtx))
                .largest50Tables(Largest50Tables.getLargest50Tables(exeCtx))
                .build();
    }

    /**
     * Returns true when the options contain SCHEMA_OBJECTS or ALL, and any other options are
     * ignored. For example, [SCHEMA_OBJECTS] gives true, and [ALL, SCHEMA_OBJECTS] also gives
     * true. An empty list shares nothing with the trigger set, so it gives false.
     */
    public static boolean isSchemaSummaryRequested(List<GatherDetailsOptions> gatherDetailsOptions) {
        // The trigger set is built again on every call rather than held in a constant.
        Set<GatherDetailsOptions> optionsForGeneratingSchemaSummary = EnumSet.of(GatherDetailsOptions.SCHEMA_OBJECTS, GatherDetailsOptions.ALL);
        return !Collections.disjoint(gatherDetailsOptions, optionsForGeneratingSchemaSummary);
    }

}
