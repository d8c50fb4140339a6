package com.oracle.premigration;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;

/**
 * Test helper: creates a stand-in database (H2, as stubs/standin describes) in a folder, from the
 * stand-in dictionary and data scripts on the test class path. The user is SYSTEM/manager.
 */
public final class StandinDatabase {

  public static final String USER = "system";
  public static final String PASSWORD = "manager";

  private StandinDatabase() {
  }

  /** Creates dir/name.mv.db and runs /standin/dictionary.sql, then each of the given scripts. */
  public static void create(Path dir, String name, String... scripts) throws Exception {
    String url = "jdbc:h2:" + dir.resolve(name).toAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
    try (Connection conn = DriverManager.getConnection(url, USER, PASSWORD)) {
      run(conn, "/standin/dictionary.sql");
      for (String script : scripts) {
        run(conn, script);
      }
    }
  }

  private static void run(Connection conn, String resource) throws Exception {
    try (Reader reader = new InputStreamReader(StandinDatabase.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
      RunScript.execute(conn, reader);
    }
  }
}
