// Stand-in for oracle.security.pki.OracleWallet (Oracle PKI library, not used here): a wallet file that
// holds a secret store. The file is a JDK PKCS12 key store, protected by the wallet password, or by an
// empty password for an auto-login file.
package oracle.security.pki;

import java.io.IOException;
import java.nio.file.Path;

public class OracleWallet {

    private Path file;
    private char[] password;
    private OracleSecretStore secretStore;

    /**
     * A new wallet with an empty secret store, not yet saved anywhere.
     */
    public OracleWallet() {
        this.secretStore = new OracleSecretStore();
    }

    /**
     * Opens the wallet file; a null password opens an auto-login file. The file is read when the
     * secret store is first asked for.
     */
    public void open(Path file, char[] password) {
        this.file = file;
        this.password = password == null ? null : password.clone();
        this.secretStore = null;
    }

    /**
     * @throws IOException when the wallet file cannot be read, or its password is wrong.
     */
    public OracleSecretStore getSecretStore() throws IOException {
        if (secretStore == null) {
            secretStore = OracleSecretStore.read(file, password);
        }
        return secretStore;
    }

    /**
     * Writes the secrets to the file, protected by the password; a null password writes an
     * auto-login file.
     */
    public void saveAs(Path file, char[] password) throws IOException, OracleSecretStoreException {
        getSecretStore().write(file, password);
    }
}
