package com.oracle.premigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.cli.CommandParser;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.AnalysisPropHelper;
import com.oracle.premigration.helpers.Utilities;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * --gettargetprops on a small autonomous target, a source analysis with an analysis properties
 * file, and the AnalysisPropHelper rules that decide the target cloud and the skipped checks.
 */
class TargetPropertiesTest {

  @TempDir
  static Path dir;

  @BeforeAll
  static void createDatabases() throws Exception {
    // TGT uses admin/pw and SRC uses system/manager. Each run call must pass the matching password
    // for its connect string.
    StandinDatabase.create(dir, "TGT", "admin", "pw", "src/test/resources/standin/small_target.sql");
    StandinDatabase.create(dir, "SRC", "system", "manager", "src/test/resources/standin/target_source.sql");
  }

  /**
   * Feeds the password on stdin, since the prompt reads System.in when there is no console, and
   * discards all output. Only the exit code is returned, and the old streams are restored in
   * finally.
   */
  private static int run(String password, String... args) {
    InputStream oldIn = System.in;
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    try {
      System.setIn(new ByteArrayInputStream((password + "\n").getBytes(StandardCharsets.UTF_8)));
      System.setOut(new PrintStream(OutputStream.nullOutputStream()));
      System.setErr(new PrintStream(OutputStream.nullOutputStream()));
      return new PremigrationApp().runFromCLI(args);
    } finally {
      System.setIn(oldIn);
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
  }

  @Test
  void getTargetPropsWritesTheTargetsProperties() throws Exception {
    Path out = dir.resolve("target");
    assertEquals(0, run("pw", "--gettargetprops", "--connectstring", "jdbc:oracle:thin:@//h:1522/TGT",
        "--username", "admin", "--outdir", out.toString()));
    Properties p = new Properties();
    // --gettargetprops writes its result as premigration_advisor_analysis.properties in the output
    // folder.
    try (Reader r = Files.newBufferedReader(out.resolve("premigration_advisor_analysis.properties"))) {
      p.load(r);
    }
    assertEquals("OLTP", p.getProperty("TargetInstanceProp.PDB_LOCKDOWN"));
    assertEquals("OLTP", p.getProperty("TargetInstanceProp.CLOUD_SERVICE"));
    assertEquals("19.24.0.1.0", p.getProperty("TargetInstanceProp.DB_VERSION"));
    // ADMIN's own roles, then only roles granted on WITH ADMIN OPTION below them.
    assertEquals("CONSOLE_ADMIN,DWROLE,OML_DEVELOPER", p.getProperty("TargetInstanceProp.ROLEPRIVILEGE"));
    // Privileges held with admin option by ADMIN or any role under it.
    assertEquals("CREATE MINING MODEL,CREATE SESSION,CREATE USER", p.getProperty("TargetInstanceProp.SYSPRIVILEGE"));
    assertEquals("DATA,SAMPLESCHEMA", p.getProperty("TargetInstanceProp.TABLESPACES"));
    assertEquals("16384", p.getProperty("TargetInstanceProp.TABLESPACE_BLOCK_SIZE.SAMPLESCHEMA"));
    // The target's properties file also carries a source-side setting, the schemas to exclude when
    // analysing against this target.
    assertEquals("SYS,AUDSYS", p.getProperty("SourceAnalysisProp.ADDITIONAL_EXCLUDED_SCHEMAS"));
  }

  @Test
  void sourceAnalysisTakesTargetCloudSkippedChecksAndExcludedSchemasFromTheProperties() throws Exception {
    Path props = dir.resolve("atps.properties");
    Files.writeString(props, String.join("\n", "TargetInstanceProp.PDB_LOCKDOWN=OLTP",
        "TargetInstanceProp.CLOUD_SERVICE=OLTP", "SourceAnalysisProp.SKIP_CHECKS=has_sys_privileges",
        "SourceAnalysisProp.ADDITIONAL_EXCLUDED_SCHEMAS=SYS, APP2"));
    Path out = dir.resolve("source");
    // The exit code is ignored; the test checks only the JSON report the run writes.
    run("manager", "--connectstring", "jdbc:oracle:thin:@//h:1521/SRC", "--username", "system",
        "--analysisprops", props.toString(), "--outdir", out.toString());
    JsonObject report;
    try (JsonReader r = Json.createReader(Files.newBufferedReader(out.resolve("premigration_advisor_report.json")))) {
      report = r.readObject();
    }
    // OLTP lockdown with OLTP cloud service maps to ATPS without any --targetcloud option.
    assertEquals("ATPS", report.getString("targetCloudType"));
    assertEquals("[\"APP\"]", report.getJsonArray("srcSchemasAnalyzed").toString());
    JsonObject skipped = report.getJsonArray("checkList").getValuesAs(JsonObject.class).stream()
        .filter(c -> c.getString("name").equals("has_sys_privileges")).findFirst().orElseThrow();
    // A check named in SKIP_CHECKS still appears in the check list, as INFORMATIONAL with the skip
    // message.
    assertEquals("INFORMATIONAL", skipped.getString("result"));
    assertEquals(Language.getInstance().txt("CHECK_SKIPPED_BECAUSE_SKIP_PROPERTY", "has_sys_privileges"),
        skipped.getString("errorMessage"));
  }

  /** Applies props to a fresh context of a source analysis of them with the given options; returns the notes. */
  private static List<String> apply(Properties props, ExecutionContext[] ctx, String... options) throws Exception {
    // The properties are written to a file because --analysisprops must name a readable file for
    // argument validation. The same Properties object is also passed directly to
    // processAnalysisProperties below.
    Path file = dir.resolve("rules.properties");
    try (OutputStream os = Files.newOutputStream(file)) {
      props.store(os, null);
    }
    List<String> args = new ArrayList<>(List.of("--connectstring", "jdbc:oracle:thin:@//h:1521/SRC", "--username",
        "system", "--outdir", dir.resolve("rules").toString(), "--analysisprops", file.toString()));
    args.addAll(List.of(options));
    InputStream oldIn = System.in;
    CommandLineArgs cla;
    try {
      // Stdin holds the password only while the arguments are parsed, and is restored right after.
      System.setIn(new ByteArrayInputStream("manager\n".getBytes(StandardCharsets.UTF_8)));
      cla = CommandLineArgs.applyDefaultValuesCommandLine(new CommandParser().parse(args.toArray(new String[0])));
    } finally {
      System.setIn(oldIn);
    }
    EnvironmentContext env = new EnvironmentContext(CommandInvocationMode.RUN_FROM_CLI,
        new PrintStream(OutputStream.nullOutputStream()), new PrintWriter(OutputStream.nullOutputStream()), null, true);
    cla.validate(env);
    // The context is returned through ctx[0], since the method's return value is the list of
    // analysis notes.
    ctx[0] = new ExecutionContext(cla, new OutputFilenamesContainer(null, cla.getOutdir()), env);
    List<String> notes = new ArrayList<>();
    // processAnalysisProperties appends notes to the list and updates the parsed arguments and
    // skip sets held by the context.
    AnalysisPropHelper.processAnalysisProperties(props, "1.0.0", notes, ctx[0]);
    return notes;
  }

  private static Properties props(String lockdown, String cloudService) {
    Properties p = new Properties();
    p.setProperty("TargetInstanceProp.PDB_LOCKDOWN", lockdown);
    p.setProperty("TargetInstanceProp.CLOUD_SERVICE", cloudService);
    return p;
  }

  @Test
  void propertiesDecideTargetCloudAndSkippedChecks() throws Exception {
    // One-element holder that apply fills with each new context, so the results of every call can
    // be read afterwards.
    ExecutionContext[] ctx = new ExecutionContext[1];
    String mismatch = Utilities.getAnalysisNoteText("ERROR2007");

    // Without --targetcloud the lockdown profile and cloud service name it: ADW on PAAS is ADWD.
    assertEquals(List.of(), apply(props("ADW", "PAAS"), ctx));
    assertEquals(TargetCloud.ADWD, ctx[0].getParsedArgs().getTargetCloud());
    // A pair that names no cloud leaves it unset.
    apply(props("OLTP", "PAAS"), ctx);
    assertNull(ctx[0].getParsedArgs().getTargetCloud());
    // A given target cloud stays; properties of another cloud add a note.
    assertEquals(List.of(mismatch), apply(props("ADW", "PAAS"), ctx, "--targetcloud", "atps"));
    assertEquals(TargetCloud.ATPS, ctx[0].getParsedArgs().getTargetCloud());
    // xtts always analyses for the default target, also when the cloud was to come from the file.
    assertEquals(List.of(mismatch), apply(props("ADW", "PAAS"), ctx, "--migrationmethod", "xtts"));
    assertEquals(TargetCloud.DEFAULT, ctx[0].getParsedArgs().getTargetCloud());

    Properties skip = new Properties();
    // Entries are trimmed and empty ones dropped, so " has_db_links, ,has_directories," gives
    // exactly two check names.
    skip.setProperty("SourceAnalysisProp.SKIP_CHECKS", " has_db_links, ,has_directories,");
    skip.setProperty("MigrationMethodProp.GOLDENGATE.SCHEMA_PLUS_MODE", "yes");
    // Without a GoldenGate migration method, SCHEMA_PLUS_MODE=yes adds nothing to the schema-plus
    // skip set.
    apply(skip, ctx, "--targetcloud", "atps");
    assertEquals(Set.of("has_db_links", "has_directories"), ctx[0].getSkipChecks());
    // Schema-plus mode skips the GoldenGate checks only when GoldenGate is a method.
    assertTrue(ctx[0].getSkipChecksBySchemaPlus().isEmpty());
    apply(skip, ctx, "--targetcloud", "atps", "--migrationmethod", "goldengate");
    assertTrue(ctx[0].getSkipChecksBySchemaPlus().contains("gg_not_unique_bad_col_yes"), ctx[0].getSkipChecksBySchemaPlus().toString());
    // With GoldenGate given, schema-plus mode skips six checks, gg_not_unique_bad_col_yes among
    // them.
    assertEquals(6, ctx[0].getSkipChecksBySchemaPlus().size());
  }
}
