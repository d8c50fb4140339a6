/*
 * Runs the whole program as a child JVM against a container database built by StandinDatabase,
 * then reads its JSON reports to check the per-PDB results. createCdb builds the databases and a
 * properties file once for the class. run builds the command line with fixed connection and report
 * options, feeds the password on the child's stdin and returns its exit code. json parses one
 * report file. Both tests share the static directory and each writes to its own subdirectory.
 */
package com.oracle.premigration.dbinspector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.oracle.premigration.PremigrationApp;
import com.oracle.premigration.StandinDatabase;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Analyses from the root of a stand-in CDB (CDBT: PDBA open, PDBB mounted). The program runs as
 * its own process, as from premigration.sh, so that the PDB analyses it starts find the stand-in.
 */
class CdbAnalysisTest {

  @TempDir
  static Path dir;

  @BeforeAll
  static void createCdb() throws Exception {
    // Only CDBT and PDBA get databases from SQL scripts, and PDBB gets none here; the summary test
    // expects PDBB under closedPDBs.
    StandinDatabase.create(dir, "CDBT", StandinDatabase.USER, StandinDatabase.PASSWORD, "src/test/resources/standin/cdb_root.sql");
    StandinDatabase.create(dir, "PDBA", StandinDatabase.USER, StandinDatabase.PASSWORD, "src/test/resources/standin/pdb.sql");
    // Checks whose Oracle functions the stand-in may not answer yet would abort the analysis.
    Files.writeString(dir.resolve("skip.properties"),
        "SourceAnalysisProp.SKIP_CHECKS=has_illegal_characters_in_comments,xdb_resource_view_has_entries_adb\n");
  }

  private static int run(Path outDir, String... args) throws IOException, InterruptedException {
    // The child uses the test's own JVM and classpath, so it runs the classes under test.
    // --schemas APPA and the skip properties apply to every run, and the extra args are appended
    // after the fixed ones.
    List<String> command = new ArrayList<>(Arrays.asList(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Doracle.standin.dir=" + dir,
        "-cp", System.getProperty("java.class.path"), PremigrationApp.class.getName(),
        "--connectstring", "jdbc:oracle:thin:@//localhost:1521/CDBT", "--username", StandinDatabase.USER,
        "--targetcloud", "ATPS", "--schemas", "APPA", "--analysisprops", dir.resolve("skip.properties").toString(),
        "--reportformat", "json", "--outdir", outDir.toString()));
    command.addAll(Arrays.asList(args));
    // stdout and stderr are merged into a file named after the output directory, for example
    // single.out. The child then cannot block on a full pipe, and its log stays in the shared
    // directory.
    Process process = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(dir.resolve(outDir.getFileName() + ".out").toFile()).start();
    // The password line is written and the stream closed before waiting, so a child reading stdin
    // gets one line and then end of input rather than an open stream.
    try (Writer stdin = process.outputWriter()) {
      stdin.write(StandinDatabase.PASSWORD + System.lineSeparator());
    }
    // The exit code is what the tests assert; both expect 3 for a run whose result is BLOCKER.
    return process.waitFor();
  }

  private static JsonObject json(Path file) throws IOException {
    try (JsonReader reader = Json.createReader(Files.newBufferedReader(file, StandardCharsets.UTF_8))) {
      return reader.readObject();
    }
  }

  @Test
  void singlePdbAnalysisReadsThePdb() throws Exception {
    // APPA and its Java source exist only in PDBA; the root would reject the schema (Fatal).
    assertEquals(3, run(dir.resolve("single"), "--pdbname", "pdba"));
    JsonObject report = json(dir.resolve("single/premigration_advisor_report.json"));
    assertEquals("PDBA", report.getString("srcContainerName"));
    assertEquals("BLOCKER", report.getString("result"));
  }

  @Test
  void summaryListsEachPdbWithItsResult() throws Exception {
    long start = System.currentTimeMillis();
    // Without --pdbname the analysis runs from the root over the PDBs, with --maxsubprocesses 2
    // passed on.
    assertEquals(3, run(dir.resolve("cdb"), "--maxsubprocesses", "2"));
    // The elapsed time is only printed, never asserted.
    System.out.println("Multi-PDB analysis took " + (System.currentTimeMillis() - start) + " ms");
    JsonObject summary = json(dir.resolve("cdb/premigration_advisor_summary_report.json"));
    assertEquals("[\"PDBB\"]", summary.getJsonArray("closedPDBs").toString());
    assertEquals(1, summary.getJsonArray("pdbAnalysisResults").size());
    JsonObject pdb = summary.getJsonArray("pdbAnalysisResults").getJsonObject(0);
    assertEquals("PDBA", pdb.getString("pdbName"));
    assertEquals("BLOCKER", pdb.getString("analysisResult"));
    // The summary's reportFiles JSON entry is resolved against the cdb output directory to open
    // the PDB's own report.
    JsonObject pdbReport = json(dir.resolve("cdb").resolve(pdb.getJsonObject("reportFiles").getString("JSON")));
    assertEquals("PDBA", pdbReport.getString("srcContainerName"));
  }
}
