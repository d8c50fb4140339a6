/*
 * Runs an interactive console on standard input that edits keystore aliases of the form
 * namespace.user. The constructor takes the key store manager from the current KeyStorage when it
 * is a ModifiableKeyStore, and otherwise from a new empty modifiable store. runKeyStoreConsole
 * reads each line, maps its first word to a PasswordConsoleOption and dispatches to add, delete,
 * list, help, save or exit. Add and delete parse "namespace [-user name] [-nocheck]" with
 * parseOptions, and fill a missing user from the matching job's --username. Edits go through the
 * shared manager and are written only by save, or by exit after a yes/no prompt when unsaved
 * changes exist.
 */
package com.oracle.premigration.loadpwd.security.keystorage;

import com.oracle.premigration.cli.CliOption;
import com.oracle.premigration.commons.Constants;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.loadpwd.helpers.Job;
import com.oracle.premigration.loadpwd.security.pojos.KeystoreEntryAdder;
import com.oracle.premigration.loadpwd.security.pojos.KeystoreEntryAdderGlobal;
import com.oracle.premigration.loadpwd.security.pojos.KeystoreEntryAdderUser;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.cli.ParseException;

/**
 * Provides a keystore console for adding and deleting aliases in Oracle Wallet.
 */
public class PasswordConsole {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(PasswordConsole.class.getName());
    private static final Language lang = Language.getInstance();
    private final KeyStoreManager keyStoreManager;
    private final EnvironmentContext envCtx;

    private final List<Job> jobList;

    /**
     * Group 1 is the leading word and group 2 is every following whitespace-separated token,
     * possibly empty; trailing spaces are allowed. For example, "add prod -user scott" gives "add"
     * and " prod -user scott". Input with leading whitespace does not match, because ^ is followed
     * directly by \w+.
     */
    private final Pattern commandPattern = Pattern.compile("^(\\w+)((\\s+(\\S+))*)\\s*$");
    /**
     * Builds a fresh reader over System.in; runKeyStoreConsole closes it through
     * try-with-resources when the loop ends.
     */
    private final Supplier<Reader> readerSupplier;

    public PasswordConsole(EnvironmentContext envCtx, List<Job> jobList) throws PremigrationException {
        this.envCtx = envCtx;
        this.jobList = jobList;
        readerSupplier = () -> new InputStreamReader(System.in);
        KeyStorage currentKeyStore = KeyStorage.getInstance();
        // Reusing the manager of an already modifiable store makes console edits act on the loaded
        // wallet; otherwise editing starts from an empty keystore.
        if (currentKeyStore instanceof ModifiableKeyStore) {
            this.keyStoreManager = ((ModifiableKeyStore) currentKeyStore).getKeyStoreManager();
        } else {
            this.keyStoreManager = ModifiableKeyStore.newInstanceForEmptyKeystore(envCtx).getKeyStoreManager();
        }
    }

    /**
     * Runs the main loop for this console, and only returns when the user indicates the command to exit or the input ends.
     *
     * @throws IOException if there is an unexpected error reading the input stream.
     */
    public void runKeyStoreConsole() throws IOException, PremigrationException {
        System.out.println();
        // The same BufferedReader is handed to save and exit so their prompts read from the same
        // buffered input; a second reader over System.in could miss lines already buffered here.
        try (BufferedReader br = new BufferedReader(readerSupplier.get())) {
            while (true) {
                final String line = getInput(">> ", br);
                // A null line means the input has ended, and it is handled like exit so unsaved
                // changes still get the save prompt.
                if (line == null) {
                    exit(br);
                    return;
                }
                if (line.trim().isEmpty()) {
                    continue;
                }

                final Matcher optionMatcher = commandPattern.matcher(line);
                if (!optionMatcher.matches()) {
                    Utilities.printAndLogMessage(lang.txt("PC_UNSUPPORTED_OPTION"), envCtx, Level.INFO);
                    continue;
                }
                final Optional<PasswordConsoleOption> optionO = PasswordConsoleOption.getOptionFromInput(optionMatcher.group(1));
                if (!optionO.isPresent()) {
                    Utilities.printAndLogErrorMessage(lang.txt("PC_UNSUPPORTED_OPTION"), envCtx, Level.INFO);
                    continue;
                }

                final PasswordConsoleOption option = optionO.get();
                log.info(lang.entxt("PC_RUNNING_OPTION", option));
                // Trimming drops the space between the command and its first parameter, so "add
                // prod" passes "prod" to addAlias.
                String optionParams = optionMatcher.group(2) == null ? "" : optionMatcher.group(2).trim();

                // LIST, HELP and EXIT ignore any parameters, so "list foo" still lists every
                // alias.
                switch (option) {
                    case ADD:
                        addAlias(optionParams);
                        break;
                    case DELETE:
                        deleteAlias(optionParams);
                        break;
                    case LIST:
                        listPasswordInfo(envCtx);
                        break;
                    case HELP:
                        Utilities.printAndLogMessage(getHelpMsg(), envCtx, Level.INFO);
                        break;
                    case SAVE:
                        saveKeyStore(br);
                        break;
                    case EXIT:
                        exit(br);
                        return;
                    default:
                        String optionNotImplementedMsg = lang.txt("PC_OPTION_NOT_IMPLEMENTED", option);
                        Utilities.printAndLogErrorMessage(optionNotImplementedMsg, envCtx, Level.INFO);
                }
            }
        }
    }

