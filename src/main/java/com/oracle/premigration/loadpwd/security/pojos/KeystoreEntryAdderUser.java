/*
 * Adds a keystore alias for a user of a known namespace and, unless checking is switched off,
 * tests the stored password by logging in to that namespace's database. addEntry finds the
 * matching job, replaces any existing alias, reads the secret back from the wallet and passes it
 * to verifyPassword; a failed login removes the alias again. The stored entries are listed at the
 * end, except when the namespace is unknown or an error ends the check.
 */
package com.oracle.premigration.loadpwd.security.pojos;

import com.oracle.premigration.cli.configuration.NameSpace;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.loadpwd.helpers.Job;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStoreManager;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStorePasswordInfo;
import com.oracle.premigration.loadpwd.security.keystorage.PasswordConsole;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

import oracle.security.pki.OracleSecretStoreException;

import org.apache.commons.cli.ParseException;

public class KeystoreEntryAdderUser extends KeystoreEntryAdder {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(KeystoreEntryAdderUser.class.getName());

    public KeystoreEntryAdderUser(KeyStorePasswordInfo passInfo, List<Job> jobList, KeyStoreManager keyStoreManager,
            EnvironmentContext envCtx) {
        super(passInfo, jobList, keyStoreManager, envCtx);

    }

    @Override
    public void addEntry() throws PremigrationException {

	log.info("Name space: " + passInfo.getNameSpace());
	log.info("User " + passInfo.getUser());
	Job config = verifyNameSpace(jobList, passInfo.getNameSpace());
	// An unknown namespace stops here, before the keystore is touched.
	if (config == null) {
		Utilities.printAndLogErrorMessage(lang.txt("PWDP_INVALID_NAMESPACE", passInfo.getNameSpace()), envCtx, Level.INFO);
	    return;
	}
	String user = verifyUser();
	keyStoreManager.addAlias(passInfo.getAlias());
	char[] password;
	try {
	    // With no check the alias stays as added and no connection is tried.
	    if (passInfo.isNoCheck()) {
		PasswordConsole.listPasswordInfo(envCtx);
		return;
	    }
	    // The password is read back from the wallet, so the check tests what was actually stored.
	    password = keyStoreManager.getOracleWallet().getSecretStore().getSecret(passInfo.getAlias());
	    if (verifyPassword(config.getNameSpace(), passInfo.getUser(), password)) {	 
		Utilities.printAndLogErrorMessage(lang.txt("PWDP_INVALID_CREDENTIAL", passInfo.getUser()), envCtx, Level.INFO);
		keyStoreManager.deleteAlias(passInfo.getAlias());
	    }
	} catch (ParseException | OracleSecretStoreException | IOException | SQLException e) {
		Utilities.printAndLogErrorMessage(lang.txt("PWDP_INVALID_CREDENTIAL", passInfo.getUser()), envCtx, Level.INFO);
	    return;
	}
	PasswordConsole.listPasswordInfo(envCtx);
    }

    /**
     * Returns the first job whose namespace name equals the given one ignoring case, or null when
     * none matches or the list is empty.
     */
    private static Job verifyNameSpace(List<Job> configList, String nameSpace) {
	  for (Job config:configList) {
	      if (config.getNameSpace().getName().equalsIgnoreCase(nameSpace))
	 	return config;
	  }
	return null;
    }

    /**
     * Try to connect to the database to verify that user name and password 
     * are correct using the connection string of the name space     
     * @param name - The name space holding the connection string
     * @param user - The user for which the password will be stored 
     * @param password - the password
     * @return true if the connection could not be established
     * @throws ParseException 
     * @throws SQLException 
     */
    public static boolean verifyPassword(NameSpace name, String user, char[] password) throws ParseException, SQLException {

	String connectionString = name.getArgumentValue("--connectstring");
	
	Connection connection=null;

	try {
	    connection = DriverManager.getConnection(connectionString, user, String.valueOf(password));
	    // true means failure, so a null connection counts as a failed login.
	    return connection == null;
	} catch (SQLException e) {
	    // Any connection error is reported as a bad credential rather than thrown.
	    return true;
	} finally {
	    if (connection != null) {
		try {
		    connection.close();
		} catch (SQLException e) {
		    log.info(e.getMessage());
		}
	    }
	}


    }
}
