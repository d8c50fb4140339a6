/*
 * Groups the report fields that share one section name, keyed by label key, and prints them under
 * the section header. TextReport builds a section on the first field for a name and adds fields
 * through addField, which also tracks the widest label among labeled values. printSection then
 * prints the header and passes this section to each field's printText.
 */
package com.oracle.premigration.reports.text;

import com.oracle.premigration.reports.text.serialization.TextReportField;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.CustomLog;
import lombok.Data;
import lombok.Getter;

/**
 * Holds the fields that form one section of the text report.
 * 
 */
@Builder
@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@CustomLog
public class TextReportSection
{
	public final static String SECTION_INDENT = "  ";

	private TextReportSectionName sectionName;
	@Builder.Default
	private Integer maxRelevantDataRows = Integer.MAX_VALUE;
	@Builder.Default
	private String indent = SECTION_INDENT;
	// TreeMap to force uniform ordering of fields based on key
	@Getter(AccessLevel.NONE)
	private final Map<String, TextReportField> fieldList = new TreeMap<>();
	/**
	 * Starts at 0 and only grows, as labeled values are added.
	 */
	@Builder.Default
	private int widestLabelWidth = 0;

	/**
	 *
	 * @param reportContext the text report context
	 */
	public void printSection(TextReportContext reportContext)
	{
		reportContext.getPrintWriter().print(sectionName.getSectionHeader(reportContext));
		// TreeMap order means fields print sorted by label key, not by declaration order; for
		// example, REPORT_NOTES_0_LABEL comes before REPORT_NOTES_1_DESCRIPTION_LABEL.
		for (Map.Entry<String, TextReportField> entry : fieldList.entrySet())
		{
			TextReportField textReportField = entry.getValue();
			textReportField.printText(this);
		}
	}

	public Set<String> getFieldListKeySet()
	{
		// Returns the map's live key view, not a copy.
		return fieldList.keySet();
	}

	public TextReportField getField(String key)
	{
		return fieldList.get(key);
	}

	void addField(TextReportField textReportField)
	{
		String labelKey = textReportField.getLabelKey();
		// On a duplicate key the later field replaces the earlier one, so only the last prints,
		// though the replaced field's label width still counts toward widestLabelWidth.
		if (fieldList.get(labelKey) != null)
			log.warning("Label Key used more than once: " + labelKey);

		fieldList.put(labelKey, textReportField);

		if (textReportField instanceof TextReportLabeledValue)
		{
			TextReportLabeledValue labeledValue = (TextReportLabeledValue)textReportField;
			if (labeledValue.getLabelWidth() > widestLabelWidth)
				widestLabelWidth = labeledValue.getLabelWidth();
		}
	}

}
