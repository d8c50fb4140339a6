/*
 * Supplies the rows of the tablespace details table. getMapValues reads them from the wrapped
 * tablespace data, tags them with the TABLESPACE_DETAILS section and hands row building to the
 * inherited description-table logic. TextReportTablespaceInfo creates this table alongside the
 * data file table over the same field.
 */
package com.oracle.premigration.reports.text.serialization.tablespaceSummary;

import com.oracle.premigration.dbinspector.addinform.TablespaceData;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportDescriptionTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Prints out the tablespace details table of the report
 */
public class TextReportTablespaceDetailsTable extends TextReportDescriptionTable {

    public TextReportTablespaceDetailsTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // This is the same TablespaceData value the data file table reads, and a value of a
        // different type throws ClassCastException.
        TablespaceData tablespaceData = (TablespaceData) value;
        descriptions = tablespaceData.getTablespaceDetails();
        textReportSectionName = TextReportSectionName.TABLESPACE_DETAILS;
        return super.getMapValues();
    }
}
