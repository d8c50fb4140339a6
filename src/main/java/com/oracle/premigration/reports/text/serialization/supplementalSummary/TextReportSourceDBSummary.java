/*
 * Prints the source database summary part as a series of sub-tables: high-water-mark statistics,
 * HCC information and logon triggers. The constructor builds one table per section, and every
 * table uses the same reflected field and owning object. printText walks the section order defined
 * for SOURCE_DB_SUMMARY and prints each section's header before letting that section's table
 * print.
 */
package com.oracle.premigration.reports.text.serialization.supplementalSummary;

import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportField;
import com.oracle.premigration.reports.text.serialization.schemaSummary.TextReportTriggersTable;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

@EqualsAndHashCode(callSuper = true)
public class TextReportSourceDBSummary extends TextReportField {

    /**
     * The map is keyed by section name. printText uses it only to look up a section's table, and
     * the print order comes from getOrderForPart, not from this map.
     */
    private final Map<TextReportSectionName, TextReportField> reportDescriptionTables =
            new EnumMap<>(TextReportSectionName.class);


    public TextReportSourceDBSummary(@NonNull TextReportContext reportContext, @NonNull Field field,
            @NonNull Object owningObject) {
        super(reportContext, field, owningObject);
        this.reportDescriptionTables.put(TextReportSectionName.HIGH_WATER,
                new TextReportHWMTable(reportContext, field, owningObject));
        this.reportDescriptionTables.put(TextReportSectionName.HCC_INFO, new TextReportHCCTable(reportContext, field, owningObject));
        this.reportDescriptionTables.put(TextReportSectionName.LOGON_TRIGGER_INFO,
                new TextReportTriggersTable(reportContext, field, owningObject));
    }

    @Override
    public void printText(TextReportSection section) {
        Collection<TextReportSectionName> orderedSectionNames = TextReportSectionName.getOrderForPart(
                TextReportSectionName.Part.SOURCE_DB_SUMMARY);
        for (TextReportSectionName sectionName : orderedSectionNames) {
            TextReportField reportSection = this.reportDescriptionTables.get(sectionName);
            // A section in the part order that has no table here is skipped, so neither its header
            // nor its body is printed.
            if (reportSection != null) {
                reportContext.getPrintWriter().print(sectionName.getSectionHeader(reportContext));
                reportSection.printText(section);
            }
        }
    }

}
