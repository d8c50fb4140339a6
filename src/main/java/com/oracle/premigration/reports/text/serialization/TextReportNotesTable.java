package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.reports.ReportLegend;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Renders the report notes of the ReportLegend as a description table.
 */
public class TextReportNotesTable extends TextReportDescriptionTable {

    public TextReportNotesTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // The field value must be a ReportLegend, or this cast throws ClassCastException.
        ReportLegend reportLegend = (ReportLegend) value;
        descriptions = reportLegend.getReportNotes();
        textReportSectionName = TextReportSectionName.REPORT_NOTES;
        return super.getMapValues();
    }
}
