/*
 * Supplies the per-owner index segments of a SchemaSummary value as the rows of the
 * OWNER_INDEX_SEG_SCHEMA description table.
 */
package com.oracle.premigration.reports.text.serialization.schemaSummary;

import com.oracle.premigration.dbinspector.addinform.SchemaSummary;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportDescriptionTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class TextReportIndexSegTable extends TextReportDescriptionTable {

    public TextReportIndexSegTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // A value that is not a SchemaSummary fails the cast with ClassCastException. Each call
        // reassigns the inherited descriptions and section name, then delegates to the inherited
        // getMapValues.
        SchemaSummary schemaSummary = (SchemaSummary) value;
        this.descriptions = schemaSummary.getOwnerIndexSegments();
        this.textReportSectionName = TextReportSectionName.OWNER_INDEX_SEG_SCHEMA;
        return super.getMapValues();
    }
}
