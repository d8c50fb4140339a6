package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.reports.ReportLegend;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Renders a list of descriptions as a table. For the report legend the value is the ReportLegend
 * and its check result descriptions are shown; a List value is shown as it is, under the section
 * of the annotated field.
 */
public class TextReportResultDescriptionTable extends TextReportDescriptionTable {

    public TextReportResultDescriptionTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        if (value instanceof ReportLegend) {
            descriptions = ((ReportLegend) value).getCheckResultDescriptions();
            textReportSectionName = TextReportSectionName.RESULT_LEGEND;
        } else {
            // Any other value must be a List, or this cast throws ClassCastException.
            descriptions = (List<?>) value;
            textReportSectionName = getSectionName();
        }
        return super.getMapValues();
    }
}
