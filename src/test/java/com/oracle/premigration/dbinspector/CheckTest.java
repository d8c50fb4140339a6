/*
 * Tests how a Check settles its result from the relevant-object rows it is given, without any
 * database. rows builds directory rows, and the tests set them on has_directories directly. The
 * result is fixed by the first setRelevantObjectsData, so emptying that list or setting an empty
 * one later does not turn it back to PASS. skipCheck sets the result and reason itself.
 */
package com.oracle.premigration.dbinspector;

import com.oracle.premigration.dbinspector.checks.has_directories;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Uses has_directories, which declares WARNING as its result when it finds relevant objects.
 */
class CheckTest {

    /**
     * Each row has OWNER SYS and DIRECTORY_NAME DIR0, DIR1 and so on; LinkedHashMap keeps the
     * column order.
     */
    private static List<Map<String, String>> rows(int count) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("OWNER", "SYS");
            row.put("DIRECTORY_NAME", "DIR" + i);
            rows.add(row);
        }
        return rows;
    }

    @Test
    void resultIsDeclarativeWithRelevantObjectsAndPassWithout() {
        Check found = new has_directories();
        found.setRelevantObjectsData(rows(2));
        assertEquals(CheckResult.WARNING, found.getResult());

        Check empty = new has_directories();
        empty.setRelevantObjectsData(new ArrayList<>());
        assertEquals(CheckResult.PASS, empty.getResult());
    }

    @Test
    void resultIsDecidedOnceAndSurvivesTrimmingAndFiltering() {
        Check check = new has_directories();
        List<Map<String, String>> data = rows(3);
        check.setRelevantObjectsData(data);

        // CheckRunner trims the same list in place (--maxrelevantobjects 0) ...
        data.clear();
        // Still WARNING after the same list is cleared, so the result is not recomputed from the
        // list it was given.
        assertEquals(CheckResult.WARNING, check.getResult());

        // ... and the post-execution filter hands over what it kept.
        check.setRelevantObjectsData(new ArrayList<>());
        assertEquals(CheckResult.WARNING, check.getResult());
    }

    @Test
    void skipCheckSetsSkipResultAndReason() {
        Check check = new has_directories();
        check.skipCheck("skipped by property", CheckResult.INFORMATIONAL);

        assertTrue(check.isSkipExecution());
        assertEquals(CheckResult.INFORMATIONAL, check.getResult());
        assertEquals("skipped by property", check.getErrorMessage());
        // A skipped check reports no relevant objects.
        assertTrue(check.getRelevantObjectsData().isEmpty());
    }
}
