/*
 * Prints the tablespace information part as two sub-tables, tablespace details and data file
 * details, both built in the constructor over the same reflected field and owning object.
 * printText follows the section order defined for TABLESPACE_INFO. It prints each section header
 * through the shared print writer and then the matching table, so the output order is set by that
 * part order rather than by this class.
 */
package com.oracle.premigration.reports.text.serialization.tablespaceSummary;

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
 * Lombok's generated equality includes both the superclass fields and the table map.
 */
@EqualsAndHashCode(callSuper = true)
public class TextReportTablespaceInfo extends TextReportField {

    private final Map<TextReportSectionName, TextReportField> reportDescriptionTables =
            new EnumMap<>(TextReportSectionName.class);

    public TextReportTablespaceInfo(@NonNull TextReportContext reportContext, @NonNull Field field,
            @NonNull Object owningObject) {
        super(reportContext, field, owningObject);
        this.reportDescriptionTables.put(TextReportSectionName.TABLESPACE_DETAILS,
                new TextReportTablespaceDetailsTable(reportContext, field, owningObject));
        this.reportDescriptionTables.put(TextReportSectionName.DATAFILE_DETAILS,
                new TextReportDataFileTable(reportContext, field, owningObject));
    }

    @Override
    public void printText(TextReportSection section) {
        Collection<TextReportSectionName> orderedSectionNames = TextReportSectionName.getOrderForPart(
                TextReportSectionName.Part.TABLESPACE_INFO);
        for (TextReportSectionName sectionName : orderedSectionNames) {
            TextReportField reportSection = this.reportDescriptionTables.get(sectionName);
            // A section listed for this part that has no table in the map prints nothing, not even
            // its header.
            if (reportSection != null) {
                reportContext.getPrintWriter().print(sectionName.getSectionHeader(reportContext));
                reportSection.printText(section);
            }
        }
    }
}
