// Stand-in for oracle.security.pki.OracleSecretStoreException (Oracle PKI library, not used here): the
// checked exception of the secret store of a wallet.
package oracle.security.pki;

public class OracleSecretStoreException extends Exception {

    private static final long serialVersionUID = 1L;

    public OracleSecretStoreException(String message) {
        super(message);
    }

    public OracleSecretStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
