/*
 * Adds a keystore alias for a namespace and user without checking the namespace against the job
 * list and without testing the password. It logs both values, clears any existing alias through
 * verifyUser, adds the alias and lists the stored entries.
 */
package com.oracle.premigration.loadpwd.security.pojos;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.loadpwd.helpers.Job;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStoreManager;
import com.oracle.premigration.loadpwd.security.keystorage.KeyStorePasswordInfo;
import com.oracle.premigration.loadpwd.security.keystorage.PasswordConsole;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.List;

public class KeystoreEntryAdderGlobal extends KeystoreEntryAdder {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(KeystoreEntryAdderGlobal.class.getName());

    public KeystoreEntryAdderGlobal(KeyStorePasswordInfo passInfo, List<Job> jobList, KeyStoreManager keyStoreManager,
            EnvironmentContext envCtx) {
        super(passInfo, jobList, keyStoreManager, envCtx);
    }

    @Override
    public void addEntry() throws PremigrationException {
	log.info("NameSpace: " + passInfo.getNameSpace());
	log.info("User " + passInfo.getUser());
	// Must run before addAlias so the old alias is gone when the new one is added.
	verifyUser();
	keyStoreManager.addAlias(passInfo.getAlias());
		PasswordConsole.listPasswordInfo(envCtx);
    }

}
