package com.oracle.premigration.loadpwd;

import com.oracle.premigration.api.Premigration;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.cli.configuration.ConfigurationFile;
import com.oracle.premigration.cli.configuration.ConfigurationFileReader;
import com.oracle.premigration.cli.configuration.NameSpace;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.AccessDeniedException;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.loadpwd.helpers.Job;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStorage;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStoreManager;
import com.oracle.premigration.loadpwd.security.keystorage.ModifiableKeyStore;
import com.oracle.premigration.loadpwd.security.keystorage.PasswordConsole;
import com.oracle.premigration.loadpwd.security.keystorage.PopulatedKeyStore;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.apache.commons.cli.ParseException;

/**
 * Runs a configuration file (--parfile). A file without namespaces is one analysis with its
 * options. A file with namespaces gives one job per namespace: with --loadpassword the password
 * console stores their passwords in the key store, otherwise each job runs its analysis.
 */
public class CliMode {

    private static final Language lang = Language.getInstance();

    private CliMode() {
    }

    public static void start(CommandLineArgs cla, EnvironmentContext envCtx) {
        final ConfigurationFile<List<NameSpace>> prefixFile;
        try {
            prefixFile = new ConfigurationFileReader(cla.getConfigurationFile()).getPrefixConfigurationFile();
        } catch (CommonException e) {
            envCtx.getErrWriter().println(getErrorText(e));
            return;
        }
        if (prefixFile == null) {
            Premigration.run(cla, envCtx);
            return;
        }
        final List<Job> jobs = prefixFile.getArguments().stream().map(Job::new).collect(Collectors.toList());

        // Without a console, the console commands, the secrets and the passwords asked for by the
        // parser all come from standard input: it is handed out a line at a time so no reader
        // takes lines meant for another.
        KeyStoreManager.setNoConsole(cla.isNoConsole());
        if (cla.isNoConsole() || System.console() == null) {
            System.setIn(new LineInputStream(System.in));
        }

        // The logger is set up first, so what the key store and the console log goes to the log
        // file and not to the screen.
        final String logFilePath;
        try {
            logFilePath = new OutputFilenamesContainer(cla.getOutFilePrefix(), cla.getOutdir()).getValidatedLogFilePath();
            PremigrationLogger.newConfig(logFilePath, cla.getLoggingLevel(), envCtx.getCommandInvocationMode());
        } catch (CommonException e) {
            envCtx.getErrWriter().println(getErrorText(e));
            return;
        } catch (AccessDeniedException | IOException e) {
            envCtx.getErrWriter().println(Utilities.getErrorText("ERROR1005", e));
            return;
        }
        final PremigrationLogger log = PremigrationLogger.getLogger(CliMode.class.getName());
        log.info("Configuration File Used: " + cla.getConfigurationFile());

        try {
            // Without global.keystore, the wallet is kept next to the configuration file.
            String defaultKeyStoreDir = Paths.get(cla.getConfigurationFile()).toAbsolutePath().getParent().toString();
            Path keyStoreDir = prefixFile.getAndValidateKeyStore(defaultKeyStoreDir);
            if (cla.isLoadPassword()) {
                KeyStorage.setInstance(new ModifiableKeyStore(keyStoreDir, envCtx));
                new PasswordConsole(envCtx, jobs).runKeyStoreConsole();
            } else {
                KeyStorage.setInstance(new PopulatedKeyStore(keyStoreDir, envCtx));
                for (Job job : jobs) {
                    runJob(job, cla, envCtx);
                }
            }
        } catch (CommonException e) {
            Utilities.printAndLogErrorMessage(getErrorText(e), envCtx, Level.SEVERE, e);
            envCtx.getErrWriter().println(System.lineSeparator() + lang.txt("APP_LOG_FILE_DETAILS_MSG", logFilePath));
        } catch (IOException e) {
            Utilities.printAndLogErrorMessage(Utilities.getErrorText("ERROR1005", e), envCtx, Level.SEVERE, e);
            envCtx.getErrWriter().println(System.lineSeparator() + lang.txt("APP_LOG_FILE_DETAILS_MSG", logFilePath));
        } finally {
            log.shutdown();
        }
    }

    /**
     * A job whose options cannot be parsed, or whose password cannot be read, is reported and the
     * next job runs.
     */
    private static void runJob(Job job, CommandLineArgs cla, EnvironmentContext envCtx) {
        envCtx.getPrintStream().println(lang.txt("CLIM_RUNNING_JOB", job.getNameSpace().getName()));
        try {
            job.run(envCtx);
        } catch (ParseException e) {
            envCtx.getErrWriter().println(Utilities.getPremigrationErrorText("ERROR1023", cla.getConfigurationFile()));
            envCtx.getErrWriter().println(e.getMessage());
        } catch (CommonException e) {
            envCtx.getErrWriter().println(getErrorText(e));
        }
    }

    private static String getErrorText(CommonException e) {
        return e instanceof PremigrationException
                ? Utilities.getPremigrationErrorText(e.getErrorName(), e, e.getReplacements())
                : Utilities.getErrorTextNoAction(e.getErrorBase(), e, e.getReplacements());
    }

    /**
     * Hands out at most one line per read and reports nothing as available, so a reader on it
     * does not read ahead of the line it needs.
     */
    private static final class LineInputStream extends FilterInputStream {

        LineInputStream(InputStream in) {
            super(new BufferedInputStream(in));
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = 0;
            int c = 0;
            while (n < len && c != '\n' && (c = in.read()) != -1) {
                b[off + n++] = (byte) c;
            }
            return n == 0 && len > 0 ? -1 : n;
        }

        @Override
        public int available() {
            return 0;
        }
    }
}
