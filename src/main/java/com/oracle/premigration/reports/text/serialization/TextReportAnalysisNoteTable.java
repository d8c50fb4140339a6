package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.reports.AnalysisNotes;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Renders the analysis notes of a report as a description table.
 */
public class TextReportAnalysisNoteTable extends TextReportDescriptionTable {

    public TextReportAnalysisNoteTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // The field value must be a List of AnalysisNotes; the cast is unchecked.
        @SuppressWarnings("unchecked")
        List<AnalysisNotes> analysisNotes = (List<AnalysisNotes>) value;
        descriptions = analysisNotes;
        textReportSectionName = TextReportSectionName.ANALYSIS_NOTES;
        return super.getMapValues();
    }
}
