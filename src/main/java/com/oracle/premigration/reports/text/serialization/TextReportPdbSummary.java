package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.reports.PDBAnalysisSummary;
import com.oracle.premigration.reports.text.TextReport;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.EqualsAndHashCode;

/**
 * Holds the sections of one PDB summary. They are built by scanning the fields of the
 * PDBAnalysisSummary, not of the owning object.
 */
@EqualsAndHashCode(callSuper = true)
public class TextReportPdbSummary extends TextReportField {

    /**
     * Sections to print in this custom report.
     */
    private final Map<TextReportSectionName, TextReportSection> pdbSections = new EnumMap<TextReportSectionName, TextReportSection>(TextReportSectionName.class);

    public TextReportPdbSummary(TextReportContext reportContext, Field field, Object owningObject, PDBAnalysisSummary pdbAnalysisSummary) {
        super(reportContext, field, owningObject);
        // Uses the runtime class of the summary, so fields declared on its actual class are
        // scanned. A null summary fails here.
        Class<?> clazz = pdbAnalysisSummary.getClass();

        TextReport.scanFieldsToCreateSections(reportContext, pdbSections, pdbAnalysisSummary, clazz);
    }

    /**
     * Note that the section is ignored.
     * This display (in the case of PDBs) goes from outer to inner,
     * so the section restrictions have to come from the sections of
     * the inner class (child sections).
     * @param section enclosing section (unused)
     */
    @Override
    public void printText(final TextReportSection section) {
        // Print in the correct order.
        Collection<TextReportSectionName> orderedSectionNames = TextReportSectionName.getOrderForPart(TextReportSectionName.Part.PDB_LIST);

        // Printing follows the PDB_LIST part order, not the map. A section missing from that order
        // is never printed.
        for (TextReportSectionName sectionName : orderedSectionNames) {
            TextReportSection reportSection = pdbSections.get(sectionName);
            // Sections with no content are skipped, along with their dashed line.
            if (reportSection != null) {
                // Only print the dashed line if we have a section to print.
                reportContext.getPrintWriter().println(reportContext.getDashedLine());
                reportSection.printSection(reportContext);
            }
        }
    }
}
