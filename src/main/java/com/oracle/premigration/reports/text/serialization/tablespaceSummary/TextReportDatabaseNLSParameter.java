/*
 * Supplies the rows of the database NLS parameter table from a field whose value is the parameter
 * list itself. The rows are tagged with the NLS_PARAMETER_INFO section before the inherited
 * description-table logic builds the row maps.
 */
package com.oracle.premigration.reports.text.serialization.tablespaceSummary;

import com.oracle.premigration.dbinspector.addinform.oee.NlsDatabaseParameter;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.serialization.TextReportDescriptionTable;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class TextReportDatabaseNLSParameter extends TextReportDescriptionTable {

    public TextReportDatabaseNLSParameter(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {
        // Unlike the sibling tables, value is itself the list, not an object that holds it.
        List<NlsDatabaseParameter> list = (List<NlsDatabaseParameter>) value;
        descriptions = list;
        textReportSectionName = TextReportSectionName.NLS_PARAMETER_INFO;
        return super.getMapValues();
    }
}
