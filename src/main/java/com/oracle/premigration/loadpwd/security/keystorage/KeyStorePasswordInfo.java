package com.oracle.premigration.loadpwd.security.keystorage;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One entry named in the password console: "add db1 -user scott -nocheck" gives ("db1", "scott",
 * true).
 */
@Getter
@AllArgsConstructor
public class KeyStorePasswordInfo {

    private final String nameSpace;
    private final String user;
    private final boolean noCheck;

    /**
     * The key-store alias of the entry, "namespace.user".
     */
    public String getAlias() {
        return PasswordConsole.getAlias(nameSpace, user);
    }
}
