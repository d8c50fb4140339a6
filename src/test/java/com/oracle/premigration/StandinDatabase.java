package com.oracle.premigration;

import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.cli.CommandParser;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.RunScript;

/**
 * Builds stand-in databases for tests: stubs/standin/dictionary.sql plus data scripts from the
 * test resources, in a folder that oracle.standin.dir then points at.
 */
public final class StandinDatabase {

    public static final String USER = "system";
    public static final String PASSWORD = "manager";

    private StandinDatabase() {
    }

    /** Creates dir/service.mv.db from the dictionary and the given resource scripts; returns its connect string. */
    public static String create(Path dir, String service, String... resources) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + dir.resolve(service) + ";MODE=Oracle;NON_KEYWORDS=VALUE",
                USER, PASSWORD)) {
            try (Reader r = Files.newBufferedReader(Paths.get("stubs/standin/dictionary.sql"), StandardCharsets.UTF_8)) {
                RunScript.execute(c, r);
            }
            for (String resource : resources) {
                try (Reader r = new InputStreamReader(StandinDatabase.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
                    RunScript.execute(c, r);
                }
            }
        }
        System.setProperty("oracle.standin.dir", dir.toString());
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
