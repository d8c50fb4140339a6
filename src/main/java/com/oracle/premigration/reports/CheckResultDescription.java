package com.oracle.premigration.reports;

import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * A simple mapping from CheckResult Enumeration values to their display names, severities, and descriptions.
 */
@AllArgsConstructor
@Value
public class CheckResultDescription {

    // The CheckResult enumeration value.
    private final CheckResult resultName;

    // The display name of the result.
    @TextProperty(labelKey = "LEGEND_RESULT_0_LABEL",
        section = TextReportSectionName.RESULT_LEGEND,
        serializationClass = TextReportLabeledValue.class,
        valueHint = TextValueHint.NATURAL_LANGUAGE)
     String resultDisplayName;

    // The severity of the result.
    private final int resultSeverity;

    // A description of the result.
    @TextProperty(labelKey = "LEGEND_RESULT_1_DESCRIPTION_LABEL",
            section = TextReportSectionName.RESULT_LEGEND,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE)
    private final String  resultDescription;
}
