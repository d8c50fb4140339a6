/*
 * Prints the schema part of the text report as a run of description tables, each preceded by its
 * section header. The constructor creates eleven tables, one per schema section name. All of them
 * are built from the same reflected field and owning object, so each reads a different list from
 * one SchemaSummary value. printText walks the section names in the order TextReportSectionName
 * gives for the SCHEMA_INFO part, so that order, not construction order, decides what prints
 * first.
 */
package com.oracle.premigration.reports.text.serialization.schemaSummary;

import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportField;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Lombok's generated equality includes the superclass state and the table map, and the map's
 * equality compares its entries one by one.
 */
@EqualsAndHashCode(callSuper = true)
public class TextReportSchemaInfo extends TextReportField {
    /**
     * Maps each section name to its table. A name added to the SCHEMA_INFO order without an entry
     * here is silently skipped, and a table whose name is not in that order never prints.
     */
    private final Map<TextReportSectionName, TextReportField> reportDescriptionTables = new EnumMap<>(TextReportSectionName.class);

    public TextReportSchemaInfo(@NonNull TextReportContext reportContext, @NonNull Field field, @NonNull Object owningObject) {
        super(reportContext, field, owningObject);
        reportDescriptionTables.put(TextReportSectionName.APPLICATION_SCHEMA, new TextReportApplicationSchemaTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.OBJECT_DISTRIBUTION_SCHEMA, new TextReportObjectDistributionTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.COLUMN_DISTRIBUTION_SCHEMA, new TextReportColumnDistributionTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.INVALID_OBJECTS_SCHEMA, new TextReportInvalidObjectsTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.LARGEST_TABLES_SCHEMA, new TextReportLargestTablesTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.LARGEST_OBJECTS_SCHEMA, new TextReportObjectsTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.OWNER_TABLE_SEG_SCHEMA, new TextReportOwnerTableSegTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.OWNER_INDEX_SEG_SCHEMA, new TextReportIndexSegTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.OWNER_LOB_SEG_SCHEMA, new TextReportLobSegTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.RESERVED_TBS_SEG_SCHEMA, new TextReportTbsSegTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.SECURE_FILES_SCHEMA, new TextReportSecureFilesTable(reportContext, field, owningObject));
    }

    @Override
    public void printText(TextReportSection section) {
        // For example, if the order lists APPLICATION_SCHEMA before SECURE_FILES_SCHEMA, the
        // application table prints first, even though the secure files table was put into the map
        // last.
        Collection<TextReportSectionName> orderedSectionNames = TextReportSectionName.getOrderForPart(TextReportSectionName.Part.SCHEMA_INFO);
        for (TextReportSectionName sectionName : orderedSectionNames) {
            TextReportField reportSection = reportDescriptionTables.get(sectionName);
            if (reportSection != null) {
                // The header is written before the table's own output, and the same section
                // argument is passed on unchanged to every table.
                reportContext.getPrintWriter().print(sectionName.getSectionHeader(reportContext));
                reportSection.printText(section);
            }
        }
    }
}
