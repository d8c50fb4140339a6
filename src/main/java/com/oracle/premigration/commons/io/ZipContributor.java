package com.oracle.premigration.commons.io;

import com.oracle.premigration.reports.json.CpatJsonIgnore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Entries added by ZipFileHelper.generateZipFile. Backslashes in the relative path are turned into
 * '/', and that closes each stream after copying it.
 */
public interface ZipContributor {
    /**
     * @return the name of the entry, possibly including an arbitrary path. Use "/" path separator if path present.
     */
    @CpatJsonIgnore
    String getZipRelativeFilePath();

    /**
     * @return An InputStream to stream in the file to be added to the zip file. The Cpat code is responsible for
     *         closing the inputStream once streaming is complete.
     * @throws IOException if the stream cannot be opened
     */
    @CpatJsonIgnore
    InputStream getZipEntryStream() throws IOException;
}
