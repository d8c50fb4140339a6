package com.oracle.cie.common.util.logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * UnixLogFilePermissionHandler will try to update the log file ownership from root to normal user in
 * case Midtier application is running in root priviledge.
 *
 * <p><b>This API is not designed for general purpose and hence can be changed without further notice.<br>
 */
public class UnixLogFilePermissionHandler
{

  /**
   * Best effort: any IOException is logged as a warning and never reaches the caller.
   */
  public static void changeOwnership(String filePath)
  {
    File file = new File(filePath);
    try
    {
      changeRootOwnership(file);
    }
    catch(IOException ioException)
    {
      // Ignore the failure as its best effort and not mission critical.
      // Any error just log and move on.
      LogFactory.addLogRecord(new LogRecord(Level.WARNING, "Unable to change ownership:" + ioException));
    }
  }

  /**
   * Change the permission on the file.
   * 
   * <p>
   * <b>This API is not designed for general purpose and hence can be changed without further notice. <br>
   * 
   * @param filePath : absolute path of the file.
   * @param permission : Permission to be set.
   */
  public static void changePermission(String filePath, String permission)
  {
    // A non-zero exit is only logged; the caller is not told of the failure.
    CommandExecutionResult commandResult =
        executeCommand(new String[] { "chmod", permission, filePath });

    int iReturn = commandResult.getReturnCode();
    if (iReturn != 0)
    {
      LogFactory.addLogRecord(new LogRecord(Level.WARNING,
          "Unable to change the permission :" + commandResult.getErrorMessage()));
      return;
    }
  }

  /**
   * Hands a root-owned log file to the owner and group of the jar that holds LogFactory. A missing
   * file, a file not owned by root, or a jar that is itself root-owned or not found leaves the
   * file unchanged with a log record.
   */
  public static void changeRootOwnership(File filePath) throws IOException
  {
    if (!filePath.exists())
    {
      LogFactory.addLogRecord(new LogRecord(Level.WARNING, "Skipping ownership modification call, file path:" + filePath +
                             " doesnt exist."));
      return;
    }

    // Retrieve current user who owns this file
    String currentUserId = getOwnerName(filePath.getPath());
    // If stat failed, currentUserId is null and this check tests the running user instead of the
    // file owner.
    if (!hasRootPrivilege(currentUserId))
    {
      // No need to fix,already done.
      LogFactory.addLogRecord(new LogRecord(Level.INFO, "No need to change file '" + filePath + "' ownership as " +
                             "its been owned by non root user:" + currentUserId));
      return;
    }
    
    File fileToUseForOwnership = null;
      
    // Retrieve the LogFactory class resource URL.
    URL res = LogFactory.class.getResource('/' + LogFactory.class.getName().replace('.', '/') + ".class");
    if (res != null && res.getProtocol().equals("jar"))
    {
      // We are looking for the JAR file that holds the class; strip the part after '!' from the URL.
      String filePart = res.getFile();
      // A jar resource URL reads like
      // file:/opt/app/lib/x.jar!/com/oracle/cie/common/util/logging/LogFactory.class; cutting at
      // the last '!' leaves file:/opt/app/lib/x.jar.
      int urlCommentIndex = filePart.lastIndexOf("!");      
      if (urlCommentIndex != -1)
      {
        filePart = filePart.substring(0, urlCommentIndex);
      }
      // Apply URL ENCODE for + character so that decoding keeps it.
      filePart = filePart.replaceAll("\\+", "%2B");
      // Decoding turns escapes such as %20 back into characters so the File below points at the
      // real path on disk.
      URL u = new URL(URLDecoder.decode(filePart, "UTF-8"));
      File f = new File(u.getFile());
      if (f.exists())
      {
        fileToUseForOwnership = f; // if the file exist then use this file always to determine the ownership.
        // The owner of the jar replaces the log file's owner as the target user.
        currentUserId = getOwnerName(fileToUseForOwnership.getPath());
      }    
    } 
    // When no jar was found, currentUserId is still the root owner of the log file, so this check
    // returns early and the null fileToUseForOwnership is never used below.
    if (hasRootPrivilege(currentUserId))
    {
      LogFactory.addLogRecord(new LogRecord(Level.WARNING, "Unable to change the " + filePath + " owner."));
      return;
    }
    // Update current user id
    LogFactory.addLogRecord(new LogRecord(Level.INFO, "Changing the file:" + filePath + " ownership from root to "+currentUserId));

    // Determine Group owned
    String currentUserGroup = getOwnerGroup(fileToUseForOwnership.getPath());

    // Fix owner & group
    setOwnerAndGroup(filePath.getPath(), currentUserId, currentUserGroup);
    LogFactory.addLogRecord(new LogRecord(Level.INFO, "Successfully updated the file " + filePath + " ownership and group to " +
                           currentUserId + ":" + currentUserGroup));
  }

  /**
   * Check if current user has root privilege.
   *
   * @param userId : userId or null for current user.     
   * @return  : true/false
   */
  public static boolean hasRootPrivilege(String userId)
  {    
    LogFactory.addLogRecord(new LogRecord(Level.FINEST, (userId != null ? "Checking if  user '"+userId+"' has root privilege." : "Checking if current user has root privilege.")));
    
    // Execute "id -u" command and expect it to be zero.
    CommandExecutionResult commandResult = (userId != null ? executeCommand(new String[]{"id", "-u", userId}) : executeCommand(new String[]{"id", "-u"}));
    
    String cmdResult = commandResult.getMessage();
    if (LogStringUtil.isNotEmpty(cmdResult))
    {
        // Example: Prints 0 if "id" is root user id.
        LogFactory.addLogRecord(new LogRecord(Level.FINEST, "Userid="+cmdResult.trim()));    
        // Only output that is exactly "0" after trimming counts as root. Empty output, such as
        // when id fails or the user is unknown, yields false.
        return cmdResult.trim().equals("0");
    }
    LogFactory.addLogRecord(new LogRecord(Level.FINEST, (userId == null ? "User dont have root privilege." : "User '"+userId+"' dont have root privilege")));
    return false;
    
  }

