/*
 * Turns the reflected field's list of PDB analysis summaries into per-PDB text summaries at
 * construction time, then prints them between dashed lines under the field's translated label.
 * Each TextReportPdbSummary scans its summary's fields into sections when it is built, so by the
 * time printText runs only output remains; printing delegates to each summary in list order and
 * passes along the enclosing section, which they ignore.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.reports.PDBAnalysisSummary;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class TextReportPdbSummaryList extends TextReportField {
    Language lang = Language.getInstance();
    List<TextReportPdbSummary> pdbSummaryList = new ArrayList<>();

    public TextReportPdbSummaryList(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
        ingestPdbList(owningObject);
    }

    private void ingestPdbList(Object owningObject) {
        // The field value must be a non-null list of PDBAnalysisSummary; each element becomes one
        // summary built with the same field and owning object.
        List<PDBAnalysisSummary> pdbSummaries = (List<PDBAnalysisSummary>)value;
        for (PDBAnalysisSummary pdbAnalysisSummary: pdbSummaries) {
            TextReportPdbSummary pdbTextSummary = new TextReportPdbSummary(reportContext, field, owningObject, pdbAnalysisSummary);
            pdbSummaryList.add(pdbTextSummary);
        }
    }

    @Override
    public void printText(final TextReportSection section) {
        // Print the list label, then each PDB summary in turn.
        reportContext.getPrintWriter().println();
        reportContext.getPrintWriter().println(reportContext.getDashedLine());

        reportContext.getPrintWriter().println(lang.txt(getLabelKey()));

        for (TextReportPdbSummary pdbSummary: pdbSummaryList) {
            pdbSummary.printText(section);
        }
        reportContext.getPrintWriter().println(reportContext.getDashedLine());
    }
}
