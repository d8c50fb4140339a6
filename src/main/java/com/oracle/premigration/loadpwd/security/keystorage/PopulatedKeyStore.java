/*
 * Exposes an Oracle wallet as a KeyStorage through a KeyStoreManager that it holds for its
 * lifetime. The path constructors create a manager and load the wallet at once, with the given
 * password or null; the third constructor wraps an existing manager without loading it. Aliases
 * and secrets are read from the wallet's secret store, and I/O or secret-store errors are rethrown
 * as PremigrationException ERROR1000.
 */
package com.oracle.premigration.loadpwd.security.keystorage;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import oracle.security.pki.OracleSecretStoreException;

public class PopulatedKeyStore extends KeyStorage {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(PopulatedKeyStore.class.getName());
    /**
     * Protected so that subclasses work on the same manager and wallet.
     */
    protected final KeyStoreManager keyStoreManager;

    public PopulatedKeyStore(Path keyStore, EnvironmentContext envCtx) throws PremigrationException {
        this(keyStore, null, envCtx);
    }

    public PopulatedKeyStore(Path keyStore, char[] pw, EnvironmentContext envCtx) throws PremigrationException {
        this.keyStoreManager = new KeyStoreManager(keyStore, envCtx);
        load(pw);
    }

    public PopulatedKeyStore(KeyStoreManager keyStoreManager) {
        this.keyStoreManager = keyStoreManager;
    }

    void load(char[] pw) throws PremigrationException {
        keyStoreManager.load(pw);
    }

    @Override
    public void usePassword(PasswordConsumer passwordConsumer, String keystoreAlias) throws PremigrationException {
        // The secret array is cleared in finally even when the consumer throws, so the consumer
        // must not keep a reference to it. A null alias hands null to the consumer.
        char [] pw = null;
        try{
            pw = getPassword(keystoreAlias);
            passwordConsumer.usePassword(pw);
        }finally {
            Utilities.clearCharArray(pw);
        }
    }

    @Override
    public Optional<Path> getKeyStoreDir() {
        return Optional.of(Paths.get(keyStoreManager.getKeyStoreDir()));
    }

    @Override
    public List<String> getAllAliases() throws PremigrationException {
        try {
            // Collections.list copies the alias enumeration into a new list, so callers get a
            // snapshot of the store.
            return Collections.list(keyStoreManager.getOracleWallet().getSecretStore().internalAliases());
        } catch (IOException | OracleSecretStoreException e) {
            throw new PremigrationException("ERROR1000", e, "Keystore operation failed");
        }
    }

    private char[] getPassword(String keystoreAlias) throws PremigrationException {
        if (keystoreAlias == null) {
            return null;
        }
        try {
            return keyStoreManager.getOracleWallet().getSecretStore().getSecret(keystoreAlias);
        } catch (IOException | OracleSecretStoreException e) {
            throw new PremigrationException("ERROR1000", e, "Keystore operation failed");
        }
    }

}
