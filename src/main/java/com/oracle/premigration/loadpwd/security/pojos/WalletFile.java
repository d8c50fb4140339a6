/*
 * Names the two wallet files and joins each one to a directory with a chosen separator; for
 * example, getFileName("/w", "/") on EWALLET gives the path /w/ewallet.p12.
 */
package com.oracle.premigration.loadpwd.security.pojos;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Files that make up a wallet.
 */
public enum WalletFile {
    EWALLET("ewallet.p12"),
    CWALLET("cwallet.sso");

    private final String fileName;

    WalletFile(String fileName) {
        this.fileName = fileName;
    }

    public Path getFileName(String baseDir) {
        return getFileName(baseDir, File.separator);
    }

    public Path getFileName(String baseDir, String fileSep) {
        return Paths.get(String.join(fileSep, baseDir, fileName));
    }
}
