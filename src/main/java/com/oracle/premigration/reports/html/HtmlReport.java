package com.oracle.premigration.reports.html;

import com.oracle.premigration.commons.Constants;
import com.oracle.premigration.commons.io.ResourceFinder;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.addinform.RedoData;
import com.oracle.premigration.dbinspector.addinform.SchemaSummary;
import com.oracle.premigration.dbinspector.addinform.redo.RedoHistory;
import com.oracle.premigration.dbinspector.addinform.redo.RedoLogs;
import com.oracle.premigration.dbinspector.addinform.redo.StandByLogs;
import com.oracle.premigration.dbinspector.addinform.schemasummary.ApplicationSchemaObjects;
import com.oracle.premigration.dbinspector.addinform.schemasummary.ColumnTypeDistribution;
import com.oracle.premigration.dbinspector.addinform.schemasummary.InvalidObjects;
import com.oracle.premigration.dbinspector.addinform.schemasummary.Largest50Objects;
import com.oracle.premigration.dbinspector.addinform.schemasummary.Largest50Tables;
import com.oracle.premigration.dbinspector.addinform.schemasummary.ObjectTypeDistribution;
import com.oracle.premigration.dbinspector.addinform.schemasummary.OwnerIndexSegments;
import com.oracle.premigration.dbinspector.addinform.schemasummary.OwnerLobSegments;
import com.oracle.premigration.dbinspector.addinform.schemasummary.OwnerTableSegments;
import com.oracle.premigration.dbinspector.addinform.schemasummary.ReservedTablespaceSegments;
import com.oracle.premigration.dbinspector.addinform.schemasummary.SecureFiles;
import com.oracle.premigration.dbinspector.addinform.supplemental.DatabaseTrigger;
import com.oracle.premigration.dbinspector.addinform.supplemental.HighWaterMarkStat;
import com.oracle.premigration.dbinspector.addinform.supplemental.HybridColumnarCompressionTable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.HTMLR100;
import com.oracle.premigration.helpers.AppVersion;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.ReportData;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.html.sections.HtmlSection;
import com.oracle.premigration.reports.json.serialization.JsonSerializer;
import com.oracle.premigration.reports.text.TextProperty;

import jakarta.json.JsonStructure;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Generated;

public class HtmlReport {

    @Generated
    private static final PremigrationLogger log = PremigrationLogger.getLogger(HtmlReport.class.getName());
    private static final Language lang = Language.getInstance();


    private static final String DEFAULT_COLUMN_DEFINITION = "[" +
            "{\"field\":\"label\",\"style\":\"white-space:normal;\"}," +
            "{\"field\":\"value\",\"style\":\"white-space:normal;\"}]";

    private static final String DEFAULT_COLUMN_DEFINITION_CHECK_RESULTS = "[" +
            "{\"headerText\":\"Check Result\",\"field\":\"resultDisplayName\",\"style\":\"white-space:normal;\"}," +
            "{\"headerText\":\"Result Description\",\"field\":\"resultDescription\",\"style\":\"white-space:normal;\"}]";

    private static final String DEFAULT_COLUMN_DEFINITION_PATCH_INFORMATION = "[" +
            "{\"headerText\": \"Comments\", \"field\": \"COMMENTS\" }, " +
            "{ \"headerText\": \"Source Version\", \"field\": \"SOURCE_VERSION\" }, " +
            "{ \"headerText\": \"Target Version\", \"field\": \"TARGET_VERSION\" }, " +
            "{ \"headerText\": \"Action\", \"field\": \"ACTION\" }, " +
            "{ \"headerText\": \"Action Time\", \"field\": \"ACTION_TIME\" } ]";


    private HtmlReport() {
    }

