/*
 * Holds one numbered note for the report-notes section; both string fields are annotated to print
 * in REPORT_NOTES as labeled natural-language values.
 */
package com.oracle.premigration.reports.text;

import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;

import lombok.Data;

@Data
public final class ReportNotes
{
	@TextProperty(labelKey = "REPORT_NOTES_0_LABEL",
			serializationClass = TextReportLabeledValue.class,
			section = TextReportSectionName.REPORT_NOTES,
			valueHint = TextValueHint.NATURAL_LANGUAGE)
	private final String numeration;

	@TextProperty(labelKey = "REPORT_NOTES_1_DESCRIPTION_LABEL",
			serializationClass = TextReportLabeledValue.class,
			section = TextReportSectionName.REPORT_NOTES,
			valueHint = TextValueHint.NATURAL_LANGUAGE)
	private final String information;
}
