/*
 * On Linux only, sets Unix permission modes on a log file and its parent directory, or restores
 * their ownership, by handing each path to UnixLogFilePermissionHandler. Every step is first
 * recorded as a FINE record in LogFactory's buffered record list. LogFactory calls
 * changePermission when it attaches a file destination to a logger, and LogPostProcessor calls
 * changeOwnership and then changePermission at shutdown. On any other OS both methods do nothing.
 */
package com.oracle.cie.common.util.logging;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogFilePermissionHandler {

    public static void changePermission(String filepath, Properties props){

        if (EnvironmentUtil.getOsName() == EnvironmentUtil.OsName.LINUX) {
            String propValue = props.getProperty("UNIX_LOG_DIR_PERMISSION");
            // Falls back to mode 750 when LogStringUtil.isEmpty reports the
            // UNIX_LOG_DIR_PERMISSION value as empty; the file mode below falls back to 640 the
            // same way.
            String permission = LogStringUtil.isEmpty(propValue) ? "750" : propValue;
            String parent = new File(filepath).getParent();
            LogFactory.addLogRecord(new LogRecord(Level.FINE,
                                                  "Changing the log file's parent dir " + parent + " permission to " +
                                                  permission));
            UnixLogFilePermissionHandler.changePermission(parent, permission);

            propValue = props.getProperty("UNIX_LOG_FILE_PERMISSION");
            permission = LogStringUtil.isEmpty(propValue) ? "640" : propValue;
            LogFactory.addLogRecord(new LogRecord(Level.FINE,
                                                  "Changing the log file " + filepath + " permission to " +
                                                  permission));
            // The directory mode is applied before the file mode.
            UnixLogFilePermissionHandler.changePermission(filepath, permission);
        }
    }

    public static void changeOwnership(String filepath){

        if (EnvironmentUtil.getOsName() == EnvironmentUtil.OsName.LINUX) {

            String parent = new File(filepath).getParent();

            // The parent is null when the path has no directory part, for example "app.log"; in
            // that case only the file's ownership is handled.
            if (parent != null) {
                LogFactory.addLogRecord(new LogRecord(Level.FINE,
                                                      "Checking whether to restore the ownership of log file's parent dir " +
                                                      parent));
                UnixLogFilePermissionHandler.changeOwnership(parent);
            }

            LogFactory.addLogRecord(new LogRecord(Level.FINE,
                                                  "Checking whether to restore the ownership of log file " +
                                                  filepath));
            UnixLogFilePermissionHandler.changeOwnership(filepath);

        }
    }
}