  /**
   * Execute the command via process API
   * 
   * @param command : Command to be executed.
   * @return : Do not trust the result if the return value is -1.
   */
  public static CommandExecutionResult executeCommand(String[] command)
  {
    CommandExecutionResult exeReturn = new CommandExecutionResult(command);
    int retValue = -1;
    String errMsg = "";
    String execResult = "";
    LogFactory.addLogRecord(new LogRecord(Level.INFO, "Executing command:" + Arrays.toString(command)));
    try
    {
      Runtime rt = Runtime.getRuntime();
      Process p = null;

      p = rt.exec(command);
      // retValue stays -1 if exec or waitFor throws, so callers that test for a zero return code
      // treat that as failure.
      retValue = p.waitFor();

      // Read the error and output streams
      InputStreamReader ir = new InputStreamReader(p.getErrorStream());
      InputStreamReader in = new InputStreamReader(p.getInputStream());

      // Streams are read only after the process has exited; each line gets a trailing "\n".
      errMsg = readStream(ir);
      execResult = readStream(in);
    }
    catch (Exception ex)
    {
      // Cannot do much with the exception. Log it and Ignore
      errMsg += ex.getMessage();
    }

    // Populate Command Execution Result data
    exeReturn.setErrorMessage(errMsg);
    exeReturn.setMessage(execResult);
    exeReturn.setReturnCode(retValue);

    if (LogStringUtil.isNotEmpty(errMsg))
    {
      LogFactory.addLogRecord(new LogRecord(Level.WARNING, "Problem [" + errMsg + "] in executing the command:" +
                             Arrays.toString(command)));
    }
    LogFactory.addLogRecord(new LogRecord(Level.INFO, "Completed command execution with an exit code:" + retValue));

    return exeReturn;
  }

  private static String getOwnerName(String filePath)
  {
    String userName = null;
    CommandExecutionResult commandResult =
        executeCommand(new String[] { "stat", "-c", "%U", filePath });

    int iReturn = commandResult.getReturnCode();
    if (iReturn != 0)
    {
      LogFactory.addLogRecord(new LogRecord(Level.WARNING, "Unable to get the owner name of file " + filePath + " : " +
                             commandResult.getErrorMessage()));
    }
    else
    {
      // stat prints the name followed by a newline, so it is trimmed. On a non-zero exit, null is
      // returned.
      userName = commandResult.getMessage();
      if (LogStringUtil.isNotEmpty(userName))
        userName = userName.trim();
      LogFactory.addLogRecord(new LogRecord(Level.FINE, "Current owner name of the file " + filePath + " is : " + userName));
    }
    return userName;
  }

  private static String getOwnerGroup(String filePath)
  {
    String userGroup = null;

    CommandExecutionResult commandResult =
        executeCommand(new String[] { "stat", "-c", "%G", filePath });

    int iReturn = commandResult.getReturnCode();
    if (iReturn != 0)
    {
      LogFactory.addLogRecord(new LogRecord(Level.WARNING, "Unable to get the owner group of file " + filePath + " : " +
                             commandResult.getErrorMessage()));
    }
    else
    {
      // Same handling as the owner name: trimmed on success, null on failure.
      userGroup = commandResult.getMessage();
      if (LogStringUtil.isNotEmpty(userGroup))
        userGroup = userGroup.trim();
      LogFactory.addLogRecord(new LogRecord(Level.FINE, "Current owner group of the file " + filePath + " is : " + userGroup));
    }
    return userGroup;
  }
  
  private static void setOwnerAndGroup(String filePath, String currentUserId, String currentUserGroup)
  {

    // chown takes "user:group" in one argument, for example "app:staff".
    CommandExecutionResult commandResult =
        executeCommand(new String[] { "chown", currentUserId + ":" + currentUserGroup, filePath });

    int iReturn = commandResult.getReturnCode();
    if (iReturn != 0)
    {
      LogFactory.addLogRecord(new LogRecord(Level.WARNING, "Unable to set the owner name and group of file " + filePath + " : "+ commandResult.getErrorMessage()));
    }
    else
    {
      LogFactory.addLogRecord(new LogRecord(Level.FINE, "Succefully set owner name and  group of the file " + filePath));
    }
  }

  private static String readStream(InputStreamReader is)
  {
    StringBuffer sb = new StringBuffer();
    BufferedReader br = null;
    String sLine = "";

    try
    {
      br = new BufferedReader(is);
      while ((sLine = br.readLine()) != null)
      {
        sb.append(sLine);
        sb.append("\n");
      }
    }
    catch (IOException e)
    {
      // if we wont be able to run this stream is not much that we can do
      LogFactory.addLogRecord(new LogRecord(Level.FINEST, "Failed to read the command execution output" + e));
    }
    finally
    {
      // Closing the BufferedReader also closes the wrapped process stream.
      if (br != null)
        try
        {
          br.close();
        }
        catch (IOException ioE)
        {
        }
    }
    return sb.toString();
  }
}
