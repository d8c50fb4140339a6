/*
 * Abstract contract for a parsed parameter file: a typed argument payload, package-private hooks
 * for global parameters and namespaces, and a key store directory resolver that may throw
 * PremigrationException.
 */
package com.oracle.premigration.cli.configuration;

import com.oracle.premigration.exceptions.PremigrationException;

import java.nio.file.Path;
import java.util.Map;

public abstract class ConfigurationFile<T> {
    public abstract T getArguments();
    abstract void addGlobalParameters(String key, String value);
    abstract void addGlobalParameters(Map<String, String> value);
    abstract Map<String, String> getGlobalParameters();
    abstract void addNameSpace(NameSpace value);
    public abstract Path getAndValidateKeyStore(String path) throws PremigrationException;
}
