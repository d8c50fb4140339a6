/*
 * Builds localized one-line summaries of a report's checks from ReportData: which schemas were
 * analyzed, how many checks ran, one string per result type naming the matching checks with their
 * object counts, and an optional fixup total. The constructor does all the work up front. Each
 * result-type helper and the fixup helper walks the whole check list on its own, so the list is
 * scanned once per result type plus once for fixups. Lombok's @Value makes every field final with
 * no setters, and the annotations send each string to the text, HTML and JSON report sections.
 */
package com.oracle.premigration.reports;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.json.CpatJsonIgnore;
import com.oracle.premigration.reports.json.CpatJsonIgnoreIfNull;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;

import java.util.List;

import lombok.Value;

/**
 * Helper class to transform List<Check> into a structured JSON appropriate for
 * reuse
 */
@Value
public class ChecksSummary {
	/**
	 * Kept out of JSON. It is set by a field initializer, which runs before the constructor body,
	 * so every lang.txt call below can use it.
	 */
	@CpatJsonIgnore
	private Language lang = Language.getInstance();

	@CpatJsonPropertyDescription("Number & names of schemas analyzed")
	private String analyzedSchemaSummary;

	@TextProperty(labelKey = "CHECK_NUMBER_RUN_LABEL", //
			section = TextReportSectionName.CHECK_SUMMARY, //
			serializationClass = TextReportLabeledValue.class, //
			valueHint = TextValueHint.METADATA//
	)
	@HtmlProperty(labelKey = "CHECK_NUMBER_RUN_LABEL", //
			section = HtmlReportSectionName.REPORT_DETAILS_HIDE, //
			isClassInfo = false//
	)
	@CpatJsonPropertyDescription("Number of checks run")
	private String totalNumberOfChecksPerformed;

	@TextProperty(labelKey = "CHECK_SUMMARY_0_FATAL_LABEL", //
			section = TextReportSectionName.CHECK_SUMMARY, //
			serializationClass = TextReportLabeledValue.class, //
			valueHint = TextValueHint.NATURAL_LANGUAGE//
	)
	@CpatJsonPropertyDescription("The number and names of checks for result type FATAL. This string will look like: "
			+ "There were X FATAL checks: one_check_name, another_check_name...")
	private String fatalChecks;

	@TextProperty(labelKey = "CHECK_SUMMARY_1_BLOCKER_LABEL", //
			section = TextReportSectionName.CHECK_SUMMARY, //
			serializationClass = TextReportLabeledValue.class, //
			valueHint = TextValueHint.NATURAL_LANGUAGE//
	)
	@CpatJsonPropertyDescription("The number and names of checks for result type BLOCKER. This string will look like: "
			+ "There were X BLOCKER checks: one_check_name, another_check_name...")
	private String blockerChecks;

	@TextProperty(labelKey = "CHECK_SUMMARY_2_WARNING_LABEL", //
			section = TextReportSectionName.CHECK_SUMMARY, //
			serializationClass = TextReportLabeledValue.class, //
			valueHint = TextValueHint.NATURAL_LANGUAGE//
	)
	@CpatJsonPropertyDescription("The number and names of checks for result type WARNING. This string will look like: "
			+ "There were X WARNING checks: one_check_name, another_check_name...")
	private String warningChecks;

	@TextProperty(labelKey = "CHECK_SUMMARY_3_INFORMATIONAL_LABEL", //
			section = TextReportSectionName.CHECK_SUMMARY, //
			serializationClass = TextReportLabeledValue.class, //
			valueHint = TextValueHint.NATURAL_LANGUAGE//
	)
	@CpatJsonPropertyDescription(
			"The number and names of checks for result type INFORMATIONAL. This string will look like: "
					+ "There were X INFORMATIONAL checks: one_check_name, another_check_name...")
	private String infoChecks;

	@TextProperty(labelKey = "CHECK_SUMMARY_4_PASS_LABEL", //
			section = TextReportSectionName.CHECK_SUMMARY, //
			serializationClass = TextReportLabeledValue.class, //
			valueHint = TextValueHint.NATURAL_LANGUAGE//
	)
	@CpatJsonPropertyDescription("The number and names of checks for result type PASS. This string will look like: "
			+ "There were X PASS checks: one_check_name, another_check_name...")
	private String passingChecks;

	/**
	 * Stays null when no check has fixups, and the annotation then drops it from the JSON output.
	 */
	@CpatJsonIgnoreIfNull
	@TextProperty(labelKey = "CHECK_SUMMARY_FIXUPS_LABEL", //
			section = TextReportSectionName.CHECK_SUMMARY, //
			serializationClass = TextReportLabeledValue.class, //
			valueHint = TextValueHint.METADATA//
	)
	@HtmlProperty(labelKey = "CHECK_SUMMARY_FIXUPS_LABEL", //
			section = HtmlReportSectionName.CHECK_SUMMARY, //
			isClassInfo = false//
	)
	@CpatJsonPropertyDescription("The number of fixups generated during analysis")
	private String fixupsSummary;

