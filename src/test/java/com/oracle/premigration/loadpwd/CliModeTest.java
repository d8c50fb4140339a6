/*
 * Drives CliMode and PremigrationApp with configuration files written into a fresh temp dir. It
 * checks that a file without namespaces runs one analysis. It checks that passwords stored through
 * the password console let namespaced jobs run with no password on input. It checks that console
 * commands save a wallet that reopens with its password or by auto-login. Standard input is
 * replaced for each run and restored afterwards, and printed output is captured so messages can be
 * matched against Language texts.
 */
package com.oracle.premigration.loadpwd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.premigration.PremigrationApp;
import com.oracle.premigration.StandinDatabase;
import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStorage;
import com.oracle.premigration.loadpwd.security.keystorage.PopulatedKeyStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test writes its own configuration file and wallet into the per-test temp dir, so no test
 * sees another's stored passwords.
 */
class CliModeTest {

    /**
     * Expected messages are built with the same Language lookup the code prints with, including
     * formatted arguments.
     */
    private static final Language lang = Language.getInstance();

    /**
     * Not static, so each test gets a fresh directory, database and wallet.
     */
    @TempDir
    Path dir;

    /** Runs CliMode on the file with the given standard input; returns what it printed. */
    private String start(Path parFile, boolean loadPassword, String input) {
        // Output and error are captured separately and returned as output followed by error, so a
        // message is found in either stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringWriter err = new StringWriter();
        EnvironmentContext envCtx = new EnvironmentContext(CommandInvocationMode.RUN_FROM_CLI,
                new PrintStream(out, true, StandardCharsets.UTF_8), new PrintWriter(err, true), null, false);
        // loadPassword chooses between the password console (true) and running the analyses
        // (false). noconsole is set in both cases.
        CommandLineArgs cla = CommandLineArgs.builder().configurationFile(parFile.toString()).loadPassword(loadPassword)
                .noconsole(true).outdir(dir.toString()).loggingLevel(Level.INFO).build();
        InputStream stdin = System.in;
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            CliMode.start(cla, envCtx);
        } finally {
            System.setIn(stdin);
        }
        return out + err.toString();
    }

    /**
     * Writes to the real console streams and is used only to open key stores for the assertions.
     */
    private static EnvironmentContext context() {
        return new EnvironmentContext(CommandInvocationMode.RUN_FROM_CLI, System.out, new PrintWriter(System.err, true), null, false);
    }

    @Test
    void fileWithoutNamespacesRunsOneAnalysis() throws Exception {
        String connectString = StandinDatabase.create(dir, "TINY", StandinDatabase.USER, StandinDatabase.PASSWORD,
                "src/test/resources/standin/small_source.sql");
        Path parFile = dir.resolve("one.par");
        // Plain keys with no namespace prefix, which the test expects to give a single analysis.
        Files.write(parFile, Arrays.asList("connectstring=" + connectString, "username=" + StandinDatabase.USER,
                "targetcloud=ATPS", "outdir=" + dir.resolve("out"), "reportformat=text"));
        PrintStream oldErr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        InputStream stdin = System.in;
        try {
            System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
            // Replaces standard input for the password prompt, which is why stdin is saved above
            // and restored in finally.
            StandinDatabase.passwordOnStdin();
            assertEquals(0, new PremigrationApp().runFromCLI(new String[] {"--parfile", parFile.toString()}));
        } finally {
            System.setErr(oldErr);
            System.setIn(stdin);
        }
        // The error stream must contain the text of ERROR3006.CAUSE while the run still ends with
        // exit code 0.
        assertTrue(err.toString(StandardCharsets.UTF_8).contains(lang.txt("ERROR3006.CAUSE")), err.toString());
        assertTrue(Files.readString(dir.resolve("out/premigration_advisor_report.txt")).contains("has_directories"));
    }

    @Test
    void namespacesRunWithThePasswordsStoredByTheConsole() throws Exception {
        String connectString = StandinDatabase.create(dir, "TINY", StandinDatabase.USER, StandinDatabase.PASSWORD,
                "src/test/resources/standin/small_source.sql");
        Path parFile = dir.resolve("jobs.par");
        // global.* keys apply to both jobs, while db1 and db2 each set their own connect string
        // and file prefix, so their reports do not overwrite each other.
        Files.write(parFile, Arrays.asList("global.targetcloud=ATPS", "global.outdir=" + dir.resolve("out"),
                "global.reportformat=text", "global.username=" + StandinDatabase.USER,
                "db1.connectstring=" + connectString, "db1.outfileprefix=db1",
                "db2.connectstring=" + connectString, "db2.outfileprefix=db2"));

        // Script: the first add for db1 gets a wrong password and is refused. The second add for
        // db1 gives no -user and succeeds. db2 is added with system. Then exit and the answers
        // that follow save the wallet with a password entered twice.
        String printed = start(parFile, true, String.join("\n",
                "add db1 -user system", "wrong",
                "add db1", StandinDatabase.PASSWORD,
                "add db2 -user system", StandinDatabase.PASSWORD,
                "exit", "yes", "walletpw", "walletpw", "yes") + "\n");
        assertTrue(printed.contains(lang.txt("PWDP_INVALID_CREDENTIAL", "system")), printed);
        // Stored aliases take the form job.user. They are sorted before comparing so the order
        // getAllAliases returns does not matter.
        assertEquals(List.of("db1.system", "db2.system"), new PopulatedKeyStore(dir, context()).getAllAliases().stream().sorted().toList());

        // No password on standard input: each analysis logs in with the stored one.
        printed = start(parFile, false, "");
        // Each job writes its report under its own prefix, for example
        // out/db1_premigration_advisor_report.txt.
        for (String job : new String[] {"db1", "db2"}) {
            assertTrue(Files.exists(dir.resolve("out/" + job + "_premigration_advisor_report.txt")), printed);
        }
        // The text of ERROR1004.ERROR must not appear in either analysis.
        assertFalse(printed.contains(lang.txt("ERROR1004.ERROR")), printed);
    }

    @Test
    void passwordConsoleStoresAliasesInTheWallet() throws Exception {
        // The wallet goes where global.keystore points, not into the temp dir itself.
        Path keyStore = dir.resolve("wallet");
        Path parFile = dir.resolve("jobs.par");
        Files.write(parFile, Arrays.asList("global.keystore=" + keyStore,
                "db1.connectstring=jdbc:oracle:thin:@//localhost:1521/db1", "db1.username=scott"));
        // Script: add db1 as scott and global as system, list both, try to delete an alias that
        // does not exist, delete global, then save with the wallet password twice and exit.
        String input = String.join("\n",
                "add db1 -user scott -nocheck", "tiger",
                "add global -user system", "manager",
                "list",
                "delete db1 -user nobody",
                "delete global -user system",
                "save", "walletpw", "walletpw", "yes",
                "exit") + "\n";

        String printed = start(parFile, true, input);
        assertTrue(printed.contains(lang.txt("PWDP_LIST_ALIAS", "db1", "scott")), printed);
        assertTrue(printed.contains(lang.txt("PWDP_LIST_ALIAS", "global", "system")), printed);
        assertTrue(printed.contains(lang.txt("PWDP_NO_ALIAS", "db1", "nobody")), printed);
        assertTrue(printed.contains(lang.txt("KSM_SAVED", keyStore)), printed);
        // The save writes both ewallet.p12 and cwallet.sso.
        assertTrue(Files.exists(keyStore.resolve("ewallet.p12")));
        assertTrue(Files.exists(keyStore.resolve("cwallet.sso")));

        // Reopened with the wallet password, and with auto-login.
        for (KeyStorage reopened : Arrays.asList(new PopulatedKeyStore(keyStore, "walletpw".toCharArray(), context()),
                new PopulatedKeyStore(keyStore, context()))) {
            // Only db1.scott remains because global.system was deleted before the save.
            assertEquals(Collections.singletonList("db1.scott"), reopened.getAllAliases());
            // The stored password is handed to the callback rather than returned, and it must
            // still be tiger after reopening.
            reopened.usePassword(password -> assertEquals("tiger", new String(password)), "db1.scott");
        }
    }
}
