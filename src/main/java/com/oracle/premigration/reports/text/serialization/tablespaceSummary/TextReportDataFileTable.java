/*
 * Supplies the rows of the data file details table. getMapValues takes the data file details from
 * the wrapped tablespace data and tags them with the DATAFILE_DETAILS section name. Building the
 * rows is left to the inherited description-table logic.
 */
package com.oracle.premigration.reports.text.serialization.tablespaceSummary;

import com.oracle.premigration.dbinspector.addinform.TablespaceData;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportDescriptionTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class TextReportDataFileTable extends TextReportDescriptionTable {

    public TextReportDataFileTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        TablespaceData tablespaceData = (TablespaceData) value;
        descriptions = tablespaceData.getDataFilesDetails();
        // Both inherited fields are set before the superclass call, so that call works on this
        // table's descriptions and section.
        textReportSectionName = TextReportSectionName.DATAFILE_DETAILS;
        return super.getMapValues();
    }
}