    private void saveKeyStore(BufferedReader br) throws PremigrationException {
        keyStoreManager.save(br);
    }

    /**
     * Prompts only when the manager reports unsaved changes; answering no returns with those
     * changes left unsaved.
     */
    private void exit(BufferedReader br) throws IOException, PremigrationException {
        if (keyStoreManager.hasBeenModifiedSinceBeingSaved() &&
                CommonPasswordConsoleUtils.getYesNo(lang.txt("PC_SAVE_BEFORE_EXIT") + " ", br)) {
            saveKeyStore(br);
        }
    }

    /**
     * Numbers the options from 1 in enum declaration order, giving lines such as "1 add" through
     * "6 exit".
     */
    private String getHelpMsg() {
        StringBuilder helpMsg = new StringBuilder();
        helpMsg.append(lang.txt("PC_HELP")).append(Constants.NEW_LINE);
        helpMsg.append("-----------------------------------").append(Constants.NEW_LINE);

        int i = 1;
        for (PasswordConsoleOption o : PasswordConsoleOption.values()) {
            helpMsg.append(i++).append(" ").append(o.getOptionString()).append(Constants.NEW_LINE);
        }
        return helpMsg.toString();
    }

    /**
     * A null passInfo covers a syntax mismatch, -nocheck without -user, or a namespace with no job
     * user. The namespace "global", in any case, goes to KeystoreEntryAdderGlobal, and every other
     * namespace goes to KeystoreEntryAdderUser.
     */
    private void addAlias(String allOptions) throws PremigrationException {
        KeyStorePasswordInfo passInfo = withJobUser(parseOptions(allOptions));

        if (passInfo == null) {
            String invalidOptionMsg = lang.txt("PWDP_INVALID_OPTIONS", PasswordConsoleOption.ADD.getOptionString());
            Utilities.printAndLogErrorMessage(invalidOptionMsg, envCtx, Level.INFO);
            return;
        }

        KeystoreEntryAdder adder;
        if ("global".equalsIgnoreCase(passInfo.getNameSpace())) {
            adder = new KeystoreEntryAdderGlobal(passInfo, jobList, keyStoreManager, envCtx);
        } else {
            adder = new KeystoreEntryAdderUser(passInfo, jobList, keyStoreManager, envCtx);
        }
        adder.addEntry();
    }

    private void deleteAlias(String allOptions) throws PremigrationException {
        KeyStorePasswordInfo passInfo = withJobUser(parseOptions(allOptions));
        if (passInfo == null) {
            String invalidOptionMsg = lang.txt("PWDP_INVALID_OPTIONS", PasswordConsoleOption.DELETE.getOptionString());
            Utilities.printAndLogErrorMessage(invalidOptionMsg, envCtx, Level.INFO);
            return;
        }
        log.info(passInfo.getNameSpace());
        log.info(passInfo.getUser());
        // A false result from deleteAlias means nothing was removed, and the message names the
        // namespace and user that were looked up.
        if (!keyStoreManager.deleteAlias(passInfo.getAlias())) {
            String noAliasMsg = lang.txt("PWDP_NO_ALIAS", passInfo.getNameSpace(), passInfo.getUser());
            Utilities.printAndLogErrorMessage(noAliasMsg, envCtx, Level.INFO);
        }
    }

