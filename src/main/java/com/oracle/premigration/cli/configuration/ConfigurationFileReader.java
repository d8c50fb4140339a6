/*
 * Reads a key=value parameter file at construction and turns it into command-line style argument
 * arrays. Keys with a dot are grouped by the text before the first dot into per-namespace maps;
 * other keys go into one flat map. If any prefixed key was read, the result is a
 * ConfigurationFilePrefix with the global section merged into every other namespace; otherwise it
 * is a ConfigurationFileNoPrefix. The matching getter then returns the result and the other
 * returns null.
 */
package com.oracle.premigration.cli.configuration;

import com.oracle.premigration.exceptions.CONFFLRD100;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationFileReader {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(ConfigurationFileReader.class.getName());
    public static final String GLOBAL_NAMESPACE = "global";
    private final String configurationFilePath;
    private final ConfigurationFileMap<Map<String, String>> prefixConfigurationFileMap = new ConfigurationFileMap<>();
    private final ConfigurationFileMap<String> noPrefixConfigurationFileMap = new ConfigurationFileMap<>();
    private ConfigurationFile<List<NameSpace>> prefixConfigurationFile;
    private ConfigurationFile<String[]> noPrefixConfigurationFile;
    public ConfigurationFileReader(String filePath) throws CommonException {

        this.configurationFilePath = filePath;
        getArgumentsFromFile();

    }

    private void getArgumentsFromFile() throws CommonException {
        File configurationFile = new File(configurationFilePath);
        try {
            sanityChecks(configurationFile);

            getParametersFromFile(configurationFile);

            if (!prefixConfigurationFileMap.isEmpty() && !noPrefixConfigurationFileMap.isEmpty()){
            }
            // When both forms appear, the prefixed form wins and the unprefixed keys are dropped.
            if (!prefixConfigurationFileMap.isEmpty()){
                prefixConfigurationFile = new ConfigurationFilePrefix();
                // Must run before the loop: it removes the global section from the map, so it is
                // not added as a namespace, and copies its entries into each remaining one.
                applyGlobalParameters(prefixConfigurationFile);
                for (Map.Entry<String, Map<String, String>> parameter : prefixConfigurationFileMap.getConfigurationFile().entrySet()) {
                    prefixConfigurationFile.addNameSpace(new NameSpace(parameter.getKey(), convertParameterToArguments(parameter.getValue())));
                }
            }
            else {
                // A file with no key=value lines lands here and yields an empty argument array.
                noPrefixConfigurationFile = new ConfigurationFileNoPrefix(convertParameterToArguments(noPrefixConfigurationFileMap.getConfigurationMap()));
            }
        } catch (IOException exception){
            // The IOException message is dropped; only the path reaches CONFFLRD100.
            throw new CONFFLRD100(configurationFilePath);
        }

    }

    /**
     * A zero-byte file is rejected, but a file holding only blank lines passes and parses to
     * nothing.
     */
    private void sanityChecks(File file) throws IOException{
        if (!file.exists()) {
            throw new IOException("Parameter File does not exist.");
        }
        if (! file.isFile()) {
            throw new IOException("Parameter File is not a regular file");
        }
        if (! file.canRead()) {
            throw new IOException("Parameter File is not accessible");
        }

        if (file.length() == 0L) {
            throw new IOException("Parameter File is empty");
        }

    }

    /**
     * Emits --key for each entry, followed by its comma-separated values; a value of true in any
     * case gives the bare flag. Example: mode=TRUE gives [--mode] and schemas=HR,SCOTT gives
     * [--schemas, HR, SCOTT]. Flag order follows HashMap iteration, not file order.
     */
    private String[] convertParameterToArguments(Map<String, String> parameters) {
        List<String> args = new ArrayList<>();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            List<String> values = new ArrayList<>();
            String key = entry.getKey();
            String value = entry.getValue();
            if (!"true".equalsIgnoreCase(value)) {
                String[] parts2 = value.split(",");
                values.addAll(Arrays.asList(parts2));
            }
            args.add("--" + key);
            args.addAll(values);
        }
        return args.toArray(new String[0]);
    }

    /**
     * Lines without '=' are skipped, and only the first '=' splits, so values may contain '='. The
     * key splits at its first dot only: db1.schemas goes to namespace db1 with key schemas, a.b.c
     * to namespace a with key b.c, and an ALL prefix is rejected with ERROR5002. A later duplicate
     * key overwrites the earlier one.
     */
    private void getParametersFromFile(File configFile) throws IOException, PremigrationException {

        try (BufferedReader reader = new BufferedReader(new FileReader(configFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("=", 2);
                if (parts.length == 2){
                    String fullKey = parts[0].trim();
                    String value = parts[1].trim();
                    String[] keyParts =  fullKey.split("\\.", 2);
                    if (keyParts.length == 2){
                        String namespace = keyParts[0];
                        String key = keyParts[1];
                        if ("ALL".equalsIgnoreCase(namespace)) {
                            throw new PremigrationException("ERROR5002");
                        }
                        prefixConfigurationFile(prefixConfigurationFileMap,namespace, key, value);
                    }
                    else {
                        String key = keyParts[0];
                        noPrefixConfigurationFile(noPrefixConfigurationFileMap, key, value);
                    }
                }
            }
        }
    }

    private void noPrefixConfigurationFile(ConfigurationFileMap<String> configurationFile, String parameter, String value){
       configurationFile.addConfiguration(parameter, value);
    }

    private void prefixConfigurationFile(ConfigurationFileMap<Map<String, String>> configurationFile, String namespace, String parameter, String value){
        Map<String, String> namespaceConfig;
        if (!configurationFile.getConfigurationFile().containsKey(namespace)) {
            namespaceConfig = new HashMap<>();
        } else {
            namespaceConfig = configurationFile.getConfigurationFile().get(namespace);
        }
        namespaceConfig.put(parameter, value);
        // Putting the map back registers a namespace seen for the first time and is harmless for
        // an existing one.
        configurationFile.addConfiguration(namespace, namespaceConfig);
    }

    private void applyGlobalParameters(ConfigurationFile<List<NameSpace>> configFile){
        // The namespace keeps its case from the file and the lookup is exact, so only a lowercase
        // "global" prefix is treated as global.
        String globalNamespace = GLOBAL_NAMESPACE.toLowerCase();
        // For ConfigurationFilePrefix this is the live map, so the loop below sees the entries
        // added on the next line even though it was fetched first.
        Map<String, String> globalParameters = configFile.getGlobalParameters();
        configFile.addGlobalParameters(prefixConfigurationFileMap.getConfiguration(globalNamespace).orElse(Collections.emptyMap()));
        prefixConfigurationFileMap.removeConfiguration(globalNamespace);
        for (Map<String, String> config : prefixConfigurationFileMap.getConfigurationFile().values()) {
            for (Map.Entry<String, String> entry : globalParameters.entrySet()) {
                String key = entry.getKey();
                if (! "keystore".equalsIgnoreCase(key)) {
                    // putIfAbsent keeps a namespace's own value over the global one. Example:
                    // global.parallel=4 and db1.parallel=8 leave db1 at 8 and give db2 4. Keystore
                    // stays only in the global map, where getAndValidateKeyStore reads it.
                    config.putIfAbsent(key, entry.getValue());
                }
            }
        }
    }


    /**
     * Null when the file had no prefixed key.
     */
    public ConfigurationFile<List<NameSpace>> getPrefixConfigurationFile() {
        return prefixConfigurationFile;
    }

    public ConfigurationFile<String[]> getNoPrefixConfigurationFile() {
        return noPrefixConfigurationFile;
    }
}