    public static String writeHtml(Object reportData, String htmlOutputFilename, boolean offlineMode) throws CommonException {
        HtmlReportData htmlReportData = createJSONReportData(reportData);

        // serialize data so it can be embedded into the javascript template
        JsonStructure jsonReport = (JsonStructure) JsonSerializer.toJson(htmlReportData);

        // read layout file
        String layout = new ResourceFinder("common/HtmlReport/layout.html").getResourceAsText();

        String oracleLogoSvg = new ResourceFinder("common/HtmlReport/Oracle_pms_180C.svg").getResourceAsText();

        DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        String dateString = dateFormatter.format(AppVersion.getAppVersionDate());
        String requireJsSource = "https://cdnjs.cloudflare.com/ajax/libs/require.js/2.3.5/require.min.js";
        String redwoodCssSource = "https://static.oracle.com/cdn/jet/13.1.0/default/css/redwood/oj-redwood-min.css";
        String offlineModeStr = "online";

        if (offlineMode) {
            requireJsSource = "offline_html_dependencies/require.min.js";
            redwoodCssSource = "offline_html_dependencies/oj-redwood-min.css";
            offlineModeStr = "offline";
        }

        Map<String, String> map = new HashMap<>();
        map.put("charset", System.getProperty("file.encoding"));
        map.put("language", System.getProperty("user.language"));
        map.put("title", lang.txt("REPORT_TITLE_HTML"));
        map.put("requireJsSource", requireJsSource);
        map.put("redwoodCssSource", redwoodCssSource);
        map.put("appVersion", lang.txt("APP_VERSION_HTML"));
        map.put("appVersionValue", AppVersion.getVersionString());
        map.put("appVersionDate", lang.txt("APP_VERSION_DATE_HTML"));
        map.put("appVersionDateValue", dateString);
        map.put("buildDate", lang.txt("APP_AGE_LABEL_HTML"));
        map.put("buildDateValue", lang.txt("APP_AGE_VALUE_HTML"));
        map.put("oldVersion", checkUpdateMessage());
        map.put("oldVersionValue", "90");
        map.put("time", new Date().toString());
        map.put("year", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        map.put("oracleLogo", oracleLogoSvg);
        map.put("reportDetailsFilter", lang.txt("REPORT_REPORT_DETAILS_FILTER"));
        map.put("noMatchingTests", lang.txt("REPORT_NO_MATCHING_CHECKS_LABEL_HTML"));
        map.put("expandAllButton", lang.txt("REPORT_BUTTON_EXPAND_LABEL"));
        map.put("closeAllButton", lang.txt("REPORT_BUTTON_CLOSE_LABEL"));

        String javascriptLayout = new ResourceFinder("common/HtmlReport/javascript.html").getResourceAsText();
        Map<String, String> javascriptMap = new HashMap<>();
        javascriptMap.put("offlineMode", offlineModeStr);
        javascriptMap.put("htmlReportData", jsonReport.toString());
        javascriptMap.put("targetCloudTypeLabel", "\"" + lang.txt("CLOUD_TYPE_LABEL") + "\"");
        javascriptMap.put("targetMigrationMethodsLabel", "\"" + lang.txt("MIGRATION_METHODS_LABEL") + "\"");

        String javascriptTag = Utilities.mergeTags(javascriptLayout, javascriptMap);
        map.put("javascript", javascriptTag);

        String tableOfContentLayout = new ResourceFinder("common/HtmlReport/tableOfContents.html").getResourceAsText();
        String tableOfContentTag = Utilities.mergeTags(tableOfContentLayout, Collections.singletonMap("tableOfContentLabel", lang.txt("REPORT_TABLE_OF_CONTENT_LABEL_HTML")));

        map.put("tableOfContent", tableOfContentTag);

        String reportContentLayout = new ResourceFinder("common/HtmlReport/reportContent.html").getResourceAsText();
        String analysisNoteTable = new ResourceFinder("common/HtmlReport/reportAnalysisNoteTable.html").getResourceAsText();
        String reportDetailsLayout = new ResourceFinder("common/HtmlReport/reportDetails.html").getResourceAsText();
        // Source Database Information Data
        String srcDatabaseInfoLayout = new ResourceFinder("common/HtmlReport/sourceDatabaseInfo.html").getResourceAsText();
        Map<String, String> srcDatabaseInfoMap = new HashMap<>();
        srcDatabaseInfoMap.put("databaseDetailsTable", lang.txt("REPORT_DATABASE_DETAILS_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcDatabaseInfoVersion", lang.txt("REPORT_DATABASE_VERSION_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcDatabasePatch", lang.txt("REPORT_DATABASE_PATCH_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcDatabaseRedo", lang.txt("REPORT_DATABASE_REDO_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcDatabaseSupplemental", lang.txt("REPORT_DATABASE_SUPPLEMENTAL_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcDatabaseInfoOptions", lang.txt("REPORT_DATABASE_OPTIONS_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcDatabaseTablespace", lang.txt("REPORT_DATABASE_TABLESPACE_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcDatabaseParameter", lang.txt("REPORT_DATABASE_PARAMETER_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcDatabaseNLS", lang.txt("REPORT_DATABASE_NLS_PARAMETER_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("tablespaceDetails", lang.txt("REPORT_DATABASE_TABLESPACE_DETAILS_INFO"));
        srcDatabaseInfoMap.put("dataFileDetails", lang.txt("REPORT_DATABASE_DATA_FILES_DETAILS_INFO"));
        srcDatabaseInfoMap.put("srcInstanceData", lang.txt("REPORT_INSTANCE_TITLE_LABEL_HTML"));
        srcDatabaseInfoMap.put("srcLogMode", lang.txt("SRC_LOG_MODE"));
        srcDatabaseInfoMap.put("srcRedoSizeInfo", lang.txt("SRC_REDO_SIZE_INFO"));
        srcDatabaseInfoMap.put("srcRedoHistoryInfo", lang.txt("SRC_REDO_HISTORY_INFO"));
        srcDatabaseInfoMap.put("srcRedoLogsInfo", lang.txt("SRC_REDO_LOGS_INFO"));
        srcDatabaseInfoMap.put("srcStandByLogsInfo", lang.txt("SRC_STANDBY_LOGS_INFO"));
        srcDatabaseInfoMap.put("srcHWMInfo", lang.txt("SRC_HWM_INFO"));
        srcDatabaseInfoMap.put("srcTriggerInfo", lang.txt("SRC_TRIGGER_INFO"));
        srcDatabaseInfoMap.put("srcHCCInfo", lang.txt("SRC_HCC_INFO"));
        srcDatabaseInfoLayout = Utilities.mergeTags(srcDatabaseInfoLayout, srcDatabaseInfoMap);

        //Source Schema Summary Data
        String srcSchemaSummaryLayout;
        if (htmlReportData.getSourceSchemaSummary() != null) {
            srcSchemaSummaryLayout = new ResourceFinder("common/HtmlReport/sourceSchemaSummary.html").getResourceAsText();
            Map<String, String> schemaSummaryDataMap = new HashMap<>();
            schemaSummaryDataMap.put("srcApplicationSchemaObjectsInfo", lang.txt("SRC_APPLICATION_SCHEMA_OBJECTS_INFO"));
            schemaSummaryDataMap.put("srcObjectTypeDistributionInfo", lang.txt("SRC_OBJECT_TYPE_DISTRIBUTION_INFO"));
            schemaSummaryDataMap.put("srcColumnTypeDistributionInfo", lang.txt("SRC_COLUMN_TYPE_DISTRIBUTION_INFO"));
            schemaSummaryDataMap.put("srcInvalidObjectsInfo", lang.txt("SRC_INVALID_OBJECTS_INFO"));
            schemaSummaryDataMap.put("srcLargest50TablesInfo", lang.txt("SRC_LARGEST_50_TABLES_INFO"));
            schemaSummaryDataMap.put("srcLargest50ObjectsInfo", lang.txt("SRC_LARGEST_50_OBJECTS_INFO"));
            schemaSummaryDataMap.put("srcOwnerTableSegmentsInfo", lang.txt("SRC_OWNER_TABLE_SEGMENTS_INFO"));
            schemaSummaryDataMap.put("srcOwnerIndexSegmentsInfo", lang.txt("SRC_OWNER_INDEX_SEGMENTS_INFO"));
            schemaSummaryDataMap.put("srcOwnerLobSegmentsInfo", lang.txt("SRC_OWNER_LOB_SEGMENTS_INFO"));
            schemaSummaryDataMap.put("srcReservedTablespaceSegmentsInfo", lang.txt("SRC_RESERVED_TABLESPACE_SEGMENTS_INFO"));
            schemaSummaryDataMap.put("srcSecureFilesInfo", lang.txt("SRC_SECURE_FILES_INFO"));
            srcSchemaSummaryLayout = Utilities.mergeTags(srcSchemaSummaryLayout, schemaSummaryDataMap);
        } else {
            srcSchemaSummaryLayout = "";
        }
        //Report Legend Data
        String reportLegendLayout = new ResourceFinder("common/HtmlReport/reportLegend.html").getResourceAsText();
        String checkSummaryLayout = new ResourceFinder("common/HtmlReport/checkSummary.html").getResourceAsText();
        String checkListLayout = new ResourceFinder("common/HtmlReport/checkList.html").getResourceAsText();

        Map<String, String> reportDetailsMap = new HashMap<>();
        reportDetailsMap.put("moreReportDetails", lang.txt("MORE_DETAILS_BUTTON_HTML"));
        reportDetailsLayout = Utilities.mergeTags(reportDetailsLayout, reportDetailsMap);

        Map<String, String> checkListMap = new HashMap<>();
        checkListMap.put("expandAllButton", lang.txt("REPORT_BUTTON_EXPAND_LABEL"));
        checkListMap.put("closeAllButton", lang.txt("REPORT_BUTTON_CLOSE_LABEL"));
        checkListMap.put("moreReportDetails", lang.txt("MORE_DETAILS_BUTTON_HTML"));
        checkListLayout = Utilities.mergeTags(checkListLayout, checkListMap);

        Map<String, String> reportContentMap = new HashMap<>();
        reportContentMap.put("reportAnalysisNoteTable", analysisNoteTable);
        reportContentMap.put("sourceDatabaseInfo", srcDatabaseInfoLayout);
        reportContentMap.put("sourceSchemaSummary", srcSchemaSummaryLayout);
        reportContentMap.put("reportDetails", reportDetailsLayout);
        reportContentMap.put("reportLegend", reportLegendLayout);
        reportContentMap.put("checkSummary", checkSummaryLayout);
        reportContentMap.put("checkList", checkListLayout);
        reportContentMap.put("returnTable", lang.txt("REPORT_RETURN_TABLE_LABEL_HTML"));

        String reportContent = Utilities.mergeTags(reportContentLayout, reportContentMap);
        map.put("reportContent", reportContent);
        String result = Utilities.mergeTags(layout, map);

        try {
            File reportFile = new File(htmlOutputFilename);
            FileWriter fileWriter = new FileWriter(reportFile);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            PrintWriter printWriter = new PrintWriter(writer);
            printWriter.write(result);
            printWriter.flush();
            printWriter.close();
            if (printWriter.checkError())
                throw new IOException("Error writing HTML report " + htmlOutputFilename);

            Utilities.throwExceptionForTesting("cpat.lrg.forceWriteErrorTest", "Forced Exception Test HTML");
            return reportFile.getCanonicalPath();
        } catch (IOException e) {
            throw new HTMLR100();
        }
    }

    private static HtmlReportData createJSONReportData(Object reportData) {
        HtmlReportData htmlReportData = new HtmlReportData();
        ReportData data = (ReportData) reportData;

        try {
            htmlReportData.setCheckSummaryData(getFormattedCheckSummaryData(data));
            htmlReportData.setReportDetailsData(getFormattedReportDetailsData(data));
            htmlReportData.setSourceDatabaseDetailsData(getFormattedSourceDatabaseDetails(data));
            htmlReportData.setReportAnalysisNotesData(data.getAnalysisNotes());
            htmlReportData.setSourceDatabaseVersionData(getFormattedSourceDatabaseVersion(data));
            htmlReportData.setSourceDatabasePatchInformationData(getFormattedSourcePatchInformation(data));
            htmlReportData.setSourceDatabaseRedoData(data.getSrcRedoData());
            htmlReportData.setSourceTriggerData(data.getSrcLogonTriggers());
            htmlReportData.setSourceHighWaterMarkStats(data.getSrcHighWaterMarkStatistics());
            htmlReportData.setSourceHCCTableData(data.getSrcHCCTables());
            htmlReportData.setSourceSchemaSummary(data.getSrcSchemaSummary());
            htmlReportData.setCheckResultDescriptions(data.getCheckResultDescriptions());
            htmlReportData.setReportNotes(data.getReportNotes());
            htmlReportData.setCheckList(getFormattedCheckList(data));
            htmlReportData.setReportResultsOverview(getFormattedReportResultsOverview(data));
            htmlReportData.setReportResults(getFormattedReportResults());
            htmlReportData.setSourceDatabaseTablespaceData(data.getSrcDatabaseTablespaceInfo());
            htmlReportData.setSourceDatabaseOptionsData(data.getSrcDatabaseOptions());
            htmlReportData.setSourceDatabaseParameterData(data.getSrcDatabaseParameters());
            htmlReportData.setSourceNLSDatabaseParameterData(data.getSrcNlsDatabaseParameters());
            htmlReportData.setSourceInstanceData(data.getSrcInstanceState());
            htmlReportData.setSectionList(getFormattedSectionList(htmlReportData));
        } catch (IllegalAccessException e) {
            log.severe("Exception attempting to format Report Data for Html Report", e);
            e.printStackTrace();
        }

        return htmlReportData;
    }

    private static List<Map<String, String>> getFormattedCheckSummaryData(ReportData reportData) throws IllegalAccessException {
        return new ArrayList<>(formatData(reportData, HtmlReportSectionName.CHECK_SUMMARY));
    }

    private static Map<String, List<Map<String, String>>> getFormattedReportDetailsData(ReportData reportData) throws IllegalAccessException {
        Map<String, List<Map<String, String>>> detailsData = new HashMap<>();
        detailsData.put("priorityInfo", formatData(reportData, HtmlReportSectionName.REPORT_DETAILS));
        detailsData.put("hideInfo", formatData(reportData, HtmlReportSectionName.REPORT_DETAILS_HIDE));
        detailsData.put("versionDate", Collections.singletonList(Collections.singletonMap("versionDate", Utilities.getISODateTimeString(AppVersion.getAppVersionDate()))));
        return detailsData;
    }

    private static List<Map<String, String>> getFormattedSourceDatabaseDetails(ReportData reportData) throws IllegalAccessException {
        return new ArrayList<>(formatData(reportData, HtmlReportSectionName.SRC_DATABASE_DETAILS));
    }

    private static Map<String, List<Map<String, String>>> getFormattedSourceDatabaseVersion(ReportData reportData) throws IllegalAccessException {
        Map<String, List<Map<String, String>>> detailsData = new HashMap<>();
        detailsData.put("versionTable", reportData.getSrcDatabaseVersionData());
        detailsData.put("versionInfo", formatData(reportData, HtmlReportSectionName.SRC_VERSION_INFORMATION_INFO));
        return detailsData;
    }

    private static List<Map<String, String>> getFormattedSourcePatchInformation(ReportData reportData) {
        return new ArrayList<>(reportData.getSrcDatabasePatchInfo());
    }

    private static List<Map<String, Object>> getFormattedCheckList(ReportData reportData) throws IllegalAccessException {

        List<Map<String, Object>> checkList = new ArrayList<>();
        List<Check> checks = reportData.getCheckList();

        for (Check check : checks) {
            Map<String, Object> checkMap = new HashMap<>();
            for (Field field : Check.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (field.isAnnotationPresent(HtmlProperty.class) && field.get(check) != null) {
                    Object value = field.get(check);
                    checkMap.put(field.getName(), value);
                }
            }

            checkMap.put("fixups", fromFixups(check));
            checkMap.put("columnDefinition", createColumnDefinitionsFromCheck(check));
            checkList.add(checkMap);
        }
        return checkList;
    }


    private static List<Map<String, Object>> getFormattedReportResultsOverview(ReportData reportData) {

        List<Map<String, Object>> reportResultsOverviews = new ArrayList<>();
        for (Check.Group group : Check.Group.values()) {
            Map<String, Object> resultOverview = new HashMap<>();
            resultOverview.put("group", group);
            resultOverview.put("partition", group.toString().toLowerCase());
            resultOverview.put("title", lang.txt("TITLE_NAME_FOR_" + group));

            List<Map<String, String>> results = new ArrayList<>();
            for (CheckResult result : CheckResult.values()) {
                Map<String, String> entry = new HashMap<>();
                entry.put("result", result.name());
                entry.put("checks", getNumberOfCheckPerGroupAndResult(reportData.getCheckList(), group, result));
                entry.put("names", getNamesOfCheckPerGroupAndResult(reportData.getCheckList(), group, result));
                results.add(entry);
            }
            resultOverview.put("results", results);
            reportResultsOverviews.add(resultOverview);
        }
        return reportResultsOverviews;
    }

    private static List<HtmlSection> getFormattedSectionList(HtmlReportData data) {
        List<HtmlSection> sectionList = new ArrayList<>();

        HtmlSection checkSummary = HtmlSection.builder()
                .sectionName(lang.txt("REPORT_SUMMARY_TITLE_LABEL_HTML"))
                .idSection("reportCheckSummary")
                .expanded(("true"))
                .columns(Collections.singletonList(DEFAULT_COLUMN_DEFINITION))
                .build();
        sectionList.add(checkSummary);

        HtmlSection reportDetails = HtmlSection.builder()
                .sectionName(lang.txt("REPORT_DETAILS_TITLE_LABEL_HTML"))
                .idSection("reportDetailsTable")
                .expanded(("true"))
                .columns(Collections.singletonList(DEFAULT_COLUMN_DEFINITION))
                .build();
        sectionList.add(reportDetails);

        HtmlSection reportAnalysis = HtmlSection.builder()
                .sectionName(lang.txt("REPORT_ANALYSIS_NOTES_TITLE_LABEL_HTML"))
                .idSection("reportAnalysisNoteTable")
                .expanded(("false"))
                .columns(Collections.singletonList(createColumnDefinitionFromObject(data.getReportAnalysisNotesData().get(0))))
                .build();
        sectionList.add(reportAnalysis);

        List<String> columnsArrays = new ArrayList<>();
        columnsArrays.add(DEFAULT_COLUMN_DEFINITION);
        columnsArrays.add(createColumnDefinitionFromObject(data.getSourceDatabaseVersionData().get("versionTable"), "titleCase"));
        columnsArrays.add(DEFAULT_COLUMN_DEFINITION);
        columnsArrays.add(DEFAULT_COLUMN_DEFINITION_PATCH_INFORMATION);
        // no redo data when it could not be fetched
        RedoData redoData = data.getSourceDatabaseRedoData() != null ? data.getSourceDatabaseRedoData()
                : new RedoData("", Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        columnsArrays.add(createColumnDefinitionFromObject(redoData.getSysStatRedoSize()));

        List<RedoHistory> redoHistoryList = redoData.getRedoHistory();
        if (redoHistoryList.isEmpty()) {
            columnsArrays.add(createColumnDefinitionFromObject(RedoHistory.createEmptyRedoHistoryInstance()));
        } else {
            columnsArrays.add(createColumnDefinitionFromObject(redoHistoryList));
        }

        List<RedoLogs> redoLogs = redoData.getRedoLogs();
        if (redoLogs.isEmpty()) {
            columnsArrays.add(createColumnDefinitionFromObject(RedoLogs.createEmptyRedoLogsInstance()));
        } else {
            columnsArrays.add(createColumnDefinitionFromObject(redoLogs));
        }

        List<StandByLogs> standByLogs = redoData.getStandByLogs();
        if (standByLogs.isEmpty()) {
            columnsArrays.add(createColumnDefinitionFromObject(StandByLogs.createEmptyStandByLogsInstance()));
        } else {
            columnsArrays.add(createColumnDefinitionFromObject(standByLogs));
        }

        List<HighWaterMarkStat> highWaterMarkStats = data.getSourceHighWaterMarkStats();
        if (highWaterMarkStats.isEmpty()) {
            columnsArrays.add(createColumnDefinitionFromObject(HighWaterMarkStat.createEmptyHighWaterMarkStat()));
        } else {
            columnsArrays.add(createColumnDefinitionFromObject(highWaterMarkStats));
        }

        List<DatabaseTrigger> logonTriggers = data.getSourceTriggerData();
        if (logonTriggers.isEmpty()) {
            columnsArrays.add(createColumnDefinitionFromObject(DatabaseTrigger.createEmptyDatabaseTriggerInstance()));
        } else {
            columnsArrays.add(createColumnDefinitionFromObject(logonTriggers));
        }

        List<HybridColumnarCompressionTable> hccData = data.getSourceHCCTableData();
        if (hccData.isEmpty()) {
            columnsArrays.add(createColumnDefinitionFromObject(HybridColumnarCompressionTable.createEmptyHCCTableInstance()));
        } else {
            columnsArrays.add(createColumnDefinitionFromObject(hccData));
        }
        if (data.getSourceDatabaseTablespaceData() != null) {
            columnsArrays.add(createColumnDefinitionFromObject(data.getSourceDatabaseTablespaceData().getTablespaceDetails()));
            columnsArrays.add(createColumnDefinitionFromObject(data.getSourceDatabaseTablespaceData().getDataFilesDetails()));
        }
        if (data.getSourceDatabaseOptionsData() != null) {
            columnsArrays.add(createColumnDefinitionFromObject(data.getSourceDatabaseOptionsData()));
        }
        if (data.getSourceDatabaseParameterData() != null) {
            columnsArrays.add(createColumnDefinitionFromObject(data.getSourceDatabaseParameterData()));
        }
        if (data.getSourceNLSDatabaseParameterData() != null) {
            columnsArrays.add(createColumnDefinitionFromObject(data.getSourceNLSDatabaseParameterData()));
        }
        if (data.getSourceInstanceData() != null) {
            columnsArrays.add(createColumnDefinitionFromObject(data.getSourceInstanceData()));
        }

        HtmlSection sourceDatabaseInfo = HtmlSection.builder()
                .sectionName("Source Database Information")
                .idSection("sourceDatabaseInfo")
                .expanded(("false"))
                .columns(columnsArrays)
                .build();
        sectionList.add(sourceDatabaseInfo);

        SchemaSummary schemaSummary = data.getSourceSchemaSummary();

        if (schemaSummary != null) {
            columnsArrays = new ArrayList<>();
            List<ApplicationSchemaObjects> applicationSchemaObjects = schemaSummary.getApplicationSchemaObjects();
            if (applicationSchemaObjects.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(ApplicationSchemaObjects.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(applicationSchemaObjects));
            }
            List<ObjectTypeDistribution> objectTypeDistribution = schemaSummary.getObjectTypeDistribution();
            if (objectTypeDistribution.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(ObjectTypeDistribution.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(objectTypeDistribution));
            }
            List<ColumnTypeDistribution> columnTypeDistribution = schemaSummary.getColumnTypeDistribution();
            if (columnTypeDistribution.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(ColumnTypeDistribution.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(columnTypeDistribution));
            }
            List<InvalidObjects> invalidObjects = schemaSummary.getInvalidObjects();
            if (invalidObjects.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(InvalidObjects.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(invalidObjects));
            }
            List<Largest50Tables> largest50Tables = schemaSummary.getLargest50Tables();
            if (largest50Tables.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(Largest50Tables.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(largest50Tables));
            }
            List<Largest50Objects> largest50Objects = schemaSummary.getLargest50Objects();
            if (largest50Objects.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(Largest50Objects.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(largest50Objects));
            }
            List<OwnerTableSegments> ownerTableSegments = schemaSummary.getOwnerTableSegments();
            if (ownerTableSegments.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(OwnerTableSegments.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(ownerTableSegments));
            }
            List<OwnerIndexSegments> ownerIndexSegments = schemaSummary.getOwnerIndexSegments();
            if (ownerIndexSegments.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(OwnerIndexSegments.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(ownerIndexSegments));
            }
            List<OwnerLobSegments> ownerLobSegments = schemaSummary.getOwnerLobSegments();
            if (ownerLobSegments.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(OwnerLobSegments.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(ownerLobSegments));
            }
            List<ReservedTablespaceSegments> reservedTablespaceSegments = schemaSummary.getReservedTablespaceSegments();
            if (reservedTablespaceSegments.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(ReservedTablespaceSegments.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(reservedTablespaceSegments));
            }
            List<SecureFiles> secureFiles = schemaSummary.getSecureFiles();
            if (secureFiles.isEmpty()) {
                columnsArrays.add(createColumnDefinitionFromObject(SecureFiles.builder().build()));
            } else {
                columnsArrays.add(createColumnDefinitionFromObject(secureFiles));
            }

            HtmlSection sourceSchemaSummarySection = HtmlSection.builder()
                    .sectionName(lang.txt("REPORT_DATABASE_SCHEMA_SUMMARY_TITLE_LABEL_HTML"))
                    .idSection("sourceSchemaSummary")
                    .expanded(("false"))
                    .columns(columnsArrays)
                    .build();
            sectionList.add(sourceSchemaSummarySection);
        }

        HtmlSection checkList = HtmlSection.builder()
                .sectionName(lang.txt("REPORT_CHECK_LIST_TITLE_LABEL_HTML"))
                .idSection("checkList")
                .expanded(("true"))
                .columns(Collections.emptyList())
                .build();
        sectionList.add(checkList);

        columnsArrays = new ArrayList<>();
        columnsArrays.add(createColumnDefinitionFromObject(data.getReportNotes().get(0)));
        columnsArrays.add(DEFAULT_COLUMN_DEFINITION_CHECK_RESULTS);

        HtmlSection reportLegend = HtmlSection.builder()
                .sectionName(lang.txt("REPORT_REPORT_LEGEND_TITLE_LABEL_HTML"))
                .idSection("reportLegend")
                .expanded(("false"))
                .columns(columnsArrays)
                .build();
        sectionList.add(reportLegend);

        return sectionList;
    }

    private static List<Map<String, Object>> getFormattedReportResults() {

        List<Map<String, Object>> reportResults = new ArrayList<>();
        for (CheckResult result : CheckResult.values()) {
            Map<String, Object> reportResult = new HashMap<>();
            reportResult.put("result", result);
            reportResult.put("title", result.toString());
            reportResult.put("styleClass", result.name().toLowerCase() + "PartitionStyle");
            reportResults.add(reportResult);
        }
        return reportResults;
    }


    private static String getNumberOfCheckPerGroupAndResult(List<Check> checkList, Check.Group group, CheckResult result) {
        int resultCount = 0;

        for (Check check : checkList) {
            if (check.getResult().equals(result) && check.getGrouping().equals(group)) {
                resultCount++;
            }
        }
        return resultCount + "";
    }

    private static String getNamesOfCheckPerGroupAndResult(List<Check> checkList, Check.Group group, CheckResult result) {
        StringBuilder sb = new StringBuilder();
        String loopDelimiter = "";
        sb.append("[");
        for (Check check : checkList) {
            if (check.getResult().equals(result) && check.getGrouping().equals(group)) {
                sb.append(loopDelimiter);
                sb.append(check.getName());
                loopDelimiter = ",";
            }
        }
        sb.append("]");

        return sb.toString();
    }

    private static String fromFixups(Check check) {
        StringBuilder fixupString = new StringBuilder();
        if (check.getFixups() != null && !check.getFixups().isEmpty()) {
            for (Fixup fixup : check.getFixups()) {
                fixupString.append(fixup.toString()).append(" ");
            }
        }
        return fixupString.toString();
    }

    private static List<String> createColumnDefinitionsFromCheck(Check check) {
        if (check.getRelevantObjectsData() != null && !check.getRelevantObjectsData().isEmpty()) {
            return Collections.singletonList(createColumnDefinitionFromObject(check.getRelevantObjectsData()));
        }
        return Collections.emptyList();
    }

    private static String createColumnDefinitionFromObject(Object data) {
        return createColumnDefinitionFromObject(data, "upperCase");
    }

    private static String createColumnDefinitionFromObject(Object data, String labelType) {
        StringBuilder definition = new StringBuilder();
        if (data instanceof List) {
            if (((List<?>) data).isEmpty()) {
                return "[]";
            }
            Object object = ((List<?>) data).get(0);
            return createColumnDefinitionFromObject(object, labelType);
        } else if (data instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) data;
            definition.append("[");
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                Object key = entry.getKey();
                String colName;
                if (labelType.equals("titleCase")) {
                    colName = toTitleCase(key.toString());
                } else {
                    colName = key.toString().toUpperCase();
                }
                definition.append("{\"headerText\":\"").append(colName).append("\",");
                definition.append("\"field\":\"").append(key).append("\",");
                definition.append("\"style\":\"white-space:normal;\"},");
            }
        } else {
            definition.append("[");
            for (Field field : data.getClass().getDeclaredFields()) {
                //ignore log field
                if (!"log".equals(field.getName()) || !field.getType().getSimpleName().contains("PremigrationLogger")) {
                    String headerText;
                    if (field.isAnnotationPresent(HtmlProperty.class)) {
                        headerText = lang.txt(field.getAnnotation(HtmlProperty.class).labelKey());
                    } else if (field.isAnnotationPresent(TextProperty.class)) {
                        headerText = lang.txt(field.getAnnotation(TextProperty.class).labelKey());
                    } else {
                        headerText = field.getName().toUpperCase();
                    }
                    definition.append("{\"headerText\":\"").append(headerText).append("\",");
                    definition.append("\"field\":\"").append(field.getName()).append("\",");
                    definition.append("\"style\":\"white-space:normal;\"},");
                }
            }
        }
        definition.deleteCharAt(definition.length() - 1);
        definition.append("]");
        return definition.toString();
    }

    private static String toTitleCase(String word) {
        String convertedWord = "";
        int j = 0;
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            if (c != '_') {
                if (j == 0) {
                    convertedWord = convertedWord + Character.toString(c).toUpperCase();
                    j++;
                } else {
                    convertedWord = convertedWord + Character.toString(c).toLowerCase();
                    j++;
                }
            } else {
                convertedWord = convertedWord + " ";
                j = 0;
            }
        }
        return convertedWord.trim();
    }

    private static List<Map<String, String>> formatData(Object object, HtmlReportSectionName reportSectionName) throws IllegalAccessException {
        List<Map<String, String>> data = new ArrayList<>();

        for (Field field : object.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(HtmlProperty.class) && field.get(object) != null) {
                Object value = field.get(object);
                if (field.getAnnotation(HtmlProperty.class).isClassInfo()) {
                    // lists have their own tables; the JDK's list classes cannot be opened by reflection
                    if (!(value instanceof Collection || value instanceof Map)) {
                        data.addAll(formatData(value, reportSectionName));
                    }
                } else {
                    if (field.getAnnotation(HtmlProperty.class).section() == reportSectionName) {
                        data.add(createEntry(object, field));
                    }
                }
            }
        }
        return data;
    }

    private static String checkUpdateMessage() {
        if (AppVersion.getAppAgeInDays() >= Constants.MAXIMUM_AGE_BUILD_DAYS) {
            return lang.txt("APP_UPDATE_MESSAGE", lang.txt("MOS_LINK_HTML"));
        }
        return "";
    }


    private static Map<String, String> createEntry(Object object, Field field) throws IllegalAccessException {
        Map<String, String> entry = new HashMap<>();
        String labelKey = field.getAnnotation(HtmlProperty.class).labelKey();

        entry.put("label", lang.txt(labelKey));
        if (labelKey.startsWith("SRC_DB_LOGGING") && labelKey.contains("LABEL")) {
            String replacementVal = field.get(object).toString();
            if (field.get(object).toString().equals("NO")) {
                replacementVal = lang.txt("SRC_DB_LOGGING_NO");
            }
            if (field.get(object).toString().equals("IMPLICIT")) {
                replacementVal = lang.txt("SRC_DB_LOGGING_IMPLICIT");
            }
            if (field.get(object).toString().equals("YES")) {
                replacementVal = lang.txt("SRC_DB_LOGGING_YES");
            }
            entry.put("value", replacementVal);
        } else {
            entry.put("value", field.get(object).toString());
        }
        return entry;
    }
}
