// Stand-in for oracle.security.pki.OraclePKIProvider (Oracle PKI library, not used here): the security
// provider that the program installs before it connects. It registers no services of its own.
package oracle.security.pki;

import java.security.Provider;

public class OraclePKIProvider extends Provider {

    private static final long serialVersionUID = 1L;

    public OraclePKIProvider() {
        super("OraclePKI", "1.0", "Stand-in PKI provider; wallets are PKCS12 files handled by the JDK");
    }
}