    /**
     * Without -user, the entry is for the user that the job of the namespace names with
     * --username. Returns null when there is no such job or it names no user.
     */
    private KeyStorePasswordInfo withJobUser(KeyStorePasswordInfo passInfo) {
        // An explicit -user wins, and a null result from parseOptions passes straight through. For
        // values from parseOptions, isNoCheck() is false whenever the user is null, because
        // -nocheck without -user is rejected.
        if (passInfo == null || passInfo.getUser() != null) {
            return passInfo;
        }
        // The first job whose namespace name matches case-insensitively decides the result. For
        // example, "add prod" with a job in namespace PROD whose --username is SCOTT yields user
        // "scott".
        for (Job job : jobList) {
            if (job.getNameSpace().getName().equalsIgnoreCase(passInfo.getNameSpace())) {
                try {
                    String user = job.getNameSpace().getArgumentValue(CliOption.USERNAME.getDashedLongOpt());
                    return user == null ? null
                            : new KeyStorePasswordInfo(passInfo.getNameSpace(), user.toLowerCase(), passInfo.isNoCheck());
                } catch (ParseException e) {
                    // A failure to read the job's arguments counts as no user, so the caller
                    // reports invalid options.
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Prints the prompt without a newline and logs the raw line read, including null at end of
     * input.
     */
    public static String getInput(String prompt, BufferedReader br) throws IOException {
        System.out.print(prompt);
        String line = br.readLine();
        log.info(lang.entxt("PCU_READ", line));
        return line;
    }

    /**
     * The namespace must start with a letter and hold 1 to 128 letters, digits or underscores; the
     * user is any non-whitespace token, and -user must come before -nocheck. For example, "Prod
     * -user Scott -nocheck" gives ("prod", "scott", true).
     */
    public static KeyStorePasswordInfo parseOptions(String options) {
        final String patternSid = "[A-Za-z][A-Za-z0-9_]{0,127}";
        final String patternUser = "\\S+";
        final Pattern optionPattern = Pattern.compile(String.format("^(%s)(?:\\s+-user\\s+(%s))?(?:\\s+-nocheck)?$", patternSid, patternUser));

        final Matcher matcher = optionPattern.matcher(options.trim());
        if (!matcher.matches()) {
            return null;
        }
        final String inputNameSpace = matcher.group(1);
        final String inputUser = matcher.group(2);
        final boolean noCheck = options.contains("-nocheck");
        // "-nocheck" is accepted only together with "-user", so "prod -nocheck" returns null.
        if (noCheck && inputUser == null) {
            return null;
        }

        return new KeyStorePasswordInfo(inputNameSpace.toLowerCase(), inputUser == null ? null : inputUser.toLowerCase(), noCheck);
    }

    /**
     * Look for the user password information on the KeyStore and return the username.
     *
     * @return The DB user or a single blank if not found.
     */
    public static String lookUpPasswordInfo(String nameSpace, String userPassInfo) throws PremigrationException {
        List<String> aliasList = KeyStorage.getInstance().getAllAliases();
        String username = null;
        if (aliasList != null && aliasList.size() >= 1) {
            for (String alias : aliasList) {
                final String[] tokens = alias.split("\\.");
                if (tokens.length == 2) {
                    if (tokens[0].equalsIgnoreCase(nameSpace) && tokens[1].equalsIgnoreCase(userPassInfo)) {
                        username = tokens[1];
                    }
                }
            }
        }
        // A single blank, not null, signals that no alias matched.
        return Optional.ofNullable(username).orElse(" ");
    }

    /**
     * Look for the user password information on the KeyStore.
     *
     * @return true if the alias was found or false if otherwise.
     */
    public static boolean existsPasswordInfo(String alias) throws PremigrationException {
        // Compares the whole alias case-insensitively against every alias in the current
        // KeyStorage.
        return KeyStorage.getInstance().getAllAliases().stream().anyMatch((value) -> value.equalsIgnoreCase(alias));
    }

    /**
     * Get the full global/username alias as stored in the keystore.
     */
    public static String getAlias(String nameSpace, String username) {
        // Only the username is lower-cased, with Locale.ROOT; the namespace is kept as given, so
        // ("Prod", "SCOTT") gives "Prod.scott".
        return String.format("%s.%s", nameSpace, username.toLowerCase(Locale.ROOT));
    }


    /**
     * List the global and target schemas in the KeyStore.
     */
    public static void listPasswordInfo(EnvironmentContext envCtx) throws PremigrationException {
        // Reads aliases from KeyStorage.getInstance() and silently skips any alias that does not
        // split into exactly two parts.
        final List<String> aliasList = KeyStorage.getInstance().getAllAliases();
        if (aliasList.size() > 0) {
            for (String alias : aliasList) {
                final String[] tokens = alias.split("\\.");
                if (tokens.length == 2) {
                    Utilities.printAndLogMessage(lang.txt("PWDP_LIST_ALIAS", tokens[0], tokens[1]), envCtx, Level.INFO);
                }
            }

        }
    }
}
