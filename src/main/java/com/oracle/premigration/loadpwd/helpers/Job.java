package com.oracle.premigration.loadpwd.helpers;

import com.oracle.premigration.api.Premigration;
import com.oracle.premigration.cli.CliOption;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.cli.CommandParser;
import com.oracle.premigration.cli.configuration.ConfigurationFileReader;
import com.oracle.premigration.cli.configuration.NameSpace;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStorage;
import com.oracle.premigration.loadpwd.security.keystorage.PasswordConsole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Getter;

import org.apache.commons.cli.ParseException;

/**
 * One analysis of a configuration file with namespaces: it runs with the options of its namespace.
 */
@Getter
public class Job {

    private final NameSpace nameSpace;

    public Job(NameSpace nameSpace) {
        this.nameSpace = nameSpace;
    }

    /**
     * Runs the analysis. When the namespace names a user, the password is the one stored under
     * "namespace.user", else under "global.user"; when neither is stored it is asked for, as on
     * the command line.
     *
     * @return the exit code of the analysis.
     * @throws ParseException when the options of the namespace cannot be parsed.
     */
    public int run(EnvironmentContext envCtx) throws ParseException, PremigrationException {
        final String usernameOpt = CliOption.USERNAME.getDashedLongOpt();
        final String user = nameSpace.getArgumentValue(usernameOpt);
        final String alias = user == null ? null : findAlias(user);
        if (alias == null) {
            return runAnalysis(new CommandParser().parse(nameSpace.getArgs()), envCtx);
        }
        // Parsed without the user, so the parser does not ask for a password.
        List<String> args = new ArrayList<>(Arrays.asList(nameSpace.getArgs()));
        int userIndex = args.indexOf(usernameOpt);
        args.subList(userIndex, userIndex + 2).clear();
        final CommandLineArgs cla = new CommandParser().parse(args.toArray(new String[0]));

        final int[] exitCode = {CheckResult.FATAL.getExitCode()};
        KeyStorage.getInstance().usePassword(password ->
                exitCode[0] = runAnalysis(cla.toBuilder().username(user).password(password).build(), envCtx), alias);
        return exitCode[0];
    }

    private String findAlias(String user) throws PremigrationException {
        String storedUser = PasswordConsole.lookUpPasswordInfo(nameSpace.getName(), user);
        if (!" ".equals(storedUser)) {
            return PasswordConsole.getAlias(nameSpace.getName(), storedUser);
        }
        String globalAlias = PasswordConsole.getAlias(ConfigurationFileReader.GLOBAL_NAMESPACE, user);
        return PasswordConsole.existsPasswordInfo(globalAlias) ? globalAlias : null;
    }

    /**
     * The quiet option of the namespace applies to its own messages, as it does on the command line.
     */
    private static int runAnalysis(CommandLineArgs cla, EnvironmentContext envCtx) {
        EnvironmentContext jobCtx = new EnvironmentContext(envCtx.getCommandInvocationMode(), envCtx.getPrintStream(),
                envCtx.getErrWriter(), envCtx.getConnection(), cla.isQuiet());
        return Premigration.run(cla, jobCtx);
    }
}
