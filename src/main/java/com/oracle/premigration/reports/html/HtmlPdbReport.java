/*
 * Renders the PDB summary report as a single HTML file. It loads an HTML template resource, fills
 * its merge tags from the map that getMergeTagMap builds, and writes the result to the given path.
 * The report data goes into the page as one JSON string under the cpatPDBReport tag. The other
 * tags carry localized labels from the shared Language instance, a logo resource, JVM encoding and
 * language properties, and the current year. Any IOException is rethrown as HTMLPDBR100, and on
 * success the canonical path of the written file is returned.
 */
package com.oracle.premigration.reports.html;

import com.oracle.premigration.commons.io.ResourceFinder;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.HTMLPDBR100;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.reports.json.serialization.JsonSerializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class HtmlPdbReport {

    /**
     * Shared localization lookup for every label tag, resolved once when the class loads.
     */
    private static final Language lang = Language.getInstance();

    /**
     * Prevents instantiation, since every member is static.
     */
    private HtmlPdbReport() {

    }

    public static String writeHtml(Object reportData, String htmlOutputFilename) throws CommonException {

        try {

            File reportFile = new File(htmlOutputFilename);

            // FileWriter creates the file or truncates an existing one, and writes in the platform
            // default charset.
            FileWriter fileWriter = new FileWriter(reportFile);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            PrintWriter printWriter = new PrintWriter(writer);

            // create strings for html report
            String pdbSummaryStructure = new ResourceFinder("common/HtmlReport/pdbSummaryReport.html")
                    .getResourceAsText();
            // mergeTags fills the template from the map, which is rebuilt on every call, so labels
            // and the year are current for each report.
            String pdbSummaryReportContent = Utilities.mergeTags(pdbSummaryStructure, getMergeTagMap(reportData));

            // write to file
            printWriter.write(pdbSummaryReportContent);

            printWriter.flush();
            printWriter.close();
            // PrintWriter swallows IOExceptions, so checkError is the only sign that a write or
            // flush failed. It is raised as an IOException so that the catch below wraps it like
            // any other I/O failure.
            if (printWriter.checkError())
                throw new IOException("Error writing HTML report " + htmlOutputFilename);

            // The canonical path resolves relative names into an absolute location for the caller.
            // It can throw IOException itself, which is also wrapped.
            return reportFile.getCanonicalPath();
        } catch (IOException e) {
            throw new HTMLPDBR100(e);
        }
    }

    /**
     * Maps template tag names to their replacement text; the argument can be any object that
     * JsonSerializer can turn into JSON.
     */
    private static Map<String, String> getMergeTagMap(Object cdbReportSummary) {

        Map<String, String> tagMap = new HashMap<>();

        // report tags
        String reportJson = JsonSerializer.toJson(cdbReportSummary).toString();
        // The whole report object is embedded as one JSON string rather than split into separate
        // tags.
        tagMap.put("cpatPDBReport", reportJson);

        // header
        String oracleLogoSvg = new ResourceFinder("common/HtmlReport/Oracle_pms_180C.svg").getResourceAsText();
        tagMap.put("oracleLogo", oracleLogoSvg);
        // Charset and language are read from JVM system properties at call time; if a property is
        // not set, the map holds null for that tag.
        tagMap.put("charset", System.getProperty("file.encoding"));
        tagMap.put("language", System.getProperty("user.language"));
        tagMap.put("title", lang.txt("PDB_SUMMARY_TITLE_HTML"));

        // about
        tagMap.put("appVersion", lang.txt("APP_VERSION_HTML"));
        tagMap.put("appBuildDate", lang.txt("APP_VERSION_DATE_HTML"));
        tagMap.put("buildDaysOld", lang.txt("APP_AGE_LABEL_HTML"));
        tagMap.put("appUpdateMessage", lang.txt("PDB_APP_UPDATE_HTML"));
        tagMap.put("appMosNoteURL", "https://support.oracle.com/epmos/faces/DocumentDisplay?id=2758371.1");
        tagMap.put("hostNameLabel", lang.txt("PDB_HOST_NAME_LABEL_HTML"));
        tagMap.put("commandLineLabel", lang.txt("REPORT_DETAILS_COMMAND_LINE_LABEL_HTML"));

        // summary report
        tagMap.put("pdbSummary", lang.txt("PDB_SUMMARY_HTML"));
        tagMap.put("openPdbsLabel", lang.txt("PDB_OPEN_PDBS_LABEL_HTML"));
        tagMap.put("closedPdbsLabel", lang.txt("PDB_CLOSED_PDBS_LABEL_HTML"));
        tagMap.put("pdbAnalysisOverview", lang.txt("PDB_ANALYSIS_OVERVIEW_HTML"));
        tagMap.put("analysisResult", lang.txt("PDB_ANALYSIS_RESULT_LABEL_HTML"));
        tagMap.put("htmlReport", lang.txt("PDB_HTML_REPORT_LABEL_HTML"));
        tagMap.put("textReport", lang.txt("PDB_TEXT_REPORT_LABEL_HTML"));
        tagMap.put("jsonReport", lang.txt("PDB_JSON_REPORT_LABEL_HTML"));
        tagMap.put("analysisDuration", lang.txt("PDB_ANALYSIS_DURATION_LABEL_HTML"));
        tagMap.put("analysisLogFile", lang.txt("PDB_ANALYSIS_LOG_FILE_LABEL_HTML"));
        tagMap.put("moreDetails", lang.txt("MORE_DETAILS_BUTTON_HTML"));
        tagMap.put("hideDetails", lang.txt("HIDE_DETAILS_BUTTON_HTML"));
        tagMap.put("schemaListOptions", lang.txt("REPORT_DETAILS_SCHEMA_LIST_LABEL_HTML"));
        tagMap.put("analysisMode", lang.txt("PDB_ANALYSIS_MODE_LABEL_HTML"));
        tagMap.put("schemasAnalyzed", lang.txt("PDB_SCHEMAS_ANALYZED_LABEL_HTML"));

        // footer
        tagMap.put("year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        return tagMap;
    }
}
