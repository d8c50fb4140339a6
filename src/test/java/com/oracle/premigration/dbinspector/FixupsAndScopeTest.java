/*
 * Runs the analysis in-process through PremigrationApp.runFromCLI and reads the JSON report. The
 * database is built once per class and given extra dictionary rows. analyse adds fixed connection
 * and JSON report options to the extras and parses the report. check picks one checkList entry by
 * name, and strings reads a sorted string array. The tests share the database but write to
 * separate output directories.
 */
package com.oracle.premigration.dbinspector;

import com.oracle.premigration.PremigrationApp;
import com.oracle.premigration.StandinDatabase;
import com.oracle.premigration.helpers.Utilities;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * --genfixups/--zip and --schemas on the small stand-in source, with a Java source, a view and a grant on a
 * SYS directory for APP, and a second application schema OTHER; APP and OTHER own a database link each.
 */
class FixupsAndScopeTest {

    @TempDir
    static Path dir;
    static String connectString;

    @BeforeAll
    static void createDatabase() throws Exception {
        connectString = StandinDatabase.create(dir, "TINY", StandinDatabase.USER, StandinDatabase.PASSWORD,
                "src/test/resources/standin/small_source.sql");
        try (Connection c = DriverManager.getConnection(connectString, StandinDatabase.USER, StandinDatabase.PASSWORD);
             Statement st = c.createStatement()) {
            // OTHER is a second user with ORACLE_MAINTAINED N, so --schemas ALL has two
            // application schemas to report.
            st.execute("INSERT INTO SYS.DBA_USERS(USERNAME, USER_ID, DEFAULT_TABLESPACE, ORACLE_MAINTAINED) VALUES ('OTHER', 101, 'USERS', 'N')");
            // APP gets a JAVA SOURCE, which the test expects to make has_java_source BLOCKER, and
            // a view, which leads to the CREATE VIEW grant.
            st.execute("INSERT INTO SYS.DBA_OBJECTS VALUES ('APP', 'Hello', NULL, 1003, 'JAVA SOURCE', 'VALID', 'N'), "
                    + "('APP', 'ITEMS_V', NULL, 1004, 'VIEW', 'VALID', 'N')");
            // A READ grant on the SYS directory APP_FILES, expected back as a GRANT statement in
            // create_object_grants.sql.
            st.execute("INSERT INTO SYS.DBA_TAB_PRIVS VALUES ('APP', 'SYS', 'APP_FILES', 'SYS', 'READ')");
            // One link per schema, so the rows of has_db_links show whether --schemas narrows what
            // is analysed.
            st.execute("INSERT INTO SYS.DBA_DB_LINKS VALUES ('APP', 'L_APP', 'U', 'h1'), ('OTHER', 'L_OTHER', 'U', 'h2')");
        }
    }

    private static JsonObject analyse(Path outdir, String... more) throws Exception {
        List<String> args = new java.util.ArrayList<>(List.of("--connectstring", connectString, "--username",
                StandinDatabase.USER, "--targetcloud", "ATPS", "--outdir", outdir.toString(), "--reportformat", "json"));
        args.addAll(List.of(more));
        // Called before every runFromCLI, since the arguments carry no password.
        StandinDatabase.passwordOnStdin();
        new PremigrationApp().runFromCLI(args.toArray(new String[0]));
        // The report file name is fixed, so each run needs its own outdir to keep its report
        // apart.
        try (JsonReader r = Json.createReader(Files.newBufferedReader(outdir.resolve("premigration_advisor_report.json")))) {
            return r.readObject();
        }
    }

    private static JsonObject check(JsonObject report, String name) {
        // orElseThrow fails the test with NoSuchElementException when no entry has the name.
        return report.getJsonArray("checkList").stream().map(JsonValue::asJsonObject)
                .filter(c -> name.equals(c.getString("name"))).findFirst().orElseThrow();
    }

    @Test
    void failingFixableChecksGetStaticAndDynamicFixupFilesInTheReportAndZip() throws Exception {
        Path out = dir.resolve("fixups");
        JsonObject report = analyse(out, "--genfixups", "--zip");

        JsonObject javaSource = check(report, "has_java_source");
        assertEquals("BLOCKER", javaSource.getString("result"));
        // relativeFilePath is relative to the output directory, which is how the file is read back
        // below.
        assertEquals("target/enable_javavm.sql", javaSource.getJsonArray("fixups").getJsonObject(0).getString("relativeFilePath"));
        String javavm = Files.readString(out.resolve("target/enable_javavm.sql"), StandardCharsets.UTF_8);
        // The generated file must contain the static fixup text that Utilities returns for
        // HAS_JAVA_SOURCE.
        assertTrue(javavm.contains(Utilities.getStaticFixupText("HAS_JAVA_SOURCE")), javavm);
        String grants = Files.readString(out.resolve("target/create_object_grants.sql"), StandardCharsets.UTF_8);
        assertTrue(grants.contains("GRANT READ ON SYS.APP_FILES TO APP;"), grants);
        // APP owns a view without CREATE VIEW: only that privilege is granted for the import and revoked after it.
        String grant = Files.readString(out.resolve("target/grant_create_privileges.sql"), StandardCharsets.UTF_8);
        String revoke = Files.readString(out.resolve("target/revoke_create_privileges.sql"), StandardCharsets.UTF_8);
        assertTrue(grant.contains("GRANT CREATE VIEW TO APP;") && !grant.contains("ALL PRIVILEGES"), grant);
        assertTrue(revoke.contains("REVOKE CREATE VIEW FROM APP;") && !revoke.contains("ALL PRIVILEGES"), revoke);
        // --zip stores the fixup files under the same relative paths as on disk.
        try (ZipFile zip = new ZipFile(out.resolve("premigration_advisor.zip").toFile())) {
            assertNotNull(zip.getEntry("target/enable_javavm.sql"));
            assertNotNull(zip.getEntry("target/create_object_grants.sql"));
        }
    }

    @Test
    void schemaListNarrowsTheAnalysedObjectsAndAllLeavesOutMaintainedSchemas() throws Exception {
        // --schemas APP limits both the analysed schema list and the link rows to APP, so L_OTHER
        // is absent.
        JsonObject app = analyse(dir.resolve("app"), "--schemas", "APP");
        assertEquals(List.of("APP"), strings(app, "srcSchemasAnalyzed"));
        List<String> links = check(app, "has_db_links").getJsonArray("relevantObjectsData").stream()
                .map(o -> o.asJsonObject().getString("DB_LINK")).collect(Collectors.toList());
        assertEquals(List.of("L_APP"), links);

        // With ALL the expected list is exactly APP and OTHER, so any maintained user in the
        // database must be left out.
        assertEquals(List.of("APP", "OTHER"), strings(analyse(dir.resolve("all"), "--schemas", "ALL"), "srcSchemasAnalyzed"));
    }

    private static List<String> strings(JsonObject report, String key) {
        // Sorted so comparisons with List.of do not depend on the order the report writes.
        return report.getJsonArray(key).getValuesAs(JsonString.class).stream().map(JsonString::getString).sorted()
                .collect(Collectors.toList());
    }
}
