package com.oracle.premigration.helpers;

import com.oracle.premigration.StandinDatabase;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The owner clause that the checks build from --schemas and --excludeschemas
 * (SqlUtils.createWhereClauseForColumn), with more names than Oracle takes in one IN list.
 */
class OwnerClauseTest {

    @TempDir
    static Path dir;
    static String connectString;
    static final List<String> names = new ArrayList<>();

    @BeforeAll
    static void createDatabase() throws Exception {
        connectString = StandinDatabase.create(dir, "TINY", "/standin/small_source.sql");
        sql("INSERT INTO SYS.DBA_USERS(USERNAME, ORACLE_MAINTAINED) SELECT 'U' || X, 'N' FROM SYSTEM_RANGE(1, 1001)");
        for (int i = 1; i <= 1001; i++) {
            names.add("U" + i);
        }
    }

    private static long sql(String statement) throws Exception {
        try (Connection c = DriverManager.getConnection(connectString, StandinDatabase.USER, StandinDatabase.PASSWORD);
             Statement st = c.createStatement()) {
            if (!st.execute(statement)) {
                return st.getUpdateCount();
            }
            try (ResultSet rs = st.getResultSet()) {
                rs.next();
                return rs.getLong(1);
            }
        }
    }

    private static long usersPassing(String option) throws Exception {
        List<String> options = new ArrayList<>(List.of("--targetcloud", "ATPS", option));
        options.addAll(names);
        ExecutionContext exeCtx = StandinDatabase.context(connectString, dir, options.toArray(new String[0]));
        return sql("SELECT COUNT(*) FROM SYS.DBA_USERS " + SqlUtils.createWhereClauseForColumn(exeCtx, "USERNAME"));
    }

    @Test
    void schemasKeepEveryNamedOwner() throws Exception {
        assertEquals(1001, usersPassing("--schemas"));
    }

    @Test
    void everyExcludedSchemaIsLeftOut() throws Exception {
        // The given list replaces the default exclusions: SYS, SYSTEM and APP remain.
        assertEquals(3, usersPassing("--excludeschemas"));
    }
}
