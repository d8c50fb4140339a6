/*
 * Fills the inherited descriptions with the list that getLogonTriggers returns from a
 * SourceDatabaseSummary field value, files it under the LOGON_TRIGGER_INFO section, and leaves
 * building the rows to the superclass.
 */
package com.oracle.premigration.reports.text.serialization.schemaSummary;

import com.oracle.premigration.dbinspector.addinform.SourceDatabaseSummary;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportDescriptionTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Renders the DATABASE and SCHEMA triggers of a SourceDatabaseSummary as a description table.
 */
public class TextReportTriggersTable extends TextReportDescriptionTable {

    /**
     * Passes the context, the reflected field and its owning object straight to the superclass;
     * value, descriptions and textReportSectionName are fields inherited from it.
     */
    public TextReportTriggersTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // The field value must be a SourceDatabaseSummary, or this cast throws ClassCastException.
        SourceDatabaseSummary sourceDatabaseSummary = (SourceDatabaseSummary) value;
        // Both inherited fields are set on every call before super.getMapValues(), so that call
        // works on this value's list and section.
        descriptions = sourceDatabaseSummary.getLogonTriggers();
        textReportSectionName = TextReportSectionName.LOGON_TRIGGER_INFO;
        return super.getMapValues();
    }
}
