package com.oracle.premigration.loadpwd.security.keystorage;

import com.oracle.premigration.exceptions.PremigrationException;

/**
 * Is meant to be used with {@link PopulatedKeyStore} to be able to safely use the password in the provided function and delete the character array
 * of the password as soon as the function is executed. This way we make sure that the password is not stored in the heap for a long period.
 */
public interface PasswordConsumer {
    /**
     * The array is cleared as soon as this returns, so don't keep a reference to it. It is null
     * when no alias was given.
     */
    void usePassword(char []password) throws PremigrationException;
}
