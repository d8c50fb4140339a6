/*
 * Holds the immutable per-PDB outcome of an advisor run (name, overall result, display texts,
 * schemas, duration and output paths), built through the Lombok builder and read through generated
 * getters. Field annotations drive rendering: fields marked with TextProperty become labelled rows
 * of the PDB summary text section, and every field carries a description for JSON output. The
 * static comparator orders summaries by result severity, then by PDB name.
 */
package com.oracle.premigration.reports;

import com.oracle.premigration.commons.enums.ReportFormat;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.reports.json.CpatJsonIgnore;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledMap;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Value;

/**
 * Value makes every field private and final and adds getters, equals and hashCode, so a summary
 * cannot change once build() has produced it.
 */
@Value
@Builder
public class PDBAnalysisSummary {

    @TextProperty(labelKey = "PDB_0_NAME_LABEL",
        section = TextReportSectionName.PDB_SUMMARY,
        serializationClass = TextReportLabeledValue.class,
        valueHint = TextValueHint.METADATA)
    @CpatJsonPropertyDescription("The name of the PDB")
    String pdbName;

    @TextProperty(labelKey = "PDB_1_REPORT_RESULT_LABEL",
        section = TextReportSectionName.PDB_SUMMARY,
        serializationClass = TextReportLabeledValue.class,
        valueHint = TextValueHint.METADATA)
    @CpatJsonPropertyDescription("Overall result of running the Cloud Premigration Advisor tool against this PDB.")
    CheckResult analysisResult;

    /**
     * This field and the two below have no TextProperty, so unlike the others they get no labelled
     * row in the PDB summary text section.
     */
    @CpatJsonPropertyDescription("Display text for the overall result of running the Cloud Premigration Advisor tool against this PDB.")
    String analysisResultDisplayText;

    @CpatJsonPropertyDescription("Display the schemas used by running the Cloud Premigration Advisor tool against this PDB.")
    List<String> schemaList;

    @CpatJsonPropertyDescription("Display text for the analysis mode result of running the Cloud Premigration Advisor tool against this PDB.")
    String analysisModeDisplayText;

    /**
     * The DURATION_SECONDS hint marks this value for the text formatter as a count of seconds
     * rather than plain metadata.
     */
    @TextProperty(labelKey = "PDB_2_ANALYSIS_DURATION_LABEL",
        section = TextReportSectionName.PDB_SUMMARY,
        serializationClass = TextReportLabeledValue.class,
        valueHint = TextValueHint.DURATION_SECONDS)
    @CpatJsonPropertyDescription("The elapsed time to run CPAT on this PDB in seconds")
    Long analysisDurationSeconds;

    @TextProperty(labelKey = "PDB_3_OUTPUT_BASE_PATH_LABEL",
        section = TextReportSectionName.PDB_SUMMARY,
        serializationClass = TextReportLabeledValue.class,
        valueHint = TextValueHint.METADATA)
    @CpatJsonPropertyDescription("The base path where the analysis output was written")
    String analysisOutputBasePath;

    @TextProperty(labelKey = "PDB_4_OUTPUT_LOG_FILE_LABEL",
        section = TextReportSectionName.PDB_SUMMARY,
        serializationClass = TextReportLabeledValue.class,
        valueHint = TextValueHint.METADATA)
    @CpatJsonPropertyDescription("The relative path to the CPAT analysis log file for this PDB")
    String analysisLogFile;

    /**
     * One entry per report format; TextReportLabeledMap is used here instead of
     * TextReportLabeledValue because the value is a map rather than a single value.
     */
    @TextProperty(labelKey = "PDB_5_OUTPUT_REPORT_FILE_LABEL",
        section = TextReportSectionName.PDB_SUMMARY,
        serializationClass = TextReportLabeledMap.class,
        valueHint = TextValueHint.METADATA)
    @CpatJsonPropertyDescription("The relative path to the CPAT report(s) for this PDB")
    Map<ReportFormat, String> reportFiles;

    @CpatJsonIgnore
    public static Comparator<PDBAnalysisSummary> getComparator() {
        // Puts null summaries last, then orders by analysisResult severity, and breaks ties by
        // pdbName in natural String order; for example, two summaries of equal severity named
        // PDB_B and PDB_A compare positive, so PDB_A comes first.
        return new Comparator<PDBAnalysisSummary>() {
            @Override
            public int compare(PDBAnalysisSummary o1, PDBAnalysisSummary o2) {
                // Null sorts higher than non-null
                if (o1 == null) {
                    return 1;
                } else if (o2 == null) {
                    return -1;
                }

                // Both summaries must have non-null analysisResult and pdbName at this point,
                // since each is dereferenced without a check; the severity ordering itself comes
                // from CheckResult.compareSeverityTo.
                int analysisResultComparison = o1.analysisResult.compareSeverityTo(o2.analysisResult);
                if (analysisResultComparison == 0) {
                    return o1.pdbName.compareTo(o2.pdbName);
                } else {
                    return analysisResultComparison;
                }
            }
        };
    }

}
