/*
 * Builds on first use, and then caches, the legend content that reports share: one localized
 * description for each CheckResult value, plus the list of report notes. Both lists are annotated
 * for the result-legend and report-notes sections of the text and HTML reports, and Lombok's
 * Getter exposes them.
 */
package com.oracle.premigration.reports;

import com.oracle.premigration.commons.enums.ReportNote;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.text.ReportNotes;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportNotesTable;
import com.oracle.premigration.reports.text.serialization.TextReportResultDescriptionTable;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Singleton representing the text for the common report Sections
 * Call getInstance() to get the just-in-time generated copy of content keyed
 * on the current Language
 */
@Getter
public class ReportLegend {

    /**
     * Stays null until the first getInstance call; after that, every call returns this same
     * object.
     */
    private static ReportLegend instance = null;

    @TextProperty(labelKey = "<none>",
            section = TextReportSectionName.RESULT_LEGEND,
            serializationClass = TextReportResultDescriptionTable.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "<none>",
            section = HtmlReportSectionName.RESULT_DESCRIPTIONS,
            isClassInfo = false)
    private final List<CheckResultDescription> checkResultDescriptions;

    @TextProperty(labelKey = "<none>",
            section = TextReportSectionName.REPORT_NOTES,
            serializationClass = TextReportNotesTable.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "<none>",
            section = HtmlReportSectionName.REPORT_NOTES,
            isClassInfo = false)
    private final List<ReportNotes> reportNotes;

    /**
     * Private, so instances come only from getInstance.
     */
    private ReportLegend(List<CheckResultDescription> checkResultDescriptions, List<ReportNotes> reportNotes)
    {
        this.checkResultDescriptions = checkResultDescriptions;
        this.reportNotes = reportNotes;
    }

    public static ReportLegend getInstance() {
        if (instance != null) {
            return instance;
        }

        // The Language read here is baked into the descriptions; because the cached instance is
        // returned on later calls, a later change of Language does not rebuild them.
        Language lang = Language.getInstance();

        List<CheckResultDescription> checkResultDescriptions = new ArrayList<>();
        // Copied into a new ArrayList, so the legend holds its own list rather than the one
        // returned by toReportNotesList.
        List<ReportNotes> reportNotes = new ArrayList<>(ReportNote.toReportNotesList());
        // One description per enum constant, in CheckResult declaration order, so adding a
        // constant adds a legend row without further changes here.
        for (CheckResult checkResult : CheckResult.values()) {
            checkResultDescriptions.add(checkResult.toCheckResultDescription(lang));
        }

        instance = new ReportLegend(checkResultDescriptions, reportNotes);

        return instance;
    }
}
