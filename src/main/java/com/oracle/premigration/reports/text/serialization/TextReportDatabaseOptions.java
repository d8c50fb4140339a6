/*
 * Supplies the database options held in the reflected field as table rows, by pointing the shared
 * description-table logic at that list and at the SOURCE_OPTIONS_INFO section before delegating.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.dbinspector.addinform.oee.DatabaseOption;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Writes the database options as a table.
 */
public class TextReportDatabaseOptions extends TextReportDescriptionTable {
    public TextReportDatabaseOptions(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // Both inherited fields are set here, before super.getMapValues reads them, so hints exist
        // only after this method has run.
        List<DatabaseOption> list = (List<DatabaseOption>)value;
        descriptions = list;
        textReportSectionName = TextReportSectionName.SOURCE_OPTIONS_INFO;
        return super.getMapValues();
    }

}