	/**
	 * Reads everything from mmr once, so later changes to the report data do not show up in this
	 * summary.
	 */
	public ChecksSummary(ReportData mmr) {
		this.analyzedSchemaSummary = lang.txt("CHECK_SUMMARY_SCHEMAS", //
				mmr.getSrcNumSchemasAnalyzed(), //
				Utilities.join(",", mmr.getSrcSchemasAnalyzed()));

		// Counts every check regardless of its result, including any check whose result is outside
		// the five groups below.
		this.totalNumberOfChecksPerformed = lang.txt("CHECK_SUMMARY_CHECK_COUNT", //
				mmr.getCheckList().size());

		// Each call rescans the full list. A check whose result matches none of these five types
		// appears in no group, though it is still counted in the total above.
		this.fatalChecks = formatCheckResultGroup(mmr.getCheckList(), CheckResult.FATAL);
		this.blockerChecks = formatCheckResultGroup(mmr.getCheckList(), CheckResult.BLOCKER);
		this.warningChecks = formatCheckResultGroup(mmr.getCheckList(), CheckResult.WARNING);
		this.infoChecks = formatCheckResultGroup(mmr.getCheckList(), CheckResult.INFORMATIONAL);
		this.passingChecks = formatCheckResultGroup(mmr.getCheckList(), CheckResult.PASS);

		this.fixupsSummary = formatFixupSummary(mmr.getCheckList());
	}

	private String formatCheckResultGroup(List<Check> checklist, CheckResult resultType) {
		int resultCount = 0;
		StringBuilder resultSummary = new StringBuilder();

		String perCheckSummary;

		for (Check ch : checklist) {
			// Every check must have a non-null result, because equals is called on it.
			if (ch.getResult().equals(resultType)) {
				perCheckSummary = getPerCheckSummary(ch);
				// Puts a separator before every entry except the first, so checks A (3 objects)
				// and B (no objects) join as the A entry, then ", ", then "B".
				resultSummary.append((resultCount > 0 ? ", " : "")).append(perCheckSummary);
				resultCount++;
			}
		}

		// With no matches, a separate message key is used, though it still receives the zero
		// count, the type name and the empty list.
		String formatConstant = (resultCount == 0 ? "CHECK_SUMMARY_EMPTY_RESULT_GROUP" //
				: "CHECK_SUMMARY_RESULT_GROUP");
		return lang.txt(formatConstant, resultCount, resultType.toString(), resultSummary.toString());
	}

	private String getPerCheckSummary(Check ch) {
		String perCheckSummary;

		// relObjCnt is the number of object entries kept for this check, and omittedObjects is the
		// number left out of them.
		int relObjCnt = ch.getRelevantObjectsData().size();
		int omittedObjects = ch.getOmittedRelevantObjectsCount();

		if (omittedObjects > 0) {
			// Report the larger of the omitted and relevant object counts
			int overageValue = Math.max(omittedObjects, relObjCnt);

			// For example, 100 kept objects and 500 omitted give the capped message with 500. With
			// 100 kept and 40 omitted, it shows 100.
			perCheckSummary = lang.txt("CHECK_SUMMARY_RESULT_INNER_CAPPED", //
					ch.getName(), //
					overageValue);
		} else if (relObjCnt > 0) {
			perCheckSummary = lang.txt("CHECK_SUMMARY_RESULT_INNER", //
					ch.getName(), //
					relObjCnt);
		} else {
			// A check with no relevant objects is listed by name alone, with no count.
			perCheckSummary = ch.getName();
		}
		return perCheckSummary;
	}

	private String formatFixupSummary(List<Check> checklist) {
		String fixupSummary = null;
		int fixupCount = 0;
		int numFixupsForCheck = 0;
		for (Check ch : checklist) {
			// A null fixup list counts as zero fixups.
			numFixupsForCheck = (ch.getFixups() != null ? ch.getFixups().size() : 0);
			fixupCount += numFixupsForCheck;
		}
		// A zero total leaves the result null rather than a "0 fixups" message.
		if (fixupCount > 0) {
			fixupSummary = lang.txt("CHECK_SUMMARY_FIXUP_COUNT", fixupCount);
		}
		return fixupSummary;
	}

	/**
	 * Written by hand so the JSON-ignore annotation sits on the getter. Lombok skips a getter that
	 * already exists.
	 */
	@CpatJsonIgnore
	public Language getLang() {
		return lang;
	}

	/**
	 * Hand-written so the ignore-if-null rule also applies on the getter, which keeps the key out
	 * of JSON when there are no fixups.
	 */
	@CpatJsonIgnoreIfNull
	public String getFixupsSummary() {
		return fixupsSummary;
	}

}
