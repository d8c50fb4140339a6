package com.oracle.premigration.dbinspector;

import com.oracle.premigration.StandinDatabase;
import com.oracle.premigration.dbinspector.checks.has_db_links;
import com.oracle.premigration.dbinspector.checks.has_directories;
import com.oracle.premigration.dbinspector.checks.xdb_resource_view_has_entries_default;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Real checks prepared and run by CheckRunner on a small stand-in database.
 */
class CheckRunnerTest {

    @TempDir
    Path dir;
    String connectString;
    ExecutionContext exeCtx;

    @BeforeEach
    void createDatabase() throws Exception {
        connectString = StandinDatabase.create(dir, "TINY", "/standin/small_source.sql");
        exeCtx = StandinDatabase.context(connectString, dir, "--targetcloud", "ATPS");
    }

    private void sql(String statement) throws Exception {
        try (Connection c = DriverManager.getConnection(connectString, StandinDatabase.USER, StandinDatabase.PASSWORD);
             Statement st = c.createStatement()) {
            st.execute(statement);
        }
    }

    private Check run(Check check) throws Exception {
        check.prepare(exeCtx);
        CheckRunner.runCheck(exeCtx, check, new ArrayList<>());
        return check;
    }

    @Test
    void resultFollowsTheRowsTheCheckFinds() throws Exception {
        Check found = run(new has_directories());
        assertEquals(CheckResult.WARNING, found.getResult());
        assertEquals("APP_FILES", found.getRelevantObjectsData().get(0).get("DIRECTORY_NAME"));

        sql("DELETE FROM SYS.DBA_DIRECTORIES");
        Check none = run(new has_directories());
        assertEquals(CheckResult.PASS, none.getResult());
        assertTrue(none.getRelevantObjectsData().isEmpty());
    }

    @Test
    void failingQueryMakesOnlyThatCheckFatal() throws Exception {
        sql("DROP TABLE SYS.DBA_DB_LINKS");
        Check failed = run(new has_db_links());
        assertEquals(CheckResult.FATAL, failed.getResult());
        assertTrue(failed.getErrorMessage().contains("has_db_links"), failed.getErrorMessage());
        assertEquals(CheckResult.WARNING, run(new has_directories()).getResult());
    }

    @Test
    void checkSkippedInPrepareKeepsItsResultAndRunsNoQuery() throws Exception {
        sql("DELETE FROM SYS.DBA_VIEWS WHERE VIEW_NAME = 'RESOURCE_VIEW'");
        Check skipped = run(new xdb_resource_view_has_entries_default());
        assertTrue(skipped.isSkipExecution());
        assertEquals(CheckResult.PASS, skipped.getResult());
        assertNull(skipped.getExecutedSQL());
        assertTrue(skipped.getErrorMessage().contains("RESOURCE_VIEW"), skipped.getErrorMessage());
    }
}
