/*
 * Supplies the invalid objects listed in a SchemaSummary value as the rows of the
 * INVALID_OBJECTS_SCHEMA description table.
 */
package com.oracle.premigration.reports.text.serialization.schemaSummary;

import com.oracle.premigration.dbinspector.addinform.SchemaSummary;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportDescriptionTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class TextReportInvalidObjectsTable extends TextReportDescriptionTable {
    public TextReportInvalidObjectsTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // The wrapped value must be a SchemaSummary or the cast throws ClassCastException. The
        // inherited descriptions and section name are set on every call before delegating to the
        // inherited getMapValues.
        SchemaSummary schemaSummary = (SchemaSummary) value;
        this.descriptions = schemaSummary.getInvalidObjects();
        this.textReportSectionName = TextReportSectionName.INVALID_OBJECTS_SCHEMA;
        return super.getMapValues();
    }
}
