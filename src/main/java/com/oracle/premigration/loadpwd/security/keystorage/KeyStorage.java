package com.oracle.premigration.loadpwd.security.keystorage;

import com.oracle.premigration.exceptions.PremigrationException;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * The key store that password look-ups use. Until one is set there is no wallet: no key-store
 * folder, no aliases, and a null password for any alias.
 */
public abstract class KeyStorage {

    private static KeyStorage instance = new KeyStorage() {
        @Override
        public void usePassword(PasswordConsumer passwordConsumer, String alias) throws PremigrationException {
            passwordConsumer.usePassword(null);
        }

        @Override
        public Optional<Path> getKeyStoreDir() {
            return Optional.empty();
        }

        @Override
        public List<String> getAllAliases() {
            return Collections.emptyList();
        }
    };

    public static KeyStorage getInstance() {
        return instance;
    }

    /**
     * Makes the given key store the one that getInstance returns.
     */
    public static void setInstance(KeyStorage keyStorage) {
        instance = keyStorage;
    }

    /**
     * Hands the password stored under the alias to the consumer and clears it afterwards.
     */
    public abstract void usePassword(PasswordConsumer passwordConsumer, String alias) throws PremigrationException;

    public abstract Optional<Path> getKeyStoreDir();

    public abstract List<String> getAllAliases() throws PremigrationException;
}
