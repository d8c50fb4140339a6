/*
 * Runs the single-database analysis in-process with both text and JSON reports and inspects the
 * results. createDatabase builds one database for the class from small_source.sql. analyse puts
 * the fixed connection, target and report arguments before any extras, queues the password and
 * returns runFromCLI's exit code. check finds a named entry in the JSON checkList. The tests share
 * that database, so rows one test inserts stay for any test run after it; each test writes to its
 * own output directory.
 */
package com.oracle.premigration.dbinspector;

import com.oracle.premigration.PremigrationApp;
import com.oracle.premigration.StandinDatabase;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The single-database analysis run from the command line against a small stand-in database whose
 * only finding is one directory object (has_directories, WARNING).
 */
class SourceAnalysisTest {

    @TempDir
    static Path dir;
    static String connectString;

    @BeforeAll
    static void createDatabase() throws Exception {
        connectString = StandinDatabase.create(dir, "TINY", StandinDatabase.USER, StandinDatabase.PASSWORD,
                "src/test/resources/standin/small_source.sql");
    }

    private static int analyse(Path outdir, String... more) {
        // --reportformat gets two values, text and json, so both report files are written to
        // outdir.
        String[] args = {"--connectstring", connectString, "--username", StandinDatabase.USER, "--targetcloud", "ATPS",
            "--outdir", outdir.toString(), "--reportformat", "text", "json"};
        // The extras go after the fixed arguments, as added options on a command line would.
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        StandinDatabase.passwordOnStdin();
        return new PremigrationApp().runFromCLI(all);
    }

    private static JsonObject check(Path outdir, String name) throws Exception {
        try (JsonReader r = Json.createReader(Files.newBufferedReader(outdir.resolve("premigration_advisor_report.json")))) {
            for (JsonValue c : r.readObject().getJsonArray("checkList")) {
                if (name.equals(c.asJsonObject().getString("name"))) {
                    return c.asJsonObject();
                }
            }
        }
        // Reached only when no entry has the name, so a missing check fails with its name instead
        // of a null.
        throw new AssertionError(name + " not in the report");
    }

    @Test
    void analysisWritesReportsAndExitsWithTheWorstResult() throws Exception {
        Path out = dir.resolve("out");
        // 2 is the exit code for WARNING, the worst result when has_directories is the only
        // finding.
        assertEquals(2, analyse(out));

        String text = Files.readString(out.resolve("premigration_advisor_report.txt"), StandardCharsets.UTF_8);
        // (?s) lets .* span lines and \R matches any line break, so each pattern finds one report
        // line anywhere in the text, whatever the line ending; " +" allows for the column padding.
        assertTrue(text.matches("(?s).*Analysis Result +Warning\\R.*"), text);
        assertTrue(text.matches("(?s).*Check Name: +has_directories\\R +Check Result: +Warning\\R.*"), text);
        // The directory row is expected as owner, directory name and path in padded columns.
        assertTrue(text.matches("(?s).*SYS +APP_FILES +/u01/app/files\\R.*"), text);
        assertTrue(text.contains("There were 0 Fatal checks."), text);
        assertEquals("WARNING", check(out, "has_directories").getString("result"));
        assertEquals("PASS", check(out, "has_db_links").getString("result"));
    }

    @Test
    void goldenGateRunReportsTablesThatGoldenGateCannotReplicate() throws Exception {
        try (Connection c = DriverManager.getConnection(connectString, StandinDatabase.USER, StandinDatabase.PASSWORD);
             Statement st = c.createStatement()) {
            // ITEMS gets matching object, table and replication-view rows, tied together by object
            // number 1001, so the check has a table of APP to report.
            st.execute("INSERT INTO SYS.OBJ$ VALUES (1001, 100, 'ITEMS')");
            st.execute("INSERT INTO SYS.TAB$ VALUES (1001, 0)");
            st.execute("INSERT INTO SYS.\"_DBA_OGG_ALL_TABLES\" VALUES ('APP', 'ITEMS', 3)");
        }
        Path out = dir.resolve("gg");
        // The exit code is ignored here; only the check's rows are asserted.
        analyse(out, "--migrationmethod", "GOLDENGATE");

        JsonObject unsupported = check(out, "gg_objects_not_supported");
        // The whole check object is the failure message, to show what was reported instead.
        assertEquals("NONE", unsupported.getJsonArray("relevantObjectsData").getJsonObject(0).getString("SUPPORT_MODE"),
                unsupported.toString());
    }

    @Test
    void checkNamedInSkipChecksIsReportedInformationalWithoutRunning() throws Exception {
        Path props = dir.resolve("skip.properties");
        // Two check names, the second after a comma and a space; only has_directories is asserted
        // below.
        Files.writeString(props, "SourceAnalysisProp.SKIP_CHECKS=has_directories, has_db_links\n");
        Path out = dir.resolve("skip");
        // The expected 1 is below the 2 of the plain run because the WARNING finding is now
        // skipped.
        assertEquals(1, analyse(out, "--analysisprops", props.toString()));

        JsonObject skipped = check(out, "has_directories");
        assertEquals("INFORMATIONAL", skipped.getString("result"));
        assertTrue(skipped.getJsonArray("relevantObjectsData").isEmpty());
        // The skip reason names the skipped check.
        assertTrue(skipped.getString("errorMessage").contains("has_directories"), skipped.toString());
    }
}
