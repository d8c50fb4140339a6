/*
 * Builds the names of one run's output files from a base name and a cleaned-up user prefix, and
 * turns each name into an absolute path under an output directory. Each getValidated* method first
 * checks the directory through getOutdirValidated, creating it if needed. It then rejects an
 * existing target that is read-only or is a directory. renameFilesForCDBSummary builds a second
 * container with a summary base name and moves files already written over to its names.
 */
package com.oracle.premigration.commons.io;

import com.oracle.premigration.commons.Constants;
import com.oracle.premigration.exceptions.AccessDeniedException;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.OFNC100;
import com.oracle.premigration.exceptions.OFNC101;
import com.oracle.premigration.exceptions.OFNC102;
import com.oracle.premigration.exceptions.OFNC103;
import com.oracle.premigration.exceptions.OFNC104;
import com.oracle.premigration.exceptions.OFNC105;
import com.oracle.premigration.helpers.Utilities;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import lombok.Value;

@Value
public final class OutputFilenamesContainer {

  private final String logOutputFilename;
  private final String jsonOutputFilename;
  private final String textOutputFilename; 
  private final String htmlOutputFilename;
  private final String propsOutputFilename;
  private final String zipOutputFilename;
  private final String csvOutputFilename;
  /**
   * Raw prefix as passed in, kept so renameFilesForCDBSummary can process it again; passing the
   * processed prefix would add a second underscore, turning run1_ into run1__.
   */
  private final String originalPrefix;
  private final String prefix;
  private final String outDir;
  
  public OutputFilenamesContainer(String outFilePrefix, String outDir) {
    this("premigration_advisor", outFilePrefix, outDir);
  }

  /**
   * Each name is prefix plus base plus a fixed suffix, except the CSV name, which leaves out the
   * base: with prefix run1 and the default base, the log is run1_premigration_advisor.log and the
   * CSV is run1_mpack_metrics.csv.
   */
  public OutputFilenamesContainer(String baseOutputFilename, String outFilePrefix, String outDir) {
    this.originalPrefix = outFilePrefix;
    this.prefix = processOutFilePrefix(outFilePrefix);
    this.outDir = outDir;
    this.logOutputFilename = prefix + baseOutputFilename + ".log";
    this.jsonOutputFilename = prefix + baseOutputFilename + "_report.json";
    this.textOutputFilename = prefix + baseOutputFilename + "_report.txt";
    this.htmlOutputFilename = prefix + baseOutputFilename + "_report.html";
    this.propsOutputFilename = prefix + baseOutputFilename + "_analysis.properties";
    this.zipOutputFilename = prefix + baseOutputFilename + ".zip";
    this.csvOutputFilename = prefix + "mpack_metrics.csv";
  }
  
  /**
   * A null or rejected prefix falls back to no prefix, so construction never fails on a bad
   * prefix; for example my db#1 becomes mydb1_, while 1abc prints an error text and yields no
   * prefix.
   */
  private String processOutFilePrefix(final String outFilePrefix) {
    String defaultPrefix = "";
    if(outFilePrefix == null) {
      return defaultPrefix;
    }
    final String validFilePrefix = getValidFilePrefix(outFilePrefix);
    if(validFilePrefix == null) {
      final String errorMsg = Utilities.getPremigrationErrorText("ERROR1011");
      System.out.println(errorMsg);
      return defaultPrefix;
    } else {
      if(!validFilePrefix.isEmpty()) {
        return validFilePrefix + "_";
      }
      return defaultPrefix;
    }

  }

  
  /**
   * A missing file passes because it is yet to be created; an existing one must be writable and
   * must not be a directory. The directory check runs on every call, so it may create the
   * directory.
   */
  private String getValidatedFilePath(final String fileName) throws CommonException, AccessDeniedException {
    final String validatedPath = getOutdirValidated(this.outDir);
    final Path path = Paths.get(validatedPath).resolve(fileName);
    String pathString = path.toAbsolutePath().toString();
    if (Files.exists(path)) {
        if (!Files.isWritable(path)) {
            throw new AccessDeniedException(pathString);
        }
        // Throw exception if the output file name is actually a directory
        if (Files.isDirectory(path)) {
            throw new OFNC105(path.toString());
        }
    }

    return pathString;
  }

  public String getValidatedLogFilePath() throws CommonException, AccessDeniedException {
    return getValidatedFilePath(logOutputFilename);
  }

  public String getValidatedTextReportPath() throws CommonException, AccessDeniedException {
      return getValidatedFilePath(textOutputFilename);
  }

  public String getValidatedHtmlReportPath() throws CommonException, AccessDeniedException {
    return getValidatedFilePath(htmlOutputFilename);
  }

  public String getValidatedJSONReportPath() throws CommonException, AccessDeniedException {
      return getValidatedFilePath(jsonOutputFilename);
  }

  public String getValidatedPropertiesFilePath() throws CommonException, AccessDeniedException {
    return getValidatedFilePath(propsOutputFilename);
  }

