package com.oracle.premigration.reports.text.serialization.schemaSummary;

import com.oracle.premigration.dbinspector.addinform.RedoData;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportDescriptionTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Renders the standby redo logs of a RedoData as a description table.
 */
public class TextReportStdbyLogsTable extends TextReportDescriptionTable {

    public TextReportStdbyLogsTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // The field value must be a RedoData, or this cast throws ClassCastException.
        RedoData redoData = (RedoData) value;
        descriptions = redoData.getStandByLogs();
        textReportSectionName = TextReportSectionName.REDO_STD_LOGS;
        return super.getMapValues();
    }
}
