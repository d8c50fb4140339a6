/*
 * Turns a list of note strings into numbered rows for the analysis-notes section of the text and
 * HTML reports, with a closing message chosen by the overall check result.
 */
package com.oracle.premigration.reports;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;

import java.util.ArrayList;
import java.util.List;

import lombok.Value;

@Value
public class AnalysisNotes {

    @TextProperty(labelKey = "ANALYSIS_NOTES_0_LABEL", section = TextReportSectionName.ANALYSIS_NOTES, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "ANALYSIS_NOTES_0_LABEL", section = HtmlReportSectionName.ANALYSIS_NOTES, isClassInfo = false)
    private String numeration;

    @TextProperty(labelKey = "ANALYSIS_NOTES_1_DESCRIPTION_LABEL", section = TextReportSectionName.ANALYSIS_NOTES, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "ANALYSIS_NOTES_1_DESCRIPTION_LABEL", section = HtmlReportSectionName.ANALYSIS_NOTES, isClassInfo = true)
    private String information;

    /**
     * Adds to the caller's list itself, so the list must be modifiable and keeps the extra message
     * afterwards.
     */
    public static List<AnalysisNotes> fromStringList(List<String> notes, CheckResult overallResult) {
        List<AnalysisNotes> notesList = new ArrayList<>();
        Language lang = Language.getInstance();
        // A non-fatal run with no notes gets a single success note.
        if (overallResult != CheckResult.FATAL) {
            if (notes.isEmpty()) {
                notes.add(lang.txt("ANALYSIS_NOTES_COMPLETED_SUCCESSFULLY"));
            }
        }
        
        // A fatal result always appends the failure note after any existing notes, so it is
        // numbered last.
        if (overallResult == CheckResult.FATAL) {
            notes.add(lang.txt("ANALYSIS_NOTES_COMPLETED_UNSUCCESSFULLY"));
        }

        // Numbers start at 1 and follow list order: two notes with a FATAL result give rows 1, 2
        // and 3, the third being the failure note.
        int numeration = 0;
        for (String note : notes) {
            numeration++;
            String numerationStr = "" + numeration;
            notesList.add(new AnalysisNotes(numerationStr, note));
        }
        return notesList;
    }
}
