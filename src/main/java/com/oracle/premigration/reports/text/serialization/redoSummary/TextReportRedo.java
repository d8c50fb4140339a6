/*
 * Prints the redo part of the text report: the log-mode section first, then one description table
 * per redo section name, each headed and in the order TextReportSectionName gives for the
 * REDO_INFO part. The constructor does all the setup. It scans the wrapped value to find the
 * log-mode section, and creates four tables that share the same reflected field and owning object.
 * printText then only walks that fixed order and looks each table up in the map.
 */
package com.oracle.premigration.reports.text.serialization.redoSummary;

import com.oracle.premigration.reports.text.TextReport;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportField;
import com.oracle.premigration.reports.text.serialization.schemaSummary.TextReportStdbyLogsTable;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Lombok's generated equality includes the superclass state, the table map and the log-mode
 * section, so two instances are equal only if their tables compare equal entry by entry.
 */
@EqualsAndHashCode(callSuper = true)
public class TextReportRedo extends TextReportField {
    /**
     * Keyed by section name so printText can look each table up while walking the REDO_INFO order;
     * the EnumMap's own iteration order is never used for printing.
     */
    private final Map<TextReportSectionName, TextReportField> reportDescriptionTables = new EnumMap<>(TextReportSectionName.class);
    /**
     * The log mode is a labeled value of the RedoData itself, so it prints as its own section.
     */
    private final TextReportSection logModeSection;

    public TextReportRedo(@NonNull TextReportContext reportContext, @NonNull Field field, @NonNull Object owningObject) {
        super(reportContext, field, owningObject);
        Map<TextReportSectionName, TextReportSection> redoSections = new EnumMap<>(TextReportSectionName.class);
        TextReport.scanFieldsToCreateSections(reportContext, redoSections, value);
        // printText calls printSection on this without a null check, so the scan must yield a
        // REDO_LOG_MODE entry for printing to succeed.
        logModeSection = redoSections.get(TextReportSectionName.REDO_LOG_MODE);
        reportDescriptionTables.put(TextReportSectionName.REDO_SIZE, new TextReportRedoSizeTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.REDO_HISTORY, new TextReportRedoHistoryTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.REDO_LOGS, new TextReportRedoLogsTable(reportContext, field, owningObject));
        reportDescriptionTables.put(TextReportSectionName.REDO_STD_LOGS, new TextReportStdbyLogsTable(reportContext, field, owningObject));
    }

    @Override
    public void printText(TextReportSection section) {
        // REDO_LOG_MODE comes first in the REDO_INFO order; its header is suppressed.
        logModeSection.printSection(reportContext);
        Collection<TextReportSectionName> orderedSectionNames = TextReportSectionName.getOrderForPart(TextReportSectionName.Part.REDO_INFO);
        for (TextReportSectionName sectionName : orderedSectionNames) {
            TextReportField reportSection = reportDescriptionTables.get(sectionName);
            // Names in the order that have no table here, such as REDO_LOG_MODE, are skipped, so
            // the log mode is not printed a second time with a header.
            if (reportSection != null) {
                reportContext.getPrintWriter().print(sectionName.getSectionHeader(reportContext));
                reportSection.printText(section);
            }
        }
    }
}
