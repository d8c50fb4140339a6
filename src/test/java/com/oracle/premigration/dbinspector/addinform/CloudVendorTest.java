/*
 * Builds two test databases with StandinDatabase, one from the small source script plus an RDS
 * script and one from the small source script alone. Each test parses a command line into an
 * ExecutionContext the way the CLI does, then asks InfoCollector.detectCloudVendor for the vendor.
 * The RDS database must name Amazon RDS, and the plain one must give null.
 */
package com.oracle.premigration.dbinspector.addinform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.oracle.premigration.StandinDatabase;
import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.cli.CommandParser;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cloud vendor detection (VendorsList through InfoCollector) on small stand-in sources. */
class CloudVendorTest {

  @TempDir
  static Path dir;

  /**
   * Runs once for the class because the temp dir is static, so both databases sit in the same
   * directory and both tests share them.
   */
  @BeforeAll
  static void createDatabases() throws Exception {
    StandinDatabase.create(dir, "RDS", StandinDatabase.USER, StandinDatabase.PASSWORD,
        "src/test/resources/standin/small_source.sql", "src/test/resources/standin/aws_rds.sql");
    StandinDatabase.create(dir, "SRC", StandinDatabase.USER, StandinDatabase.PASSWORD,
        "src/test/resources/standin/small_source.sql");
  }

  /**
   * Builds the context from a real argument list, so defaults are applied exactly as for a CLI run
   * and the output directory is resolved under the shared temp dir.
   */
  private static ExecutionContext context(String database) throws Exception {
    String[] args = {"--connectstring", "jdbc:oracle:thin:@//h:1521/" + database, "--username", "system",
        "--targetcloud", "ATPS", "--outdir", dir.resolve("out").toString()};
    InputStream oldIn = System.in;
    CommandLineArgs cla;
    try {
      // One input line is fed to standard input while parsing and defaulting run. The finally
      // block restores the old stream so a failed parse cannot leave later tests reading this one.
      System.setIn(new ByteArrayInputStream("manager\n".getBytes(StandardCharsets.UTF_8)));
      cla = CommandLineArgs.applyDefaultValuesCommandLine(new CommandParser().parse(args));
    } finally {
      System.setIn(oldIn);
    }
    // Both output and error go to null streams, so nothing detection prints reaches the test log.
    EnvironmentContext env = new EnvironmentContext(CommandInvocationMode.RUN_FROM_CLI,
        new PrintStream(OutputStream.nullOutputStream()), new PrintWriter(OutputStream.nullOutputStream()), null, true);
    // The file-name container gets null as its first argument and the parsed output directory as
    // its second.
    return new ExecutionContext(cla, new OutputFilenamesContainer(null, cla.getOutdir()), env);
  }

  @Test
  void rdsAdministrationPackageNamesAmazonRds() throws Exception {
    CloudService vendor = InfoCollector.detectCloudVendor(context("RDS"));
    // Compares the vendor's toString, so a change to the display text breaks this test even when
    // detection is right.
    assertEquals("Amazon Web Services (Relational Database Service)", vendor.toString());
  }

  @Test
  void noSignalNamesNoVendor() throws Exception {
    assertNull(InfoCollector.detectCloudVendor(context("SRC")));
  }
}
