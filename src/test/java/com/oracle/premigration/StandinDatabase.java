package com.oracle.premigration;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.SQLException;

import org.h2.tools.RunScript;

/**
 * Test helper: creates a stand-in database (stubs/standin/dictionary.sql, then data scripts) in a
 * folder, and points the stand-in driver at that folder.
 */
public final class StandinDatabase {

  public static final String USER = "system";
  public static final String PASSWORD = "manager";

  private StandinDatabase() {
  }

  /** Creates database name in dir as user/password from the dictionary and the given scripts. */
  public static void create(Path dir, String name, String user, String password, String... scripts) throws SQLException {
    String url = "jdbc:h2:" + dir.resolve(name).toAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
    RunScript.execute(url, user, password, "stubs/standin/dictionary.sql", StandardCharsets.UTF_8, false);
    for (String script : scripts) {
      RunScript.execute(url, user, password, script, StandardCharsets.UTF_8, false);
    }
    System.setProperty("oracle.standin.dir", dir.toAbsolutePath().toString());
  }
}
