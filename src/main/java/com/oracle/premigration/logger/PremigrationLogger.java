package com.oracle.premigration.logger;

import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.helpers.Utilities;

import java.io.IOException;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Logger, that will write log messages to log file.
 * Log level and log file path are configured via "newConfig".
 */
public final class PremigrationLogger {

    /**
     * Shared by every instance. The constructor reads it once, so a logger created before
     * newConfig stays bound to the root logger.
     */
    private static boolean loggerInitialized = false;
    private static FileHandler fileHandler;
    private static Level level;

    private final Logger logger;

    private PremigrationLogger(String name) {
        if (loggerInitialized) {
            this.logger = Logger.getLogger(name);
            this.logger.setUseParentHandlers(false);
            // Parent handlers are off because in CLI mode the root logger also writes to this file
            // handler; otherwise each record would be written twice.
            this.logger.removeHandler(fileHandler);
            this.logger.addHandler(fileHandler);
            this.logger.setLevel(level);
        } else {
            // Not configured yet, fall back to the root logger
            this.logger = LogManager.getLogManager().getLogger("");
        }
    }

    /**
     * Gets logger instance with specified name.
     *
     * @param name Logger name.
     * @return Logger instance.
     */
    public static PremigrationLogger getLogger(String name) {
        return new PremigrationLogger(name);
    }

    /**
     * Sets configuration of underlying FileHandler, which is writing log records to given log file.
     *
     * @param logFilePath          Log file path. Can be relative and absolute. Not null. Not empty.
     * @param newLevel             New log level.
     * @param commandInvocationMode Specifies the invocation mode
     * @throws IOException When attempting to create the log file throws.
     */
    public static void newConfig(String logFilePath, Level newLevel, CommandInvocationMode commandInvocationMode) throws IOException {
      newConfig(logFilePath, newLevel, commandInvocationMode, false);
    }
    /**
     * Sets configuration of underlying FileHandler, which is writing log records to given log file.
     *
     * @param logFilePath          Log file path. Can be relative and absolute. Not null. Not empty.
     * @param newLevel             New log level.
     * @param commandInvocationMode Specifies the invocation mode
     * @param append true to append to an existing file, false to overwrite an existing file
     * @throws IOException When attempting to create the log file throws.
     */
    public static void newConfig(String logFilePath, Level newLevel, CommandInvocationMode commandInvocationMode, boolean append) throws IOException {
        level = newLevel;
        // 100 * 1024 * 1024 = 104,857,600 bytes. With a single file, FileHandler starts that file
        // over once the limit is passed.
        final int maximumBytes = 100 * 1024 * 1024; // 100MB
        final int numberFiles = 1;
        // A later call replaces this handler, but loggers already created keep the previous one.
        fileHandler = new FileHandler(logFilePath, maximumBytes, numberFiles, append);
        fileHandler.setLevel(newLevel);
        SimpleFormatter formatter = new SimpleFormatter() {
            // Date and time, the level left-aligned in 7 columns, the message, then the platform
            // line separator.
            private static final String format = "[%1$tF %1$tT] [%2$-7s] %3$s %n";

            @Override
            public synchronized String format(LogRecord lr) {
                // Uses the raw message, so {0}-style parameters are never filled in.
                StringBuilder logMessage = new StringBuilder(String.format(format,
                        new Date(lr.getMillis()),
                        lr.getLevel().getLocalizedName(),
                        lr.getMessage()));

                Throwable t = lr.getThrown();

                if (t != null) {
                    logMessage.append(Utilities.exceptionStackTraceToString(t));
                }

                return logMessage.toString();
            }
        };
        fileHandler.setFormatter(formatter);
        
        // When run from the CLI, the root logger writes only to the log file
        if (commandInvocationMode == CommandInvocationMode.RUN_FROM_CLI) {
            // The root logger is fetched before reset. reset removes all root handlers, including
            // the console one, and clears its level, so both are set again afterwards.
            Logger rootLog = LogManager.getLogManager().getLogger("");
            LogManager.getLogManager().reset();
            rootLog.setLevel(newLevel);
            rootLog.addHandler(fileHandler);
        }
        
        // Set last, so loggers created while this method runs still fall back to the root logger.
        loggerInitialized = true;
    }

    /**
     * Closes the handler that all loggers share, not just this one. Requires newConfig to have run
     * first, since fileHandler is otherwise null.
     */
    public void shutdown() {
        fileHandler.close();
        logger.removeHandler(fileHandler);
    }

    public void logRecord(Level level, String message) {
        logger.log(level, message);
    }

    public void logRecord(Level level, String message, Throwable x) {
        logger.log(level, message, x);
    }

    public void trace(String message) {
        logRecord(Level.FINEST, message);
    }

    public void fine(String message) {
        logRecord(Level.FINE, message);
    }

    public void info(String message) {
        logRecord(Level.INFO, message);
    }

    public void warning(String message) {
        logRecord(Level.WARNING, message);
    }

    public void severe(String message) {
        logRecord(Level.SEVERE, message);
    }

    public void trace(String message, Throwable x) {
        logRecord(Level.FINEST, message, x);
    }

    public void fine(String message, Throwable x) {
        logRecord(Level.FINE, message, x);
    }

    public void info(String message, Throwable x) {
        logRecord(Level.INFO, message, x);
    }

    public void warning(String message, Throwable x) {
        logRecord(Level.WARNING, message, x);
    }

    public void severe(String message, Throwable x) {
        logRecord(Level.SEVERE, message, x);
    }
    
    /**
     * @return the loggerInitialized
     */
    public static boolean isLoggerInitialized() {
        return loggerInitialized;
    }
}
