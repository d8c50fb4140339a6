package com.oracle.premigration.loadpwd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CliModeTest {

    private static final Language lang = Language.getInstance();

    @TempDir
    Path dir;

    @Test
    void passwordConsoleStoresAliasesInTheWallet() throws Exception {
        Path keyStore = dir.resolve("wallet");
        Path parFile = dir.resolve("jobs.par");
        Files.write(parFile, Arrays.asList("global.keystore=" + keyStore,
                "db1.connectstring=jdbc:oracle:thin:@//localhost:1521/db1", "db1.username=scott"));
        String input = String.join("\n",
                "add db1 -user scott -nocheck", "tiger",
                "add global -user system", "manager",
                "list",
                "delete db1 -user nobody",
                "delete global -user system",
                "save", "walletpw", "walletpw", "yes",
                "exit") + "\n";

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringWriter err = new StringWriter();
        EnvironmentContext envCtx = new EnvironmentContext(CommandInvocationMode.RUN_FROM_CLI,
                new PrintStream(out, true, StandardCharsets.UTF_8), new PrintWriter(err, true), null, false);
        CommandLineArgs cla = CommandLineArgs.builder().configurationFile(parFile.toString()).loadPassword(true)
                .noconsole(true).outdir(dir.toString()).loggingLevel(Level.INFO).build();

        InputStream stdin = System.in;
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
            CliMode.start(cla, envCtx);
        } finally {
            System.setIn(stdin);
        }

        String printed = out + err.toString();
        assertTrue(printed.contains(lang.txt("PWDP_LIST_ALIAS", "db1", "scott")), printed);
        assertTrue(printed.contains(lang.txt("PWDP_LIST_ALIAS", "global", "system")), printed);
        assertTrue(printed.contains(lang.txt("PWDP_NO_ALIAS", "db1", "nobody")), printed);
        assertTrue(printed.contains(lang.txt("KSM_SAVED", keyStore)), printed);
        assertTrue(Files.exists(keyStore.resolve("ewallet.p12")));
        assertTrue(Files.exists(keyStore.resolve("cwallet.sso")));

        // Reopened with the wallet password, and with auto-login.
        for (KeyStorage reopened : Arrays.asList(new PopulatedKeyStore(keyStore, "walletpw".toCharArray(), envCtx),
                new PopulatedKeyStore(keyStore, envCtx))) {
            assertEquals(Collections.singletonList("db1.scott"), reopened.getAllAliases());
            reopened.usePassword(password -> assertEquals("tiger", new String(password)), "db1.scott");
        }
    }
}
