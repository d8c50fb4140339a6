/*
 * Lists three wallet states: NEW, AUTO_LOGIN and PASSWORD.
 */
package com.oracle.premigration.loadpwd.security.keystorage;

public enum WalletState {
    NEW,
    AUTO_LOGIN,
    PASSWORD
}
