package com.oracle.premigration.commons.io;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.AccessDeniedException;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.AppVersion;
import com.oracle.premigration.helpers.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileHelper  {
	static final Language lang = Language.getInstance();
    private ZipFileHelper() {
        // utility class, not to be instantiated
    }
    
	/**
	 * Generate the ZIP file with all the dependent objects appended via the ExecutionContext
	 * 
	 * @param exeCtx
	 */
	public static void generateZipFile(ExecutionContext exeCtx) {
		if (exeCtx == null) {
			return;
		}

		String zipFileName;
		try {
			zipFileName = exeCtx.getOutputFilenamesContainer().getValidatedZipFilePath();
		} catch (AccessDeniedException | CommonException e) {
			StdUtil.errPrintln(e instanceof CommonException ? Utilities.getErrorTextNoAction(((CommonException) e).getErrorBase(),
					e, ((CommonException) e).getReplacements()) : e.getMessage());
			return;
		}

		// One 8 KiB buffer is reused for every entry.
		byte[] buffer = new byte[8 * 1024];
		try (FileOutputStream fileOut = new FileOutputStream(zipFileName);
				ZipOutputStream zipOut = new ZipOutputStream(fileOut);) {

			zipOut.setComment("Zip file created by CPAT version " + AppVersion.getVersionString() + " on "
					+ Utilities.getISODateTimeString(new Date()));
			zipOut.setMethod(ZipOutputStream.DEFLATED);
			// The TreeSet order puts "a/" before "a/b/", so folder entries are written before
			// anything inside them.
			TreeSet<String> uniqueFolderPaths = collectUniqueFolderPaths(exeCtx.getZipContents());

			// create the folders in the zip
			for (String folderPath : uniqueFolderPaths) {
				zipOut.putNextEntry(new ZipEntry(folderPath));
				zipOut.closeEntry();
			}

			// write content to zip
			for (ZipContributor zipContributor : exeCtx.getZipContents()) {
				final String relativePath = standardizePath(zipContributor.getZipRelativeFilePath());
				// Two contributors with the same path make putNextEntry throw a ZipException. That
				// is reported through the IOException handler, and the zip stays incomplete.
				zipOut.putNextEntry(new ZipEntry(relativePath));

				try (InputStream inputStream = zipContributor.getZipEntryStream()) {
					int amountRead;
					while ((amountRead = inputStream.read(buffer)) > 0) {
						zipOut.write(buffer, 0, amountRead);
					}
				}
				zipOut.closeEntry();
			}

			final String zipLocationMsg = lang.txt("APP_ZIPFILE_LOCATION_MSG", zipFileName);
			exeCtx.getEnvCtx().getPrintStream().println(zipLocationMsg);

		} catch (CommonException e) {
			StdUtil.errPrintln("Exception generating ZipFile: " + e.getCustomCause(false));
		} catch (IOException e) {
			StdUtil.errPrintln("Exception generating ZipFile: " + e.getMessage());
		}

	}


	/**
	 * Creates a set of paths "representing" the folder and all of the sub-folders mentioned in the zip content collection
	 * @param zipContributors
	 * @return the sorted set of folder paths, each ending with "/"
	 */
	private static TreeSet<String> collectUniqueFolderPaths(final Set<ZipContributor> zipContributors) {
		TreeSet<String> uniqueFolderPaths = new TreeSet<>();// by using TreeSet, uniqueness is guaranteed...

		for (ZipContributor zipContributor : zipContributors) {
			final String relativePath = standardizePath(zipContributor.getZipRelativeFilePath());
			int fromIndex = 0; int separatorLoc = 0;
			// add all possible subpaths which are subpaths of the original folder
			while (relativePath.indexOf("/", fromIndex) > 0) {
				separatorLoc = relativePath.indexOf("/", fromIndex);
				String folderPath = relativePath.substring(0, separatorLoc + 1);
				uniqueFolderPaths.add(folderPath);
				fromIndex = separatorLoc + 2; // skip past previous "/" before looking for next one
			}
		}

		return uniqueFolderPaths;
	}


    /**
     * Returns a ZipContributor based on a local file system file
     * @param zipRelativeFilePath  Path within the zip file with "/" as the separator
     * @param actualFilePath path to the file in the file system
     * @return a ZipContributor reading the given file
     */
    public static ZipContributor createZipContributorForFile(String zipRelativeFilePath, String actualFilePath) {

    	// The file is opened each time getZipEntryStream is called. It is read when the zip is
    	// built, so a missing file only shows up then, as an IOException.
    	return new ZipContributor() {

			@Override
			public String getZipRelativeFilePath() {
				return zipRelativeFilePath;
			}
			@Override
			public InputStream getZipEntryStream() throws IOException {
				return Files.newInputStream(new File(actualFilePath).toPath());
			}
    	};
    }



	/*
	 * Standardize the path to have only '/' separators
	 */
	private static String standardizePath(String relativePath) {
		return relativePath.replace("\\", "/");
	}      
}
