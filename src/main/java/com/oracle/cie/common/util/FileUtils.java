package com.oracle.cie.common.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class FileUtils {


  // method to map a composite key to a valid filename
  public static String mapNameToFileName(String name) {
    // step one: convert the string to a array of bytes using UTF-8
    byte[] bytes = null;
    try {
      bytes = name.getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      bytes = name.getBytes();
    }

    // each input byte yields at most two output bytes
    byte[] filenameBuf = new byte[Math.max(1024, bytes.length * 2)];
    int pos = 0;
    boolean suffixRequired = false;

    for (int i = 0; i < bytes.length; i++) {
      if (((bytes[i] >= 'a') && (bytes[i] <= 'z'))
        || ((bytes[i] >= '0') && (bytes[i] <= '9'))
        || (bytes[i] == (byte) '-')
        || (bytes[i] == (byte) '_')
        || (bytes[i] == (byte) '+')
        || (bytes[i] == (byte) '$')) {
        filenameBuf[pos++] = bytes[i];
      } else if ((bytes[i] >= 'A') && (bytes[i] <= 'Z')) {
        filenameBuf[pos++] = bytes[i];
        // Uppercase is kept but forces the hash suffix, so names differing only in case still get
        // distinct file names.
        suffixRequired = true;
      } else if (bytes[i] == (byte) ' ') {
        // A literal '_' also produces '_', so the hash suffix tells the two apart.
        filenameBuf[pos++] = (byte) '_';
        suffixRequired = true;
      } else {
        suffixRequired = true;
        // Any other byte, including each byte of a multibyte UTF-8 character, becomes two
        // lowercase hex digits; '.' gives "2e".
        String hex = asHex(bytes[i]);
        byte[] hexBytes = hex.getBytes();
        System.arraycopy(hexBytes, 0, filenameBuf, pos, hexBytes.length);
        pos += hexBytes.length;
      }
    }

    String filename = new String(filenameBuf, 0, pos);
    if (filename.length() > MAX_FILENAME_LENGTH) {
      // Keeps 99 characters, so with "-" and at most four hash characters the name stays within
      // 104.
      filename = filename.substring(0, MAX_FILENAME_LENGTH - 1);
      suffixRequired = true;
    }

    if (suffixRequired) {
      // The hash comes from the original name, not the mapped one. A hashCode of -123456 gives
      // "-123456", cut to its last four characters "3456"; a short negative hash such as -12 keeps
      // its sign, giving "--12".
      String hashSuffix = "" + name.hashCode();
      if (hashSuffix.length() > SUFFIX_LENGTH) {
        hashSuffix = hashSuffix.substring(hashSuffix.length() - SUFFIX_LENGTH);
      }
      return filename + "-" + hashSuffix;
    } else {
      return filename;
    }
  }

  private static String asHex(int b) {
    char[] buf = new char[2];
    // Masks keep only the low eight bits, so a sign-extended byte such as -61 still yields "c3".
    buf[0] = HEX_CHARS[(b & (0x00F0)) >> 4];
    buf[1] = HEX_CHARS[(b & (0x000F)) >> 0];
    return new String(buf);
  }

  // returns null only for a null argument; falls back to the absolute file if canonicalization fails
  public static File getFile(String file){
      return file == null ? null : getFile(new File(file));
  }

  // returns null only for a null argument; falls back to the absolute file if canonicalization fails
  public static File getFile(File file) {
      if (file == null) return null;
      try {
          return file.getCanonicalFile();
      } catch (Exception ex) {
          s_log.log(Level.SEVERE, "Wasn't able to convert file to canonical form", ex);
          return file.getAbsoluteFile();
      }
  }

  /**
   * Checks if two file contain the same contents using a regex to filter out the contents that are not considered
   * when determining equality.
   *
   *
   * @param file1 - file 1 to be compared.
   * @param file2 - file 2 to be compared.
   * @param regex - Regular expression in which the delimiter is created for file1 and file2
   *
   * @return boolean - true if contents are identical, false otherwise.
   *
   * @throws java.io.IOException
   */
  public static boolean areFilesEqual(File file1, File file2, Pattern regex) throws IOException {

    // The same canonical path counts as equal even if the file does not exist.
    if (file1.getCanonicalPath().equals(file2.getCanonicalPath())) return true;

    if (!(file1.exists() && file2.exists() && file1.isFile() && file2.isFile())) return false;

    //If a regex is provided, then replace the regex with nothing in both files.
    if (!StringUtil.isNullOrEmpty(regex.pattern())) {
        // The temporary copies are created in each original's own directory.
        File temp1 = FileUtils.replacePattern(file1, regex);
        File temp2 = FileUtils.replacePattern(file2, regex);
        try {
            if (temp1 == null || temp2 == null) {
                throw new IOException("Failed to replace pattern " + regex + " in " + file1 + " or " + file2);
            }
            return areFilesEqual(temp1, temp2);
        } finally {
            if (temp1 != null) temp1.delete();
            if (temp2 != null) temp2.delete();
        }
    }

    return areFilesEqual(file1, file2);
  }

  /**
   * Check if two files have identical content
   * If it throws an Exception both files should be considered "not equal"
   *
   * @param file1, one of two files to compare
   * @param file2, second of two files to compare
   * @return true: both files have identical contents
   *         false: Otherwise
   * @throws java.io.IOException
   */
  public static boolean areFilesEqual(File file1, File file2)
          throws IOException {
      final int BUFFER_SIZE = 100000;
      InputStream input1 = null;
      InputStream input2 = null;
      try {
          input1 = new FileInputStream(file1);
          input2 = new FileInputStream(file2);
          ReadableByteChannel ch1 = Channels.newChannel(input1);
          ReadableByteChannel ch2 = Channels.newChannel(input2);
          ByteBuffer buf1 = ByteBuffer.allocateDirect(BUFFER_SIZE);
          ByteBuffer buf2 = ByteBuffer.allocateDirect(BUFFER_SIZE);
          int n1, n2;
          while (true) {
              n1 = ch1.read(buf1);
              n2 = ch2.read(buf2);
              if (n1 == -1 || n2 == -1) break;
              buf1.flip();
              buf2.flip();
              // compareTo looks only at the bytes between position and limit, so final reads of
              // different lengths compare unequal.
              if (buf1.compareTo(buf2) != 0) {
                  // Files not equal
                  return false;
              }
              buf1.clear();
              buf2.clear();
          }

          // equal only if both files reached their end together
          return n1 == n2;
      } finally {
          if (input1 != null) input1.close();
          if (input2 != null) input2.close();
      }
  }


  /**
   * Replaces regular expression in a file.
   *
   * @param file - file input
   * @param regex - the regex to be replaced.
   * @return temporary file holding the remaining text, to be compared to another file that has the same method run;
   *         null if it could not be created
   * @throws java.io.IOException
   */
  public static File replacePattern(File file, Pattern regex) throws IOException {
    File tempFile = null;
    FileInputStream input = null;
    InputStreamReader reader = null;
    Scanner scan = null;
    Scanner lineScan = null;
    StringBuilder builder = new StringBuilder();
    try {
      input = new FileInputStream(file);
      // Reads with the platform default charset; the temp file is written with it too.
      reader = new InputStreamReader(input);
      scan = new Scanner(reader);
      scan.useDelimiter(regex);
      String token;
      while (scan.hasNext()) {
        token = scan.next();
        // Whitespace-only tokens are dropped and the rest joined with no separator, so
        // whitespace-only stretches between matches do not affect the comparison.
        if (!token.trim().isEmpty()) {
          builder.append(token);
        }
      }
      //Write data to a temp file with the name of the file passed, with extension removed.
      int extensionIndex = file.getName().lastIndexOf(".");
      if (extensionIndex == -1)
      {
        extensionIndex = file.getName().length();
      }
      String fileName = file.getName().substring(0, extensionIndex);
      // File.createTempFile needs a prefix of at least three characters, so a short base name such
      // as "a" from "a.xml" throws; the catch below logs it and null is returned.
      tempFile = File.createTempFile(fileName, ".tmp", file.getParentFile());
      Writer output = new BufferedWriter(new FileWriter(tempFile));
      try {
        output.write( builder.toString() );
      } catch(IOException e){
        // A write failure is passed to the catch below, which deletes the partly written temp file.
        throw e;
      }
      finally {
        output.close();
      }
    } catch (Exception e) {
      s_log.warning("Failed to replace pattern " + regex + " in file " + file + " :" + e);
      e.printStackTrace();
      if (tempFile != null) {
        tempFile.delete();
        tempFile = null;
      }
    } finally {
      // Closing the scanner also closes the reader and the input stream.
      if (scan != null) {
        scan.close();
      }
      if (lineScan != null) {
        lineScan.close();
      }
    }
    return tempFile;
}


  private static final int SUFFIX_LENGTH = 4;
  private static final int MAX_FILENAME_LENGTH = 100;
  private static final char HEX_CHARS[] =
    {'0', '1', '2', '3', '4', '5', '6', '7', '8',
      '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  private static final Logger s_log = Logger.getLogger(FileUtils.class.getName());
}
