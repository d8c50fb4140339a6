package com.oracle.premigration.loadpwd.security.keystorage;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.exceptions.PremigrationException;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A key store whose entries the password console changes through its manager.
 */
public class ModifiableKeyStore extends PopulatedKeyStore {

    /**
     * Loads the wallet of the folder; a folder without one gives an empty, new wallet.
     */
    public ModifiableKeyStore(Path keyStore, EnvironmentContext envCtx) throws PremigrationException {
        super(keyStore, envCtx);
    }

    private ModifiableKeyStore(KeyStoreManager keyStoreManager) {
        super(keyStoreManager);
    }

    public KeyStoreManager getKeyStoreManager() {
        return keyStoreManager;
    }

    /**
     * Starts an empty wallet in the folder of the current key store (the working directory when
     * there is none) and makes it the current key store, so look-ups see its unsaved entries.
     */
    public static ModifiableKeyStore newInstanceForEmptyKeystore(EnvironmentContext envCtx) {
        Path keyStoreDir = KeyStorage.getInstance().getKeyStoreDir()
                .orElse(Paths.get(System.getProperty("user.dir")));
        ModifiableKeyStore keyStore = new ModifiableKeyStore(new KeyStoreManager(keyStoreDir, envCtx));
        KeyStorage.setInstance(keyStore);
        return keyStore;
    }
}
