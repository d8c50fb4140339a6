package com.oracle.premigration.loadpwd.security.keystorage;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.loadpwd.security.pojos.WalletFile;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Level;

import oracle.security.pki.OracleSecretStoreException;
import oracle.security.pki.OracleWallet;

/**
 * Keeps the wallet of one key-store folder: ewallet.p12, protected by the wallet password, and
 * cwallet.sso for auto-login. Changes stay in memory until save.
 */
public class KeyStoreManager {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(KeyStoreManager.class.getName());
    private static final Language lang = Language.getInstance();

    /**
     * With --noconsole, secrets are read as lines of standard input even when a console exists.
     */
    private static boolean noConsole = false;

    private final Path keyStoreDir;
    private final EnvironmentContext envCtx;
    private OracleWallet oracleWallet = new OracleWallet();
    private WalletState walletState = WalletState.NEW;
    /** The password of ewallet.p12, null while it is not known (new wallet, or opened with auto-login). */
    private char[] walletPassword;
    private boolean modified = false;

    /**
     * Starts with an empty, new wallet; load reads the one in the folder.
     */
    public KeyStoreManager(Path keyStoreDir, EnvironmentContext envCtx) {
        this.keyStoreDir = keyStoreDir;
        this.envCtx = envCtx;
    }

    public static void setNoConsole(boolean noConsole) {
        KeyStoreManager.noConsole = noConsole;
    }

    /**
     * Opens ewallet.p12 with the password when one is given, else cwallet.sso when it exists, else
     * ewallet.p12 with a password that is asked for. A folder without a wallet gives a new one.
     */
    public void load(char[] pw) throws PremigrationException {
        Path ewallet = WalletFile.EWALLET.getFileName(getKeyStoreDir());
        Path cwallet = WalletFile.CWALLET.getFileName(getKeyStoreDir());
        try {
            if (Files.exists(ewallet) && (pw != null || !Files.exists(cwallet))) {
                char[] password = pw != null ? pw.clone()
                        : readSecret(lang.txt("KSM_ENTER_WALLET_PASSWORD", getKeyStoreDir()) + " ", null);
                open(ewallet, password);
                walletPassword = password;
                walletState = Files.exists(cwallet) ? WalletState.AUTO_LOGIN : WalletState.PASSWORD;
            } else if (Files.exists(cwallet)) {
                open(cwallet, null);
                walletState = WalletState.AUTO_LOGIN;
            } else {
                oracleWallet = new OracleWallet();
                walletState = WalletState.NEW;
            }
            modified = false;
            log.info("Key store " + getKeyStoreDir() + " loaded, state " + walletState);
        } catch (IOException e) {
            throw new PremigrationException("ERROR1000", e, lang.txt("KSM_OPEN_FAILED", getKeyStoreDir()));
        }
    }

    private void open(Path file, char[] password) throws IOException {
        OracleWallet wallet = new OracleWallet();
        wallet.open(file, password);
        // Reads the file now, so a wrong password shows here.
        wallet.getSecretStore();
        oracleWallet = wallet;
    }

    public String getKeyStoreDir() {
        return keyStoreDir.toString();
    }

    public OracleWallet getOracleWallet() {
        return oracleWallet;
    }

    public boolean hasBeenModifiedSinceBeingSaved() {
        return modified;
    }

    /**
     * Asks for the secret and stores it under the alias, replacing any secret stored there. An
     * empty secret is not stored.
     */
    public void addAlias(String alias) throws PremigrationException {
        char[] secret = null;
        try {
            secret = readSecret(lang.txt("KSM_ENTER_SECRET", alias) + " ", null);
            if (secret == null || secret.length == 0) {
                Utilities.printAndLogErrorMessage(lang.txt("KSM_EMPTY_SECRET", alias), envCtx, Level.INFO);
                return;
            }
            oracleWallet.getSecretStore().setSecret(alias, secret);
            modified = true;
            log.info("Alias " + alias + " added");
        } catch (IOException | OracleSecretStoreException e) {
            throw new PremigrationException("ERROR1000", e, lang.txt("KSM_OPERATION_FAILED", alias));
        } finally {
            Utilities.clearCharArray(secret);
        }
    }

