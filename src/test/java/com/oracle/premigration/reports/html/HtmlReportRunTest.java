/*
 * Runs one analysis of the small test database into an output directory that already holds an
 * extra script, with HTML, offline HTML and a zip requested. The tests then inspect the files that
 * run left behind. They check that the HTML page embeds the check list as JSON and has no template
 * tags left, that the offline page points only at files in its dependency folder, and that the zip
 * holds exactly the reports, the log and that folder.
 */
package com.oracle.premigration.reports.html;

import com.oracle.premigration.PremigrationApp;
import com.oracle.premigration.StandinDatabase;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jakarta.json.Json;
import jakarta.json.JsonValue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One analysis of the small stand-in database with --reportformat html html_offline --zip: the
 * HTML page, the offline page with its dependency folder, and the zip of the run.
 */
class HtmlReportRunTest {

    /**
     * Static because the single BeforeAll run writes here and all three tests read its output.
     */
    @TempDir
    static Path dir;
    /**
     * Set once by the BeforeAll method and read by every test.
     */
    static Path out;

    @BeforeAll
    static void analyse() throws Exception {
        String connectString = StandinDatabase.create(dir, "TINY", StandinDatabase.USER, StandinDatabase.PASSWORD,
                "src/test/resources/standin/small_source.sql");
        out = dir.resolve("out");
        // a stray script in the output directory belongs to no report; the output directory is
        // given with a trailing separator
        Files.createDirectories(out);
        Files.writeString(out.resolve("stray.js"), "//");
        StandinDatabase.passwordOnStdin();
        // The run must end with exit code 2. The output directory is given with a separator
        // appended, and the page and the zip are still written directly under out.
        assertEquals(2, new PremigrationApp().runFromCLI(new String[] {"--connectstring", connectString,
            "--username", StandinDatabase.USER, "--targetcloud", "ATPS", "--outdir", out + File.separator,
            "--reportformat", "html", "html_offline", "--zip"}));
    }

    @Test
    void htmlPageEmbedsTheChecksAndTheirResults() throws Exception {
        String page = Files.readString(out.resolve("premigration_advisor_report.html"), StandardCharsets.UTF_8);
        // Any leftover "{{" would mean a template placeholder was not filled in.
        assertFalse(page.contains("{{"), "template tag left in the page");
        // Without DOTALL, .* stops at a line break, so the embedded data must be on one line
        // ending in "};".
        Matcher m = Pattern.compile("var data = (\\{.*\\});").matcher(page);
        assertTrue(m.find(), "no report data in the page");
        // Stays null if no check is named has_directories, which then fails the WARNING assertion.
        String result = null;
        for (JsonValue c : Json.createReader(new StringReader(m.group(1))).readObject().getJsonArray("checkList")) {
            if ("has_directories".equals(c.asJsonObject().getString("name"))) {
                result = c.asJsonObject().getString("result");
            }
        }
        assertEquals("WARNING", result);
    }

    @Test
    void offlinePageLoadsItsDependenciesFromTheFolderBesideIt() throws Exception {
        String page = Files.readString(out.resolve("premigration_advisor_report.offline.html"), StandardCharsets.UTF_8);
        for (String dependency : new String[] {"require.min.js", "oj-redwood-min.css"}) {
            // Each dependency must be referenced by its relative path in quotes and exist,
            // non-empty, in the folder beside the page.
            assertTrue(page.contains("\"offline_html_dependencies/" + dependency + "\""), dependency);
            assertTrue(Files.size(out.resolve("offline_html_dependencies").resolve(dependency)) > 0, dependency);
        }
        // No src or href attribute may start with http.
        assertFalse(page.contains("src=\"http") || page.contains("href=\"http"), "the offline page loads from the network");
    }

    @Test
    void zipHoldsTheReportsTheLogAndTheOfflineDependencies() throws Exception {
        // A TreeSet compares the entries regardless of the order they are stored in the zip.
        Set<String> entries = new TreeSet<>();
        try (ZipFile zip = new ZipFile(out.resolve("premigration_advisor.zip").toFile())) {
            zip.stream().map(ZipEntry::getName).forEach(entries::add);
        }
        // The set must match exactly, so stray.js and any other file in the output directory must
        // not be in the zip. The folder itself appears as its own entry, with a trailing slash.
        assertEquals(new TreeSet<>(Set.of("premigration_advisor.log", "premigration_advisor_report.html",
            "premigration_advisor_report.offline.html", "offline_html_dependencies/",
            "offline_html_dependencies/require.min.js", "offline_html_dependencies/oj-redwood-min.css")), entries);
    }
}
