/*
 * Runs PremigrationApp.runFromCLI in process for the help, version, compare-version, update-check
 * and option-parsing paths, checking exit codes and captured output. Each test goes through run,
 * which swaps System.out and System.err for buffers and restores them afterwards. Expected texts
 * are built from Language message keys and from build_info.properties, which is read once before
 * any test. The update check is served by a local HttpServer.
 */
package com.oracle.premigration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.premigration.cli.CliOption;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.helpers.Utilities;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the command line modes that need no database through PremigrationApp.runFromCLI.
 */
class PremigrationAppCliTest {

  /**
   * Shared message catalogue, so assertions compare against the same translated texts the
   * application prints.
   */
  private static final Language lang = Language.getInstance();
  private static final Properties build = new Properties();

  /**
   * Exit code plus everything written to stdout and stderr during one runFromCLI call.
   */
  record Run(int code, String out, String err) {}

  /**
   * Loads the packaged build properties that the version and update tests compare against.
   */
  @BeforeAll
  static void readBuildInfo() throws Exception {
    try (InputStream is = PremigrationAppCliTest.class.getResourceAsStream("/build_info.properties")) {
      build.load(is);
    }
  }

  /**
   * Captures both streams as UTF-8 with autoflush. The finally block puts the old streams back
   * even when runFromCLI throws, so later tests and the runner print normally.
   */
  private static Run run(String... args) {
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
      System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
      int code = new PremigrationApp().runFromCLI(args);
      return new Run(code, out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
  }

  @Test
  void helpListsEveryModeWithItsOptions() {
    // Both an empty argument list and --help must print the same full help text.
    for (String[] args : new String[][] { {}, { "--help" } }) {
      Run r = run(args);
      assertEquals(0, r.code());
      String help = r.out();
      // Counts occurrences by splitting. Three usage lines split into four pieces, so pieces minus
      // one gives the count. The limit -1 keeps a trailing empty piece, so a usage line at the
      // very end is still counted.
      assertEquals(5, help.split("usage: " + Utilities.getPremigrationCommand(), -1).length - 1, help);
      for (String key : new String[] { "CLI_HELP_SOURCE_MODE_CLI_HEADER", "CLI_HELP_TARGET_MODE_CLI_HEADER", "CLI_HELP_HELP_MODE_CLI_HEADER",
          "CLI_HELP_UPDATE_MODE_CLI_HEADER", "CLI_HELP_CONFIGURATION_FILE_CLI_HEADER" }) {
        assertTrue(help.contains(lang.txt(key)), key);
      }
      for (CliOption option : new CliOption[] { CliOption.CONNECT_STRING, CliOption.REPORT_FORMAT, CliOption.UPDATE_CHECK,
          CliOption.VERSION, CliOption.LOADPASSWORD }) {
        assertTrue(help.contains(option.getDashedLongOpt()), option.name());
      }
      assertTrue(help.contains(CliOption.HELP.getDescription()), help);
      assertTrue(help.contains("-" + CliOption.GETTARGETPROPS.getOpt() + "," + CliOption.GETTARGETPROPS.getDashedLongOpt()));
      // Allowed values come from the option enums; hidden ones and the hidden option stay out.
      assertTrue(help.contains("html_offline") && help.contains("datapump_dblink") && help.contains("atps"), help);
      // html_offline and the other lowercase values come from option enums; oee_full and the
      // CPATKEY option must not appear.
      assertFalse(help.contains("oee_full") || help.contains(CliOption.CPATKEY.getDashedLongOpt()), help);
      // Any all-caps word with an underscore, such as APP_VERSION_MSG, means a message key was
      // printed untranslated.
      assertFalse(Pattern.compile("\\b[A-Z][A-Z0-9]*_[A-Z0-9_]+\\b").matcher(help).find(), "raw message key in help");
    }
  }

  @Test
  void versionPrintsVersionBuildDateAndHash() {
    String version = build.getProperty("build.version");
    String date = build.getProperty("build.date");
    String hash = build.getProperty("build.hash");
    // Guards the properties themselves first: a dotted numeric version, a yyyy/mm/dd date, and a
    // hash that is neither blank nor an unresolved ${...} placeholder.
    assertTrue(version.matches("\\d+(\\.\\d+)*"), version);
    assertTrue(date.matches("\\d{4}/\\d{2}/\\d{2}"), date);
    assertFalse(hash.isBlank() || hash.contains("${"), hash);

    Run r = run("--version");
    assertEquals(0, r.code());
    assertTrue(r.out().contains(lang.txt("APP_VERSION_MSG", version, build.getProperty("build.type"))), r.out());
    assertTrue(r.out().contains(lang.txt("APP_BUILD_DATE_MSG", date)), r.out());
    assertTrue(r.out().contains(lang.txt("APP_BUILD_HASH_MSG", hash)), r.out());

    // --simpleversion prints only the version, so the trimmed output must equal it exactly.
    Run simple = run("--simpleversion");
    assertEquals(0, simple.code());
    assertEquals(version, simple.out().trim());
  }

  @Test
  void compareVersionExitCodes() {
    String version = build.getProperty("build.version");
    // The exit code encodes the comparison: 0 for the same version, 2 for "0" and 1 for "9999";
    // text that is not a version exits with 255 and ERROR4000.
    assertEquals(0, run("--compareversion", version).code());
    assertEquals(2, run("--compareversion", "0").code());
    assertEquals(1, run("--compareversion", "9999").code());
    Run bad = run("--compareversion", "1.x");
    assertEquals(255, bad.code());
    assertTrue(bad.err().contains(lang.txt("ERROR4000.CAUSE")), bad.err());
  }

  @Test
  void updateCheckAgainstLocalServer() throws Exception {
    String version = build.getProperty("build.version");
    // One-element array so the handler lambda reads whatever body the test sets before each
    // request.
    String[] body = new String[1];
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8675), 0);
    server.createContext("/cpat.json", exchange -> {
      byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    // The property is set only while this test runs and is cleared in the outer finally.
    System.setProperty("cpat.lrg", "true");
    try {
      server.start();
      try {
        body[0] = "{\"latestVersion\":\"9999.0.0\",\"mosNoteURL\":\"http://localhost/note\"}";
        Run newer = run("--updatecheck");
        assertEquals(1, newer.code());
        assertTrue(newer.out().contains(lang.txt("APP_UPDATE_AVAILABLE", version, "9999.0.0")), newer.out());
        assertTrue(newer.out().contains(lang.txt("APP_GET_UPDATE_INFO_FROM", "http://localhost/note")), newer.out());

        // A latest version equal to the build version gives exit code 0 and the no-update message.
        body[0] = "{\"latestVersion\":\"" + version + "\",\"mosNoteURL\":\"http://localhost/note\"}";
        Run same = run("--updatecheck");
        assertEquals(0, same.code());
        assertTrue(same.out().contains(lang.txt("APP_NO_UPDATE_AVAILABLE", version)), same.out());
      } finally {
        server.stop(0);
      }
      // Runs after the server is stopped, so the check cannot be answered and must exit with 255
      // and APPV101.
      Run down = run("--updatecheck");
      assertEquals(255, down.code());
      assertTrue(down.err().contains(lang.txt("APPV101.CAUSE")), down.err());
    } finally {
      System.clearProperty("cpat.lrg");
    }
  }

  @Test
  void parseOrderPicksTheMode(@TempDir Path dir) throws Exception {
    String version = build.getProperty("build.version");
    String parseError = lang.txt("ERROR1003.CAUSE");

    // Help is parsed first, but only when it comes before the options of other modes.
    assertTrue(run("--help", "--connectstring", "x").out().contains("usage: "));
    Run late = run("--connectstring", "x", "--help");
    assertEquals(255, late.code());
    assertTrue(late.err().contains(parseError), late.err());
    // --help followed by an option of another mode is a parse error, even when that option is
    // --version.
    assertEquals(255, run("--help", "--version").code());

    // Update mode comes before the configuration file.
    assertEquals(version, run("--simpleversion", "--parfile", "missing.conf").out().trim());

    // The configuration file comes before target and source mode; its options are read from the file.
    Path parfile = Files.writeString(dir.resolve("advisor.conf"), "simpleversion=true\n");
    // The file supplies simpleversion=true, so the version is printed even though --gettargetprops
    // is on the command line.
    Run fromFile = run("--parfile", parfile.toString(), "--outdir", dir.toString(), "--gettargetprops");
    assertEquals(0, fromFile.code());
    assertTrue(fromFile.out().lines().anyMatch(version::equals), fromFile.out());

    // An option of another mode given with gettargetprops is reported as a target mode error.
    Run target = run("--gettargetprops", "--targetcloud", "atps");
    assertEquals(255, target.code());
    assertTrue(target.err().contains("targetcloud"), target.err());

    // Source mode: a missing option value, and targetcloud missing without analysisprops.
    for (String[] args : new String[][] { { "--targetcloud" }, { "--connectstring", "x", "--full" } }) {
      Run source = run(args);
      assertEquals(255, source.code());
      assertTrue(source.err().contains(parseError), source.err());
    }
  }
}
