/*
 * Runs full analyses with --gatherdetails against one database built from the example source
 * script, then reads back the JSON, text and HTML reports each run writes. The runs are cached by
 * their first detail word, so tests that share an option share one run and its output folder.
 * Small readers pull the report files apart: the HTML reader extracts the embedded JSON data line.
 * Checks on the summary, the schema summary and the OEE data are each made in all three formats
 * where the report shows them.
 */
package com.oracle.premigration.dbinspector.addinform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.premigration.PremigrationApp;
import com.oracle.premigration.StandinDatabase;
import com.oracle.premigration.commons.lang.Language;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * --gatherdetails on the example source database (stubs/standin/example_source.sql): one analysis
 * per option, with JSON, text and HTML reports.
 */
class GatherDetailsTest {

  /**
   * Static so that the BeforeAll database and every cached run live in one directory for the whole
   * class.
   */
  @TempDir
  static Path dir;

  /**
   * Maps a run's first detail word to its output folder. It is never cleared, so a second call
   * with the same first word returns the earlier folder without analysing again.
   */
  private static final Map<String, Path> runs = new HashMap<>();

  @BeforeAll
  static void createDatabase() throws Exception {
    StandinDatabase.create(dir, "ORCL", StandinDatabase.USER, StandinDatabase.PASSWORD, "stubs/standin/example_source.sql");
  }

