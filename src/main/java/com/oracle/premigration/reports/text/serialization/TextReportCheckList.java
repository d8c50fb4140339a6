/*
 * Turns the list of checks held in the reflected field into TextReportCheck entries and prints
 * them one after another. Only checks whose result is in the set that ResultLevel.fromResultLevel
 * returns for the report's result level are kept. Filtering and wrapping happen once in the
 * constructor, using the context as it stands then.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.commons.enums.ResultLevel;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class TextReportCheckList extends TextReportField {

    /**
     * Filled once by the constructor, in the same order as the filtered source list.
     */
    List<TextReportCheck> checkList = new ArrayList<>();

    public TextReportCheckList(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
        ingestCheckList(owningObject);
    }

    private void ingestCheckList(Object owningObject) {
        // The field's value must be a List of Check.
        List<Check> checks = (List<Check>)value;
        checks = filterChecksByResultLevel(checks);
        for (Check check : checks) {
            TextReportCheck reportCheck = new TextReportCheck(reportContext, field, owningObject, check);
            checkList.add(reportCheck);
        }
    }

    /**
     * Keeps the source order. If the level maps to an empty set, no check is kept and printText
     * prints nothing.
     */
    private List<Check> filterChecksByResultLevel(List<Check> checks) {
        List<Check> filteredList = new ArrayList<>();
        Set<CheckResult> checkResultsToReport = ResultLevel.fromResultLevel(reportContext.getResultLevel());
        for (Check c : checks) {
            if (checkResultsToReport.contains(c.getResult())) {
                filteredList.add(c);
            }
        }
        return filteredList;
    }
    @Override
    public void printText(TextReportSection section ) {
        // Each check prints its own sections and ends with a blank line.
        for (TextReportCheck textCheck : checkList) {
            textCheck.printText(section);
        }
    }
}