    /**
     * @return false when the alias is not in the key store.
     */
    public boolean deleteAlias(String alias) throws PremigrationException {
        try {
            if (!oracleWallet.getSecretStore().containsAlias(alias)) {
                return false;
            }
            oracleWallet.getSecretStore().deleteSecret(alias);
            modified = true;
            log.info("Alias " + alias + " deleted");
            return true;
        } catch (IOException | OracleSecretStoreException e) {
            throw new PremigrationException("ERROR1000", e, lang.txt("KSM_OPERATION_FAILED", alias));
        }
    }

    /**
     * Writes ewallet.p12, and cwallet.sso for an auto-login wallet. When the wallet password is not
     * known it is asked for twice; a new wallet also asks whether to write cwallet.sso. Answers are
     * read from br when there is no console.
     */
    public void save(BufferedReader br) throws PremigrationException {
        try {
            boolean autoLogin = walletState == WalletState.AUTO_LOGIN;
            if (walletPassword == null) {
                char[] password = readSecret(lang.txt("KSM_ENTER_WALLET_PASSWORD", getKeyStoreDir()) + " ", br);
                char[] again = readSecret(lang.txt("KSM_REENTER_WALLET_PASSWORD") + " ", br);
                boolean matches = password != null && password.length > 0 && Arrays.equals(password, again);
                Utilities.clearCharArray(again);
                if (!matches) {
                    Utilities.clearCharArray(password);
                    Utilities.printAndLogErrorMessage(lang.txt("KSM_WALLET_PASSWORD_REJECTED"), envCtx, Level.INFO);
                    return;
                }
                if (walletState == WalletState.NEW) {
                    autoLogin = CommonPasswordConsoleUtils.getYesNo(lang.txt("KSM_AUTO_LOGIN_QUESTION") + " ", br);
                }
                walletPassword = password;
            }
            oracleWallet.saveAs(WalletFile.EWALLET.getFileName(getKeyStoreDir()), walletPassword);
            if (autoLogin) {
                oracleWallet.saveAs(WalletFile.CWALLET.getFileName(getKeyStoreDir()), null);
            }
            walletState = autoLogin ? WalletState.AUTO_LOGIN : WalletState.PASSWORD;
            modified = false;
            Utilities.printAndLogMessage(lang.txt("KSM_SAVED", getKeyStoreDir()), envCtx, Level.INFO);
        } catch (IOException | OracleSecretStoreException e) {
            throw new PremigrationException("ERROR1000", e, lang.txt("KSM_SAVE_FAILED", getKeyStoreDir()));
        }
    }

    /**
     * Reads a secret from the console without echo. With --noconsole, or without a console, reads
     * one line of br, or of standard input when br is null. Returns null at the end of input.
     */
    private static char[] readSecret(String prompt, BufferedReader br) throws IOException {
        Console console = noConsole ? null : System.console();
        if (console != null) {
            return console.readPassword("%s", prompt);
        }
        System.out.print(prompt);
        System.out.flush();
        if (br != null) {
            String line = br.readLine();
            return line == null ? null : line.toCharArray();
        }
        // Byte by byte, so nothing after the line is taken from the console's own reader.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = System.in.read()) != -1 && b != '\n') {
            bytes.write(b);
        }
        if (b == -1 && bytes.size() == 0) {
            return null;
        }
        byte[] raw = bytes.toByteArray();
        CharBuffer chars = Charset.defaultCharset().decode(ByteBuffer.wrap(raw));
        int end = chars.limit() > 0 && chars.get(chars.limit() - 1) == '\r' ? chars.limit() - 1 : chars.limit();
        char[] line = Arrays.copyOf(chars.array(), end);
        Arrays.fill(raw, (byte) 0);
        Arrays.fill(chars.array(), '\0');
        return line;
    }
}
