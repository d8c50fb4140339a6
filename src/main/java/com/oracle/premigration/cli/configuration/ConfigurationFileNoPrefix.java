/*
 * Holds the argument array built from a parameter file whose keys carry no namespace prefix, and
 * returns it unchanged from getArguments.
 */
package com.oracle.premigration.cli.configuration;

import com.oracle.premigration.exceptions.PremigrationException;

import java.nio.file.Path;
import java.util.Map;

public class ConfigurationFileNoPrefix extends ConfigurationFile<String[]> {

    final String[] args;

    public ConfigurationFileNoPrefix(String[] args) {
        this.args = args;
    }

    @Override
    public String[] getArguments() {
        return args;
    }

    /**
     * Global parameters and namespaces are not kept for the unprefixed form; these hooks discard
     * their input and the getter returns null.
     */
    @Override
    void addGlobalParameters(String key, String value) {

    }

    @Override
    void addGlobalParameters(Map<String, String> value) {

    }

    @Override
    Map<String, String> getGlobalParameters() {
        return null;
    }

    @Override
    void addNameSpace(NameSpace value) {

    }

    /**
     * Returns null, so no key store directory is resolved or created for this form.
     */
    @Override
    public Path getAndValidateKeyStore(String path) throws PremigrationException {
        return null;
    }
}
