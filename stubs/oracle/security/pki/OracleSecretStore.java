// Stand-in for oracle.security.pki.OracleSecretStore (Oracle PKI library, not used here): the secrets of a
// wallet, kept as secret key entries of a JDK PKCS12 key store. Aliases are not case-sensitive.
package oracle.security.pki;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import javax.crypto.spec.SecretKeySpec;

public class OracleSecretStore {

    private static final String TYPE = "PKCS12";
    private static final String KEY_ALGORITHM = "HmacSHA256";

    private final KeyStore keyStore;
    /** Protects the entries held in memory: the password the file was read with. */
    private final KeyStore.PasswordProtection protection;

    private OracleSecretStore(KeyStore keyStore, char[] password) {
        this.keyStore = keyStore;
        this.protection = new KeyStore.PasswordProtection(password == null ? new char[0] : password);
    }

    OracleSecretStore() {
        this(newKeyStore(), null);
    }

    private static KeyStore newKeyStore() {
        try {
            KeyStore ks = KeyStore.getInstance(TYPE);
            ks.load(null, null);
            return ks;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("The JDK has no " + TYPE + " key store", e);
        }
    }

    static OracleSecretStore read(Path file, char[] password) throws IOException {
        char[] pw = password == null ? new char[0] : password;
        try (InputStream in = Files.newInputStream(file)) {
            KeyStore ks = KeyStore.getInstance(TYPE);
            ks.load(in, pw);
            return new OracleSecretStore(ks, pw);
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot read the wallet " + file, e);
        }
    }

    void write(Path file, char[] password) throws IOException, OracleSecretStoreException {
        char[] pw = password == null ? new char[0] : password;
        KeyStore.PasswordProtection target = new KeyStore.PasswordProtection(pw);
        try {
            KeyStore out = KeyStore.getInstance(TYPE);
            out.load(null, null);
            for (String alias : Collections.list(keyStore.aliases())) {
                out.setEntry(alias, keyStore.getEntry(alias, protection), target);
            }
            try (OutputStream os = Files.newOutputStream(file)) {
                out.store(os, pw);
            }
        } catch (GeneralSecurityException e) {
            throw new OracleSecretStoreException("Cannot write the wallet " + file, e);
        }
    }

    public Enumeration<String> internalAliases() throws OracleSecretStoreException {
        try {
            return keyStore.aliases();
        } catch (GeneralSecurityException e) {
            throw new OracleSecretStoreException("Cannot list the secrets", e);
        }
    }

    public boolean containsAlias(String alias) throws OracleSecretStoreException {
        try {
            return keyStore.containsAlias(alias);
        } catch (GeneralSecurityException e) {
            throw new OracleSecretStoreException("Cannot look up " + alias, e);
        }
    }

    public char[] getSecret(String alias) throws OracleSecretStoreException {
        try {
            KeyStore.Entry entry = keyStore.getEntry(alias, protection);
            if (!(entry instanceof KeyStore.SecretKeyEntry)) {
                throw new OracleSecretStoreException("No secret is stored for " + alias);
            }
            byte[] encoded = ((KeyStore.SecretKeyEntry) entry).getSecretKey().getEncoded();
            CharBuffer chars = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(encoded));
            char[] secret = Arrays.copyOf(chars.array(), chars.limit());
            Arrays.fill(encoded, (byte) 0);
            Arrays.fill(chars.array(), '\0');
            return secret;
        } catch (GeneralSecurityException e) {
            throw new OracleSecretStoreException("Cannot read the secret of " + alias, e);
        }
    }

    /**
     * Stores the secret under the alias, replacing any secret stored there. The secret may not be
     * empty.
     */
    public void setSecret(String alias, char[] secret) throws OracleSecretStoreException {
        ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(secret));
        byte[] encoded = Arrays.copyOf(bytes.array(), bytes.limit());
        try {
            keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(new SecretKeySpec(encoded, KEY_ALGORITHM)), protection);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new OracleSecretStoreException("Cannot store the secret of " + alias, e);
        } finally {
            Arrays.fill(encoded, (byte) 0);
            Arrays.fill(bytes.array(), (byte) 0);
        }
    }

    public void deleteSecret(String alias) throws OracleSecretStoreException {
        try {
            keyStore.deleteEntry(alias);
        } catch (GeneralSecurityException e) {
            throw new OracleSecretStoreException("Cannot delete the secret of " + alias, e);
        }
    }
}
