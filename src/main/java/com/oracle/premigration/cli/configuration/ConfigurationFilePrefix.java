/*
 * Holds the namespaces parsed from a prefixed parameter file together with the parameters of its
 * global section, and resolves the key store directory. getAndValidateKeyStore prefers a
 * "keystore" global parameter over the caller's default path, creates the directory when it is
 * absent, and then requires it to be readable and writable. Each of these failures raises
 * PremigrationException with code ERROR1000 and a localized message naming the path.
 */
package com.oracle.premigration.cli.configuration;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.PremigrationException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ConfigurationFilePrefix extends ConfigurationFile<List<NameSpace>> {

    /**
     * Filled by the reader from the global section; its keystore entry decides the key store path.
     */
    private final  Map<String, String> globalParameters = new HashMap<>();

    private final List<NameSpace> nameSpaceList = new ArrayList<>();

    private static final Language lang = Language.getInstance();

    @Override
    public List<NameSpace> getArguments() {
        return nameSpaceList;
    }

    @Override
    public void addGlobalParameters(String key, String value) {
        this.globalParameters.put(key, value);
    }

    @Override
    public void addGlobalParameters(Map<String, String> value) {
        this.globalParameters.putAll(value);
    }

    @Override
    public Map<String, String> getGlobalParameters() {
        return globalParameters;
    }

    @Override
    public void addNameSpace(NameSpace namesSpace) {
        this.nameSpaceList.add(namesSpace);
    }

    @Override
    public Path getAndValidateKeyStore(String path) throws PremigrationException {
        // Example: with global keystore=/data/ks and path /tmp/ks the result is /data/ks; without
        // a keystore key it is /tmp/ks. Paths.get(path) is evaluated in both cases because orElse
        // takes a value, not a supplier.
        final Path keyStorePath = Optional
                .ofNullable(getKeyStorageValue())
                .map(Paths::get)
                .orElse(Paths.get(path));

        // Key store directory exists already?
        if (! Files.exists(keyStorePath)) {

            // Create key store directory.
            try {
                // Also creates any missing parent directories.
                Files.createDirectories(keyStorePath);
            } catch (IOException e) {
                throw new PremigrationException("ERROR1000", e,
                        lang.txt("KSM_KEYSTORE_DIR_CREATE_FAILED", keyStorePath)
                );
            }
        }

        // Check if key store directory is readable and writeable.
        if (! Files.isReadable(keyStorePath)) {
            throw new PremigrationException("ERROR1000", lang.txt("KSM_KEYSTORE_DIR_NOT_READABLE", keyStorePath));
        }
        if (! Files.isWritable(keyStorePath)) {
            throw new PremigrationException("ERROR1000", lang.txt("KSM_KEYSTORE_DIR_NOT_WRITABLE", keyStorePath));
        }
        return keyStorePath;

    }

    /**
     * Returns null when there is no keystore key, so the Optional above falls back to the default
     * path; a keystore key mapped to null falls back the same way.
     */
    private String getKeyStorageValue() {
        return isKeyStorage() ?
                globalParameters.get("keystore") :
                null;
    }
    private boolean isKeyStorage() {
        return Optional.of(globalParameters)
                .map(properties -> properties.containsKey("keystore"))
                .orElse(false);
    }
}
