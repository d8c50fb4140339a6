package com.oracle.premigration;

import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.cli.CommandParser;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * Builds stand-in databases for tests: stubs/standin/dictionary.sql plus data scripts (paths from the
 * project folder), in a folder that oracle.standin.dir then points at.
 */
public final class StandinDatabase {

    public static final String USER = "system";
    public static final String PASSWORD = "manager";

    private StandinDatabase() {
    }

    /** Creates dir/service.mv.db as user/password from the dictionary and the given scripts; returns its connect string. */
    public static String create(Path dir, String service, String user, String password, String... scripts) throws SQLException {
        String url = "jdbc:h2:" + dir.resolve(service).toAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
        RunScript.execute(url, user, password, "stubs/standin/dictionary.sql", StandardCharsets.UTF_8, false);
        for (String script : scripts) {
            RunScript.execute(url, user, password, script, StandardCharsets.UTF_8, false);
        }
        System.setProperty("oracle.standin.dir", dir.toAbsolutePath().toString());
        return "jdbc:oracle:thin:@//localhost:1521/" + service;
    }

    /** The password prompt of the command line reads from System.in when there is no console. */
    public static void passwordOnStdin() {
        System.setIn(new ByteArrayInputStream((PASSWORD + "\n").getBytes(StandardCharsets.UTF_8)));
    }

    /** An execution context as a command-line run against connectString builds it, with the extra options given. */
    public static ExecutionContext context(String connectString, Path outdir, String... options) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("--connectstring", connectString, "--username", USER,
                "--outdir", outdir.toString()));
        args.addAll(Arrays.asList(options));
        passwordOnStdin();
        CommandLineArgs cla = CommandLineArgs.applyDefaultValuesCommandLine(new CommandParser().parse(args.toArray(new String[0])));
        EnvironmentContext envCtx = new EnvironmentContext(CommandInvocationMode.RUN_FROM_CLI, System.out,
                new PrintWriter(System.err, true), null);
        cla.validate(envCtx);
        return new ExecutionContext(cla, new OutputFilenamesContainer(cla.getOutFilePrefix(), cla.getOutdir()), envCtx);
    }
}
