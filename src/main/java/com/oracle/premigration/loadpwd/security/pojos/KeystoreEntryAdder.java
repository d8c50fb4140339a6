/*
 * Holds the password info, job list, keystore manager and environment that the keystore entry
 * adders share. It also gives them verifyUser, which clears an existing alias before a new one is
 * added. Subclasses override addEntry and call verifyUser ahead of addAlias.
 */
package com.oracle.premigration.loadpwd.security.pojos;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.loadpwd.helpers.Job;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStoreManager;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStorePasswordInfo;
import com.oracle.premigration.loadpwd.security.keystorage.PasswordConsole;

import java.util.List;
import java.util.logging.Level;

public abstract class KeystoreEntryAdder {

    protected static final Language lang = Language.getInstance();

    protected final KeyStorePasswordInfo passInfo;
    
    protected final List<Job> jobList;
    
    protected final KeyStoreManager keyStoreManager;
    
    protected final EnvironmentContext envCtx;

    public KeystoreEntryAdder(KeyStorePasswordInfo passInfo, List<Job> jobList, KeyStoreManager keyStoreManager,
            EnvironmentContext envCtx) {
        super();
        this.passInfo = passInfo;
        this.jobList = jobList;
        this.keyStoreManager = keyStoreManager;
        this.envCtx = envCtx;
    }
    
    /**
     * The base version does nothing; the global and user adders override it.
     */
    public void addEntry() throws PremigrationException{}
    
    public String verifyUser() throws PremigrationException {

	// Namespace and user are upper-cased for the lookup, but the alias to delete is built from the
	// unchanged namespace and the returned user.
	String user = PasswordConsole.lookUpPasswordInfo(passInfo.getNameSpace().toUpperCase(),
		passInfo.getUser().toUpperCase());
	// A single space is taken to mean no entry exists; any other value has its alias deleted and
	// is then returned to the caller.
	if (!" ".equalsIgnoreCase(user)) {
	    // an alias already exists for this user, remove it first
		Utilities.printAndLogErrorMessage(lang.txt("PWDP_DELETE_EXISTING_ALIAS", user), envCtx, Level.INFO);
	    keyStoreManager.deleteAlias(PasswordConsole.getAlias(passInfo.getNameSpace(), user));
	}
	return user;
    }
}