  public String getValidatedZipFilePath() throws CommonException, AccessDeniedException {
    return getValidatedFilePath(zipOutputFilename);
  }

  public String getValidatedMpackReportPath() throws CommonException, AccessDeniedException {
      return getValidatedFilePath(csvOutputFilename);
  }


  /**
   * Keeps only letters, digits, '-', '_' and '.'. It returns an empty string if nothing is left
   * and null if the result does not start with a letter, so -run and 9x are rejected.
   */
  private String getValidFilePrefix(final String fileName) {
    String name = fileName.replaceAll("[^-_.A-Za-z0-9]", "").trim();
    if (name.isEmpty()) {
        return "";
    }
    if (!Character.isAlphabetic(name.charAt(0))) {
        return null;
    }
    if (name.length() > 200) {
        name = name.substring(0, 199);
    }
    return name;
  }
  
  /**
   * Returns the canonical path for the output files directory, creating it if needed.
   * 
   * @throws CommonException   cannot resolve the directory path or issue to write on it
   */
  public static String getOutdirValidated(String outDir) throws CommonException {
      // Any IOException from resolving the canonical path, here or in getOutDirFile, is wrapped in
      // OFNC100 along with the raw directory string.
      try {
          File outDirFile = getOutDirFile(outDir);
          if (!outDirFile.canWrite()) {
              throw new OFNC103(outDirFile.getCanonicalPath(), "Cannot write on that path");
          }
          return outDirFile.getCanonicalPath();
      } catch (IOException e) {
          throw new OFNC100(e, outDir);
      }
    }
  
    /**
     * Returns the directory file for the output files directory, creating it if it does not exist.
     * 
     * @throws CommonException cannot resolve the directory path or issue to write on it
     */
    private static File getOutDirFile(String outDir) throws CommonException {
        File file = new File(outDir);
        // An existing path is returned without the length and '-' checks below, which only guard
        // creation.
        if (file.exists()) {
            return file;
        }
        // Reject an over-long path whose parent does not exist yet
        try {
            if (file.getCanonicalPath().length() > Constants.MAX_LENGTH_PATH) {
                if (!file.getParentFile().exists()) {
                    throw new OFNC101(Constants.MAX_LENGTH_PATH);
                }
            }
        } catch (IOException e1) {
            throw new OFNC100(e1, outDir);
        }

        // Path segments must not start with '-'
        String[] arr = outDir.split("/");
        // The split is on '/' only, and empty segments from leading or doubled slashes are
        // skipped, so out/-tmp is rejected while /data//out passes.
        for (String s : arr) {
            if (!s.isEmpty()) {
                if (s.charAt(0) == '-') {
                    throw new OFNC102();
                }
            }
        }
        
        // mkdirs also creates missing parents; a false result is reported as OFNC103 with the raw
        // path.
        if (file.mkdirs()) {
            return file;
        } else {
            throw new OFNC103(outDir);
        }
    }
  
  
  /**
   * Moves the log, JSON, HTML, text and zip files that exist to the summary names, replacing any
   * already there; the properties and CSV files stay put. An IOException partway through becomes
   * OFNC104 and leaves earlier moves done.
   */
  public OutputFilenamesContainer renameFilesForCDBSummary() throws CommonException, AccessDeniedException {

    final OutputFilenamesContainer summaryContainerNames = new OutputFilenamesContainer("premigration_advisor_summary", this.originalPrefix, this.outDir);
    Path src = null;
    Path dest = null;
    try {
      src = Paths.get(this.getValidatedLogFilePath());
      // Checking existence first skips an absent output instead of failing the move.
      if (Files.exists(src)) {
        dest = Paths.get(summaryContainerNames.getValidatedLogFilePath());
        Files.move(src, dest, StandardCopyOption.REPLACE_EXISTING);
      }
      src = Paths.get(this.getValidatedJSONReportPath());
      if (Files.exists(src)) {
        dest = Paths.get(summaryContainerNames.getValidatedJSONReportPath());
        Files.move(src, dest, StandardCopyOption.REPLACE_EXISTING);
      }
      src = Paths.get(this.getValidatedHtmlReportPath());
      if (Files.exists(src)) {
        dest = Paths.get(summaryContainerNames.getValidatedHtmlReportPath());
        Files.move(src, dest, StandardCopyOption.REPLACE_EXISTING);
      }
      src = Paths.get(this.getValidatedTextReportPath());
      if (Files.exists(src)) {
        dest = Paths.get(summaryContainerNames.getValidatedTextReportPath());
        Files.move(src, dest, StandardCopyOption.REPLACE_EXISTING);
      }
      src = Paths.get(this.getValidatedZipFilePath());
      if (Files.exists(src)) {
        dest = Paths.get(summaryContainerNames.getValidatedZipFilePath());
        Files.move(src, dest, StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException e) {
      throw new OFNC104(e);
    }
    return summaryContainerNames;
  }
  
}
