/*
 * Checks how ConfigurationFileReader turns a key=value parameter file into arguments. A file
 * without dotted prefixes becomes one flat array of command-line arguments. A file of prefix.key
 * lines becomes named NameSpaces that take defaults from the global prefix. The reserved namespace
 * all makes the constructor throw. Each test writes its file through write and reads the result
 * only through the reader's two getters, expecting the getter for the other file kind to return
 * null.
 */
package com.oracle.premigration.cli.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oracle.premigration.exceptions.PremigrationException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationFileReaderTest {

    @TempDir
    Path dir;

    private String write(String... lines) throws Exception {
        Path file = dir.resolve("test.par");
        Files.write(file, Arrays.asList(lines));
        return file.toString();
    }

    @Test
    void fileWithoutPrefixGivesCommandLineArguments() throws Exception {
        ConfigurationFileReader reader = new ConfigurationFileReader(write(
                "full=TRUE", "schemas=HR,SCOTT", "a line without an equals sign", "outdir=/tmp/a", "outdir=/tmp/b"));

        assertNull(reader.getPrefixConfigurationFile());
        List<String> args = Arrays.asList(reader.getNoPrefixConfigurationFile().getArguments());
        // Six entries are expected: --full, then --schemas HR SCOTT, then --outdir /tmp/b. The
        // line without an equals sign is dropped, the repeated outdir keeps only its last value,
        // and HR and SCOTT arrive as separate arguments after --schemas.
        assertEquals(6, args.size());
        assertEquals("--schemas", args.get(args.indexOf("HR") - 1));
        assertEquals("SCOTT", args.get(args.indexOf("HR") + 1));
        assertEquals("/tmp/b", args.get(args.indexOf("--outdir") + 1));
        int full = args.indexOf("--full");
        // TRUE is not passed as a value, so --full must be last or followed by another option;
        // indexOf is used throughout because the test does not rely on the order of options.
        assertTrue(full == args.size() - 1 || args.get(full + 1).startsWith("--"));
    }

    @Test
    void fileWithPrefixGivesNameSpacesWithGlobalOptions() throws Exception {
        Path keyStore = dir.resolve("wallet");
        ConfigurationFileReader reader = new ConfigurationFileReader(write(
                "global.username=system", "global.keystore=" + keyStore, "global.targetcloud=atps",
                "db1.connectstring=jdbc:oracle:thin:@//h:1521/db1",
                "db2.connectstring=jdbc:oracle:thin:@//h:1521/db2", "db2.username=scott",
                "dropped=because the file has prefixes"));

        assertNull(reader.getNoPrefixConfigurationFile());
        ConfigurationFile<List<NameSpace>> file = reader.getPrefixConfigurationFile();
        Map<String, NameSpace> byName = file.getArguments().stream()
                .collect(Collectors.toMap(NameSpace::getName, Function.identity()));
        // Only db1 and db2 become namespaces; global supplies shared values, and the unprefixed
        // line is dropped because the file uses prefixes.
        assertEquals(2, byName.size());
        // db1 takes username from global, while db2's own username overrides it and db2 still
        // takes targetcloud from global.
        assertEquals("system", byName.get("db1").getArgumentValue("--username"));
        assertEquals("scott", byName.get("db2").getArgumentValue("--username"));
        assertEquals("atps", byName.get("db2").getArgumentValue("--targetcloud"));
        // keystore is not copied into the namespaces as an argument; it comes back through
        // getAndValidateKeyStore, which returns the configured path rather than the one passed in
        // and leaves that path existing as a directory.
        assertNull(byName.get("db1").getArgumentValue("--keystore"));
        assertNull(byName.get("db1").getArgumentValue("--dropped"));

        assertEquals(keyStore, file.getAndValidateKeyStore(dir.resolve("unused").toString()));
        assertTrue(Files.isDirectory(keyStore));
    }

    @Test
    void namespaceAllIsRejected() throws Exception {
        String file = write("all.connectstring=x");
        PremigrationException e = assertThrows(PremigrationException.class, () -> new ConfigurationFileReader(file));
        // The reader rejects the namespace all with the error name ERROR5002.
        assertEquals("ERROR5002", e.getErrorName());
    }
}
