/*
 * Keyed store of parsed configuration entries backed by one HashMap; adding an existing key
 * replaces its value, and a missing key gives an empty Optional.
 */
package com.oracle.premigration.cli.configuration;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class ConfigurationFileMap<T>{
    private final Map<String, T> configurationMap = new HashMap<>();
    public void addConfiguration(String key, T value) {
        this.configurationMap.put(key, value);
    }

    public Optional<T> getConfiguration(String key) {
        return Optional.ofNullable(this.configurationMap.get(key));
    }

    public T removeConfiguration(String key) {
        return this.configurationMap.remove(key);
    }

    /**
     * Returns the backing map itself, as getConfigurationMap does, so callers that change it
     * change this store.
     */
    public Map<String, T> getConfigurationFile() {
        return configurationMap;
    }

    public boolean isEmpty() {
        return configurationMap.isEmpty();
    }

    public Map<String, T> getConfigurationMap() {
        return configurationMap;
    }
}
