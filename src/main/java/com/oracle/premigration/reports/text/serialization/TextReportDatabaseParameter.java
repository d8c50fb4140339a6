/*
 * Supplies the database parameters held in the reflected field as table rows, by pointing the
 * shared description-table logic at that list and at the SOURCE_PARAMETER_INFO section.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.dbinspector.addinform.oee.DatabaseParameter;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class TextReportDatabaseParameter extends TextReportDescriptionTable {
    public TextReportDatabaseParameter(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // Both inherited fields are set before super.getMapValues reads them; getMapHints has data
        // only after this call.
        List<DatabaseParameter> list = (List<DatabaseParameter>)value;
        descriptions = list;
        textReportSectionName = TextReportSectionName.SOURCE_PARAMETER_INFO;
        return super.getMapValues();
    }
}
