/*
 * Builds a report with two WARNING checks, has_directories with two directories and has_db_links
 * with one link. It applies ReportObjectFilter with criteria that ReportFilterConfigParser reads
 * from a JSON file. The tests check which rows are removed and recorded with their rule, and how
 * each check's result and the report's result are recomputed. They also check how
 * empty_check_behavior decides the result of a check left with no rows, and that unreadable or
 * missing filter files raise ERROR2013.
 */
package com.oracle.premigration.reports.filters.postfilter;

import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.checks.has_db_links;
import com.oracle.premigration.dbinspector.checks.has_directories;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.reports.ReportData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ReportObjectFilterTest {

    @TempDir
    Path dir;

    /**
     * Takes alternating key and value arguments. LinkedHashMap keeps the columns in the order
     * given, for example row("OWNER", "SYS", "DIRECTORY_NAME", "DATA_PUMP_DIR").
     */
    private static Map<String, String> row(String... pairs) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put(pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /** has_directories (WARNING) with two directories and has_db_links (WARNING) with one link. */
    private static ReportData report() {
        // Built fresh on each call, because applyFilters changes the checks and their rows in
        // place.
        Check directories = new has_directories();
        directories.setRelevantObjectsData(new ArrayList<>(Arrays.asList(
                row("OWNER", "SYS", "DIRECTORY_NAME", "DATA_PUMP_DIR"),
                row("OWNER", "SYS", "DIRECTORY_NAME", "SALES_EXPORT_DIR"))));
        Check links = new has_db_links();
        links.setRelevantObjectsData(new ArrayList<>(List.of(row("OWNER", "SALES", "DB_LINK", "DBL_LEGACY"))));
        ReportData reportData = new ReportData();
        reportData.setCheckList(new ArrayList<>(Arrays.asList(directories, links)));
        // The overall result is set by hand to WARNING so recomputation can be seen to change it
        // or keep it.
        reportData.setResult(CheckResult.WARNING);
        return reportData;
    }

    /**
     * Each call overwrites the same filter.json in the per-test directory.
     */
    private ReportFilterCriteria fromJson(String json) throws IOException, PremigrationException {
        Path file = dir.resolve("filter.json");
        Files.writeString(file, json);
        return ReportFilterConfigParser.fromJsonFile(file.toString());
    }

    @Test
    void filterFileRemovesObjectsAndRecomputesTheResult() throws Exception {
        ReportData reportData = report();
        // dp_dir removes one exact directory. links applies only to has_db_links, and its
        // lowercase pattern sal.* still removes the row owned by SALES.
        ReportFilterCriteria criteria = fromJson("{\"rules\":["
                + "{\"name\":\"dp_dir\",\"objects\":[{\"owner\":\"SYS\",\"name\":\"DATA_PUMP_DIR\",\"type\":\"DIRECTORY\"}]},"
                + "{\"name\":\"links\",\"check_names\":[\"has_db_links\"],\"match\":{\"owner\":\"sal.*\"}},"
                // A rule whose pattern does not compile is dropped, not widened to every owner.
                + "{\"name\":\"typo\",\"match\":{\"owner\":\"SAL(ES\"}}]}");

        ReportFilterResult result = new ReportObjectFilter(criteria).applyFilters(reportData);

        Check directories = reportData.getCheckList().get(0);
        Check links = reportData.getCheckList().get(1);
        // Two rows are removed: DATA_PUMP_DIR by dp_dir and DBL_LEGACY by links. SALES_EXPORT_DIR
        // stays because the links rule is limited to has_db_links.
        assertEquals(2, result.getTotalObjectsFiltered());
        assertEquals(1, directories.getRelevantObjectsData().size());
        // A removed row moves to the post-filtered list and carries the name of the rule that
        // removed it.
        assertEquals("dp_dir", directories.getPostFilteredObjectsData().get(0).get("_filteredByRule"));
        assertEquals(CheckResult.WARNING, directories.getResult());
        // The link check has nothing left: with the default behaviour it passes.
        assertEquals(CheckResult.PASS, links.getResult());
        // The report stays WARNING because has_directories still has a row and keeps its WARNING.
        assertEquals(CheckResult.WARNING, reportData.getResult());
    }

    @Test
    void emptyCheckBehaviourDecidesTheResultOfAnEmptiedCheck() throws Exception {
        // A rule with no name and no check_names, whose owner pattern matches all three rows, so
        // both checks are emptied.
        String rules = "\"rules\":[{\"match\":{\"owner\":\"SYS|SALES\"}}]";

        ReportData keepPass = report();
        new ReportObjectFilter(fromJson("{" + rules + "}")).applyFilters(keepPass);
        // With no settings both emptied checks pass, so the report passes.
        assertEquals(CheckResult.PASS, keepPass.getResult());

        ReportData keepOriginal = report();
        new ReportObjectFilter(fromJson("{\"settings\":{\"empty_check_behavior\":\"keep_original\"}," + rules + "}"))
                .applyFilters(keepOriginal);
        // keep_original leaves an emptied check at its earlier WARNING, and the report follows it.
        assertEquals(CheckResult.WARNING, keepOriginal.getCheckList().get(0).getResult());
        assertEquals(CheckResult.WARNING, keepOriginal.getResult());
    }

    @Test
    void unreadableFilterFileIsReportedAsError2013() throws IOException {
        Path broken = dir.resolve("broken.json");
        Files.writeString(broken, "{\"rules\":[");

        // Both a truncated JSON file and a missing file give ERROR2013.
        assertEquals("ERROR2013", assertThrows(PremigrationException.class,
                () -> ReportFilterConfigParser.fromJsonFile(broken.toString())).getErrorName());
        assertEquals("ERROR2013", assertThrows(PremigrationException.class,
                () -> ReportFilterConfigParser.fromJsonFile(dir.resolve("none.json").toString())).getErrorName());
    }
}
