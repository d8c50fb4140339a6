/*
 * Supplies the redo history entries of a RedoData value as the rows of the REDO_HISTORY
 * description table.
 */
package com.oracle.premigration.reports.text.serialization.redoSummary;

import com.oracle.premigration.dbinspector.addinform.RedoData;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportDescriptionTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class TextReportRedoHistoryTable extends TextReportDescriptionTable {
    public TextReportRedoHistoryTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // The wrapped value must be a RedoData or the cast throws ClassCastException. Each call
        // resets the inherited descriptions and section name before delegating to the inherited
        // getMapValues.
        RedoData redoData = (RedoData) value;
        this.descriptions = redoData.getRedoHistory();
        this.textReportSectionName = TextReportSectionName.REDO_HISTORY;
        return super.getMapValues();
    }

}