  /** Analyses ORCL once per detail list (the first word names the output folder). */
  private static Path analysed(String... details) {
    // The key is only details[0]. For example, analysed("oee_full", "--cpatkey", "estate-key-1")
    // is stored under "oee_full" and writes to dir/oee_full, and a later call with "oee_full" and
    // other extra arguments would reuse that run unchanged.
    return runs.computeIfAbsent(details[0], name -> {
      Path out = dir.resolve(name);
      // --gatherdetails comes last so the detail words appended next become its values. Any extra
      // options such as --cpatkey follow those words.
      List<String> args = new ArrayList<>(List.of("--connectstring", "jdbc:oracle:thin:@//h:1521/ORCL", "--username",
          "system", "--targetcloud", "ATPS", "--reportformat", "json", "text", "html", "--outdir", out.toString(),
          "--gatherdetails"));
      args.addAll(List.of(details));
      InputStream oldIn = System.in;
      PrintStream oldOut = System.out;
      PrintStream oldErr = System.err;
      try {
        // Standard input gets one line, and output and error are discarded while the app runs. All
        // three are restored in finally, even when the exit-code assertion fails.
        System.setIn(new ByteArrayInputStream("manager\n".getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(OutputStream.nullOutputStream()));
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        // Every run must end with exit code 3. The run's name is the failure message, so a failure
        // shows which option broke.
        assertEquals(3, new PremigrationApp().runFromCLI(args.toArray(new String[0])), name);
      } finally {
        System.setIn(oldIn);
        System.setOut(oldOut);
        System.setErr(oldErr);
      }
      return out;
    });
  }

  /**
   * Parses exactly one JSON object and closes the reader. Text that is not an object makes
   * readObject throw.
   */
  private static JsonObject json(String text) {
    try (JsonReader r = Json.createReader(new StringReader(text))) {
      return r.readObject();
    }
  }

  private static JsonObject report(Path out) throws Exception {
    return json(Files.readString(out.resolve("premigration_advisor_report.json")));
  }

  private static String text(Path out) throws Exception {
    return Files.readString(out.resolve("premigration_advisor_report.txt"));
  }

  /** The data the HTML page renders (the line "var data = {...};" of the page). */
  private static JsonObject html(Path out) throws Exception {
    String page = Files.readString(out.resolve("premigration_advisor_report.html"));
    // Takes the text after the first "var data = " up to the end of that line, trims it and drops
    // the last character, the semicolon. For example, the line var data = {"a":1}; gives {"a":1}.
    int start = page.indexOf("var data = ") + "var data = ".length();
    String line = page.substring(start, page.indexOf('\n', start)).trim();
    return json(line.substring(0, line.length() - 1));
  }

  /**
   * Expected labels come from the same Language lookup the reports use, so the assertions follow
   * the report texts rather than fixed strings.
   */
  private static String txt(String key) {
    return Language.getInstance().txt(key);
  }

  /**
   * A section counts only when its sectionName equals the title exactly.
   */
  private static boolean hasSection(JsonObject html, String title) {
    return html.getJsonArray("sectionList").getValuesAs(JsonObject.class).stream()
        .anyMatch(s -> s.getString("sectionName").equals(title));
  }

  /**
   * A detail counts only when a single entry has both the translated label and the exact value, so
   * the same value under another label does not match.
   */
  private static boolean hasDetail(JsonObject html, String labelKey, String value) {
    return html.getJsonArray("sourceDatabaseDetailsData").getValuesAs(JsonObject.class).stream()
        .anyMatch(d -> d.getString("label").equals(txt(labelKey)) && d.getString("value").equals(value));
  }

  /**
   * Shared by the oee, oee_full and all runs, so each of them must produce the same OEE data in
   * JSON, text and HTML.
   */
  private static void assertOeeData(Path out) throws Exception {
    JsonObject report = report(out);
    assertEquals(4, report.getJsonObject("srcMemoryCPUInfo").getInt("cpuCount"));
    assertEquals("PRIMARY", report.getJsonObject("srcDbDataGuardDetails").getString("databaseRole"));
    assertEquals("NO", report.getJsonObject("srcDbSupplementalLoggingSettings").getString("supplementalLogDataMin"));
    assertEquals(5, report.getJsonObject("srcDatabaseTablespaceInfo").getJsonArray("dataFilesDetails").size());
    assertEquals("2024-11-02T06:14:09Z", report.getJsonArray("srcInstanceState").getJsonObject(0).getString("startupTime"));
    assertTrue(report.getJsonArray("srcDatabaseOptions").toString().contains("\"OPTION OFF\""));
    assertTrue(report.getJsonArray("srcNlsDatabaseParameters").toString().contains("\"AL32UTF8\""));
    assertTrue(report.getJsonArray("srcDatabaseParameters").toString().contains("\"undo_tablespace\""));
    String text = text(out);
    // (?s) lets .* cross line breaks, and " +" accepts any column padding between the instance
    // name and its start time.
    assertTrue(text.contains(txt("INSTANCE_INFO_HEADER")) && text.matches("(?s).*PRIMARY_INSTANCE +2024-11-02 06:14:09.*"), text);
    assertTrue(text.contains(txt("NLS_PARAMETER_INFO_HEADER")), text);
    JsonObject html = html(out);
    assertTrue(hasDetail(html, "SRC_DB_MEMORY_CPU_CPUCNT_LABEL", "4"));
    assertTrue(hasDetail(html, "SRC_DB_DATAGUARD_DBROLE_LABEL", "PRIMARY"));
    assertEquals(8, html.getJsonArray("sourceDatabaseOptionsData").size());
  }

  @Test
  void everyRunFillsTheSourceDatabaseSummary() throws Exception {
    // Uses the schema_objects run, yet checks data that this test expects in every run, whatever
    // the detail option.
    JsonObject report = report(analysed("schema_objects"));
    JsonObject summary = report.getJsonObject("sourceDatabaseSummary");
    assertEquals("ORDERS_ARCHIVE", summary.getJsonArray("hCCTables").getJsonObject(0).getString("tableName"));
    assertEquals("SET_SESSION_NLS", summary.getJsonArray("logonTriggers").getJsonObject(0).getString("triggerName"));
    assertEquals(3, summary.getJsonArray("highWaterMarkStatistics").size());
    assertEquals(2, report.getJsonObject("srcRedoData").getJsonArray("standByLogs").size());
    assertEquals("ARCHIVELOG", report.getJsonObject("srcRedoData").getString("logMode"));
    // The key is present with a JSON null because no cloud vendor is detected for this database.
    assertEquals(JsonValue.NULL, report.get("cloudService"));
    String text = text(analysed("schema_objects"));
    assertTrue(text.contains("SALES ORDERS_ARCHIVE QUERY HIGH"), text);
    assertTrue(text.contains("SYSTEM SET_SESSION_NLS AFTER EVENT"), text);
  }

  @Test
  void schemaObjectsAddsTheSchemaSummary() throws Exception {
    Path out = analysed("schema_objects");
    JsonObject report = report(out);
    JsonObject summary = report.getJsonObject("srcSchemaSummary");
    JsonObject invalid = summary.getJsonArray("invalidObjects").getJsonObject(0);
    assertEquals(List.of("HR", "PROCEDURE", 1), List.of(invalid.getString("owner"), invalid.getString("objectType"), invalid.getInt("total")));
    assertEquals("ORDERS", summary.getJsonArray("largest50Tables").getJsonObject(0).getString("tableName"));
    assertEquals("152.00 MB", summary.getJsonArray("largest50Tables").getJsonObject(0).getString("size"));
    assertEquals("YES", summary.getJsonArray("secureFiles").getJsonObject(0).getString("secureFile"));
    // schema_objects alone must not add the OEE memory and CPU block.
    assertFalse(report.containsKey("srcMemoryCPUInfo"));
    String text = text(out);
    // The row must stand on its own line, indented by two spaces, with columns separated by
    // spaces.
    assertTrue(text.contains(txt("INVALID_OBJECTS_SCHEMA_HEADER")) && text.matches("(?s).*\n  HR +PROCEDURE +1\n.*"), text);
    JsonObject html = html(out);
    assertTrue(hasSection(html, txt("REPORT_DATABASE_SCHEMA_SUMMARY_TITLE_LABEL_HTML")));
    assertEquals("SALES", html.getJsonObject("sourceSchemaSummary").getJsonArray("largest50Tables").getJsonObject(0).getString("owner"));
  }

  @Test
  void oeeAddsTheOeeDataAndAGeneratedKey() throws Exception {
    Path out = analysed("oee");
    assertOeeData(out);
    JsonObject report = report(out);
    // A generated key is 32 lowercase hexadecimal characters.
    assertTrue(report.getString("cpatKey").matches("[0-9a-f]{32}"));
    assertEquals("TRUE", report.getString("isCpatKeyAutoGenerated"));
    assertFalse(report.containsKey("srcSchemaSummary"));
    assertFalse(hasSection(html(out), txt("REPORT_DATABASE_SCHEMA_SUMMARY_TITLE_LABEL_HTML")));
  }

  @Test
  void oeeFullRunsTheMetricsScriptAndGoesOn() throws Exception {
    // A key given with --cpatkey is kept as given, and the report marks it as not generated.
    Path out = analysed("oee_full", "--cpatkey", "estate-key-1");
    assertOeeData(out);
    JsonObject report = report(out);
    assertEquals("estate-key-1", report.getString("cpatKey"));
    assertEquals("FALSE", report.getString("isCpatKeyAutoGenerated"));
    // The stand-in runs no PL/SQL: the metrics fail, no CSV is written, and every check after them still runs.
    assertFalse(Files.exists(out.resolve("mpack_metrics.csv")));
    // No check may end FATAL, so a failed metrics step must not stop or fail the checks after it.
    assertTrue(report.getJsonArray("checkList").getValuesAs(JsonObject.class).stream()
        .noneMatch(c -> c.getString("result").equals("FATAL")));
  }

  @Test
  void allAddsTheSchemaSummaryAndTheOeeData() throws Exception {
    Path out = analysed("all");
    assertOeeData(out);
    // With all, the schema summary has 11 fields.
    assertEquals(11, report(out).getJsonObject("srcSchemaSummary").size());
    assertTrue(text(out).contains(txt("SCHEMA_INFO_HEADER")));
  }
}
