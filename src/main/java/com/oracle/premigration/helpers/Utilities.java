package com.oracle.premigration.helpers;

import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.SourceAnalysisProp;
import com.oracle.premigration.commons.enums.TargetInstanceProp;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.exceptions.TestingException;
import com.oracle.premigration.logger.PremigrationLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.crypto.Cipher;

/**
 * Miscellaneous static utility functions.
 */
public class Utilities {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(Utilities.class.getName());

    private static final Language lang = Language.getInstance(); // language instance for translating messages

    private static final String OPERATING_SYSTEM = System.getProperty("os.name");

    /**
     * Not instantiable; every member is static.
     */
    private Utilities () {}

    /**
     * Get ISO8601 date time string representation in the UTC time zone
     *
     * @param date Date to convert to string
     *
     * @return String representation of date in ISO8601 date format using UTC time zone
     */
    public static String getISODateTimeString (Object date) {
        // SimpleDateFormat holds mutable state and must not be shared between threads, so one is
        // built per call.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The 'Z' is a literal, so it is accurate only because the zone is fixed to UTC here;
        // without this line local time would print with a UTC marker. format(Object) accepts a
        // Date or a Number of epoch milliseconds, and any other type throws
        // IllegalArgumentException.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(date);
    }

    /**
     * Return localized, medium format date time string for the default locale.
     *
     * @param date Date object to convert to string
     *
     * @return String representation of date based on locale and JVM default settings
     */
    public static String getLocalizedDateTimeString (Date date) {
        DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,
                                                             SimpleDateFormat.MEDIUM, Locale.getDefault());

        return df.format(date);
    }

    /**
     * Get host name of this machine. If it cannot be determined log an error and return the
     * "<unavailable>" string.
     *
     * @return String containing the result or "<unavailable>" string if error occurs.
     */
    public static String getHostName () {
        String hostname;

        try {
            InetAddress inetAddress = InetAddress.getLocalHost();
            // getCanonicalHostName returns the textual IP address instead of throwing when the
            // name cannot be resolved; only a failing getLocalHost reaches the catch.
            hostname = inetAddress.getCanonicalHostName();
        }
        catch (UnknownHostException e) {
            log.severe("failed to obtain hostname", e);
            hostname = "<unavailable>";
        }
        return hostname;
    }

    /**
     * Get name of class - convenience function for getClassName(clazz, true)
     *
     * @param clazz The class whose name to return
     * @return The simple name of the class without package
     */
    public static String getClassName(Class<?> clazz) {
        return getClassName(clazz, true);
    }

    /**
     * Get name of class - boolean determines whether short form is used.
     *
     * @param clazz The class whose name to return
     * @param useSimple If true then simple name is returned without package. If false a
     *                  fully qualified name is returned (e.g. oracle.Foo).
     * @return The simple or fully qualified name of the class
     */
    public static String getClassName(Class<?> clazz, boolean useSimple) {
        return useSimple? clazz.getSimpleName() : clazz.getName();
    }

    /**
     * Returns a stack trace of the exception in a String
     *
     * @param throwable Exception for which to get stack trace
     *
     * @return String containing details from the stack trace
     */
    public static String exceptionStackTraceToString (Throwable throwable) {

        // null gives an empty string rather than an exception, so an optional throwable can be
        // passed directly.
        if (throwable == null)
            return "";

        // Use a PrintWriter to capture the stack trace as a string
        StringWriter stackTraceSink = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTraceSink, true));
        return stackTraceSink.toString();
    }

    /**
     * Returns a well-formatted error string for an error - used for both e.g. system errors and also to make
     * a well-formatted error when a check fails. Combines information from Throwable if it
     * is present, with information from the language file
     *
     * @param errorCode Error code of the message used for getting the text from the language resource
     *                  to display in the error
     * @param throwable Optional Exception whose message is to include. Can be null
     * @param params Optional parameters for customizing typical message. Can be null or empty
     *
     * @return String with formatted error
     */
    public static String getErrorText(String errorCode, Throwable throwable, String... params) {
        // The text before the action already ends with a line separator, so the action starts on
        // its own line.
        return getErrorTextNoAction(errorCode, throwable, params) +
                lang.txt(errorCode + ".ACTION") + System.lineSeparator(); // add 'Action' and translation
    }

    public static String getPremigrationErrorText(String errorCode, String... params) {
        // The throwable passed on is never null, so the output depends on how
        // getPremigrationErrorTextNoAction treats this new exception.
        PremigrationException premigrationException = new PremigrationException(errorCode);
        return getPremigrationErrorText(errorCode,premigrationException,params);
    }

    public static String getPremigrationErrorText(String errorCode, Throwable throwable, String... params) {
        return getPremigrationErrorTextNoAction(errorCode, throwable, params) +
                lang.txt(errorCode + ".ACTION") + System.lineSeparator(); // add 'Action' and translation
    }

    // this function returns error text with all parts except for the 'Action' text from the language file:
    // just 'Error', 'Cause' and the causal message. This is used to let the functional users get
    // error output combined with their own language message
    public static String getErrorTextNoAction(String errorCode, Throwable throwable, String... params) {
        String causalText = null;

        // A CommonException contributes only the message of its direct cause. Other throwables
        // fall back from the localized message to the message to toString, so they yield causal
        // text even without a message.
        if (throwable instanceof CommonException) {
            causalText = extractCasualMessage(throwable);
        }
        else if (throwable != null)  {// exception that is not Tool exception
            causalText = throwable.getLocalizedMessage();
            if (causalText == null) {
                causalText = throwable.getMessage();
                if (causalText == null)
                    causalText = throwable.toString();
            }
        }

        // create string buffer for output
        StringBuilder errorBuffer =
                new StringBuilder("CommonException").append(System.lineSeparator())
                .append(lang.txt(errorCode + ".ERROR")).append(": ")
                .append(lang.txt(errorCode + ".CAUSE", (Object[]) params));
        if (throwable instanceof CommonException) {
            CommonException commonException = (CommonException) throwable;
            if (commonException.getCustomMsg() != null) {
                errorBuffer.append(System.lineSeparator());
                errorBuffer.append(commonException.getCustomMsg()); // custom cause
            }
        }

        errorBuffer.append(System.lineSeparator());

        if (causalText != null) {
            // Some messages look up additional fixes in common language resources
            causalText = handleSpecialErrorCases(errorCode, causalText);

            // add causal message line
            errorBuffer.append(causalText).append(System.lineSeparator());
        }

        return errorBuffer.toString();
    }

    // this function returns error text with all parts except for the 'Action' text from the language file:
    // just 'Error', 'Cause' and the causal message. This is used to let the functional users get
    // error output combined with their own language message
    public static String getPremigrationErrorTextNoAction(String errorCode, Throwable throwable, String... params) {
        String causalText = null;

        if (throwable instanceof CommonException) {
            causalText = extractCasualMessage(throwable);
        }
        else if (throwable != null)  {// exception that is not Tool exception
            // Unlike getErrorTextNoAction there is no toString fallback here, so a throwable with
            // no message adds no causal line.
            causalText = throwable.getLocalizedMessage();
            if (causalText == null) {
                causalText = throwable.getMessage();
            }
        }

        // create string buffer for output
        StringBuilder errorBuffer =
                new StringBuilder("PremigrationException").append(System.lineSeparator())
                        .append(lang.txt(errorCode + ".ERROR")).append(": ")
                        .append(lang.txt(errorCode + ".CAUSE", (Object[]) params));

        // The custom message goes on its own line after the cause text and before the causal line.
        if(throwable instanceof CommonException)    // Append customMsg if exists
            if(((CommonException) throwable).getCustomMsg() != null)
                errorBuffer.append(System.lineSeparator()).append(((CommonException) throwable).getCustomMsg());


        errorBuffer.append(System.lineSeparator());

        if (causalText != null) {
            // Some messages look up additional fixes in common language resources
            causalText = handleSpecialErrorCases(errorCode, causalText);

            // add causal message line
            errorBuffer.append(causalText).append(System.lineSeparator());
        }

        return errorBuffer.toString();
    }

    /**
     * Callers must check instanceof CommonException first, since the cast throws otherwise. Only
     * the direct cause is read, and with no cause this returns null, which leaves out the causal
     * line.
     */
    private static String extractCasualMessage(Throwable throwable) {
        String causalText = null;
        // for CommonException dig deeper into the 'cause' exception - if it exists
        // otherwise leave the cause blank
        CommonException commonException = (CommonException) throwable;
        if (commonException.getCause() != null) {
            Throwable cause = commonException.getCause();
            causalText = cause.getLocalizedMessage(); // get descriptive message
            if (causalText == null) {
                causalText = cause.getMessage(); // if no localized message, get message
                if (causalText == null)
                    causalText = cause.toString(); // get string rep if there's next to no info
            }
        }
        return causalText;
    }

    // Do special processing for certain error text, e.g. if this is connection failure to APP_DB
    // look up specific messages
    private static String handleSpecialErrorCases(String errorCode, String causalText) {
        // endsWith matches any code with this suffix, not one exact code. For 1004 the causal text
        // is replaced only when one of the listed codes appears, and ORA-01034 counts only
        // together with ORA-27101. For 1014 the causal text is always replaced.
        if (errorCode.endsWith("1004")) {
            boolean isOracleHomeError   = causalText.contains("ORA-01034") && causalText.contains("ORA-27101");
            boolean isNoOracleSIDError  = causalText.contains("ORA-12162");
            boolean isPermissionIssue   = causalText.contains("ORA-01017");
            boolean isNullPasswordError = causalText.contains("ORA-01005");
            if (isOracleHomeError || isNoOracleSIDError)
                return lang.txt("APP_HOME_SID_MSG"); // Check ORACLE_HOME and SID
            else if (isPermissionIssue)
                return lang.txt("APP_PERMISSION_MSG"); // permissions issue
            else if (isNullPasswordError)
                return lang.txt("APP_PASSWORD_MSG_2"); // Password specified was null.
        } else if (errorCode.endsWith("1014")) {
            return lang.txt("APP_PASSWORD_MSG_1") + "\n" + lang.txt("APP_PASSWORD_MSG_2"); // Error connecting - check password
        }
        // reaches the end, so just return causal string
        return causalText;
    }

    /**
     * Join a set of strings with a delimiter. If the list is empty the function returns an empty string.
     *
     * @param delimiter The delimiter string to use between fields
     * @param list The list to join. Values with empty strings are still included. If the list is empty
     *             the function returns an empty string.
     *
     * @return The joined string
     */
    public static String join(String delimiter, Iterable<?> list) {
        StringBuilder sb = new StringBuilder();
        String loopDelimiter = "";

        for (Object s : list) {
            sb.append(loopDelimiter);
            // A null element throws NullPointerException. The delimiter goes before every element
            // except the first, so an empty iterable gives "".
            sb.append(s.toString());
            loopDelimiter = delimiter;
        }
        return sb.toString();
    }

    /**
     * Pad a string to the right with spaces to length n.
     *
     * @param str String to pad to the right with spaces
     *
     * @param n Length to reach
     *
     * @return The padded string
     */
    public static String padRight(String str, final int n) {
        // n must be positive: 0 yields "%-0s" and a negative n yields "%--3s", and Formatter
        // rejects both. Longer strings are returned unchanged rather than cut, and a null str is
        // padded as "null".
        return String.format("%-" + n + "s", str);
    }

    /**
     * Create a string including a character repeated n times
     *
     * @param charCount Number of times to repeat
     *
     * @param character Character to repeat n times
     *
     * @return The string for the character repeated n times
     */
    public static String repeatCharacter(int charCount, char character) {
        // new char[n] is filled with '\0', and each of those is replaced, so the result holds
        // exactly charCount copies. A count of 0 gives "", and a negative count throws
        // NegativeArraySizeException.
        return new String(new char[charCount]).replace("\0", String.valueOf(character));
    }

    /**
     * Retrieve value of environment variable or a default value
     *
     * @param varName Name of environment variable to check
     * @param defaultValue Default value to return if the environment variable is not set
     *
     * @return The environment variable value or the default value if it does not exist
     */
    public static String getEnv(String varName, String defaultValue) {

        // A variable set to the empty string returns "" rather than the default.
        String value = System.getenv(varName);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Log specific environment variables that may impact program behavior to assist in debugging
     */
    public static void logEnvironmentVariables() {
        String defaultValue = "<environment variable not set>";

        List<String> varsToLog = new ArrayList<>(Arrays.asList("JAVA_HOME",
                                                               "CLASS_PATH",
                                                               "ORACLE_BASE",
                                                               "ORACLE_HOME",
                                                               "ORACLE_SID",
                                                               "TNS_ADMIN",
                                                               "TWO_TASK",
                                                               "NLS_LANG",
                                                               "LANGUAGE",
                                                               "LANG",
                                                               "LC_ALL",
                                                               "LC_MESSAGES",
                                                               "LD_LIBRARY_PATH",
                                                               "LIBPATH",
                                                               "ORACLE_PATH"));

        for (String envVarName: varsToLog) {
            // Unset variables are logged with the placeholder text, so every listed name produces
            // one log line.
            String envValue = getEnv(envVarName, defaultValue);
            String logMsg = "The value for environment variable '" + envVarName + "' is '" + envValue + "'";
            log.info(logMsg);
        }
    }

    /**
     * Log specific JVM properties that may impact program behavior to assist in debugging
     */
    public static void logJavaProperties() {
        String defaultValue = "<system property not set>";

        List<String> propsToLog = new ArrayList<>(Arrays.asList("java.version",
                                                                "java.class.path",
                                                                "java.library.path",
                                                                "os.arch",
                                                                "os.name",
                                                                "sun.arch.data.model",
                                                                "user.language",
                                                                "user.country",
                                                                "user.variant"));

        for (String envVarName: propsToLog) {
            // As with the environment variables, a missing property still gets a log line, showing
            // the placeholder.
            String envValue = System.getProperty(envVarName, defaultValue);
            String logMsg = "The value for Java System Property '" + envVarName + "' is '" + envValue + "'";
            log.info(logMsg);
        }

    }

    /**
     * Log available memory and warn if the maximum memory is below 4096 MB
     */
    public static void logMemorySize(EnvironmentContext envCtx) {
        long maximumMemory = Runtime.getRuntime().maxMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();
        String logFreeMemory = "The value of the Free memory :  " + freeMemory;
        String logMaximumMemory = "The value of the Maximum memory :  " + maximumMemory;
        // Integer division truncates. A maxMemory of 3,758,096,384 bytes gives 3584 MB and
        // triggers the message. Runtime.maxMemory returns Long.MAX_VALUE when there is no limit,
        // which never triggers it.
        long maximumMemoryInMB = maximumMemory / (1024 * 1024);

        // The message goes through printAndLogMessage at INFO level, so quiet mode hides it from
        // the screen while it is still logged.
        if(maximumMemoryInMB < 4096) {
            String logMsg = lang.txt(Utilities.getPremigrationErrorText("ERROR1018", (maximumMemoryInMB + "")));
            Utilities.printAndLogMessage(logMsg, envCtx, Level.INFO);
        }

        log.info(logFreeMemory);
        log.info(logMaximumMemory);
    }

    /**
     * Formats an elapsed time interval to string using the format hh:mm:ss.mmm
     *
     * @param milliseconds Milliseconds in elapsed time interval
     *
     * @return String representing the interval in hh:mm:ss.mmm
     */
    public static String formatTimeInterval(long milliseconds) {
        // Example: 3,723,004 ms is 1 h, 2 min, 3 s and 4 ms, formatted as "01:02:03.004". Hours do
        // not wrap at 24, so 100 hours prints as "100:00:00.000". Each later field first subtracts
        // the larger units, which keeps it below 60 (or 1000).
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds - TimeUnit.HOURS.toMillis(hours) -
                                                                        TimeUnit.MINUTES.toMillis(minutes));
        // TimeUnit.MILLISECONDS.toMillis is the identity. The value is what remains after hours,
        // minutes and seconds are removed, so it lies in 0..999 for non-negative input.
        long millis = TimeUnit.MILLISECONDS.toMillis(milliseconds - TimeUnit.HOURS.toMillis(hours) -
                TimeUnit.MINUTES.toMillis(minutes) -
                TimeUnit.SECONDS.toMillis(seconds));

        return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
    }

    /**
     * Return whether an input string is an integer
     *
     * @param input String to check for integer
     *
     * @return True if string is an integer, else false
     */
    public static boolean isInteger(String input) {
        // Integer.parseInt also throws NumberFormatException for null, so null returns false. A
        // leading "+" or "-" is accepted, and values outside the int range return false.
        try {
            Integer.parseInt(input);
            return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * Return whether the operating system is Windows
     *
     * @return True if operating system is Windows
     */
    public static boolean isWindows () {
        // os.name is read once, when the class loads.
        return OPERATING_SYSTEM.startsWith("Windows");
    }

    /**
     * Accepts a list of strings and a comma-separated string and returns a List with
     * those strings from the list that aren't in the comma-separated string. This
     * guarantees the strings in the comma-separate string won't be in the output List.
     *
     * @param names List of Strings to return just non-matching ones
     * @param commaSeparatedName String containing comma-separated names excluded from consideration
     * @return List of strings from the input list not found in the comma-separated string
     */
    public static List<String> getNamesNotInString(List<String> names, String commaSeparatedName) {
        // A null or empty exclusion string returns the caller's list itself, not a copy. Otherwise
        // a new list is returned.
        if (commaSeparatedName == null || commaSeparatedName.isEmpty()) {
            return names;
        }
        // Only the exclusions are trimmed. Names are compared exactly and case-sensitively, and
        // "a, ,b" adds "" to the exclusions, which removes only empty names.
        String[] excludeArray = commaSeparatedName.trim().split(",");
        List<String> excludeList = new ArrayList<>();
        // Trim excludes
        for (String exc: excludeArray) {
            exc = exc.trim();
            excludeList.add(exc);
        }
        List<String> namesNotInString = new ArrayList<>();

        // Loop through names and check if they are in the exclude list
        for (String srcDir : names) {
            if (!excludeList.contains(srcDir)) {
                namesNotInString.add(srcDir);
            }
        }
        return namesNotInString;
    }

    /**
     * Return a regular expression for screening valid inputs for a configuration property.
     * The function takes a propertyKey in the common format <propertyType>.<propertyName>[.<suffix>].
     * The function will get a regexFilter from the corresponding enums
     * SourceAnalysisProp.java and TargetInstanceProp.java. If it cannot find the regular expression for the key
     * it will return a default restricted regular expression.
     * @param propertyKey The propertyKey for which to get a regular expression to screen inputs
     * @return Regular expression for validating inputs for the input property key.
     */
    public static String getRegexScreenForKey(String propertyKey) {
        if (propertyKey == null) {
            throw new IllegalArgumentException("null property key");
        }

        // Search for the property key's type by first checking for the location of the first separator
        int firstSeparatorLocation = propertyKey.indexOf(".");
        String enumName;

        // If there's no separator there is no enum name, so use the restricted expression
        if (firstSeparatorLocation == -1) {
            // This is a negated character class: it matches any single character outside letters,
            // digits, ".", ",", "_", "#" and whitespace, i.e. the disallowed ones.
            return "[^a-zA-Z0-9.,_#\\s]";
        } else {
            // If there is a separator, the enum name is the prefix
            enumName = propertyKey.substring(0,firstSeparatorLocation);
        }
        // Get the base property key name excluding the enum name prefix and excluding any second suffix
        String baseKey;
        // Example: "TargetInstanceProp.FOO.2" gives enumName "TargetInstanceProp" and baseKey
        // "FOO", the same baseKey as "TargetInstanceProp.FOO". Anything after a second dot is
        // ignored.
        int secondSeparatorLocation = propertyKey.indexOf(".", firstSeparatorLocation + 1);
        // check if there's a second separator - if not just use rest of string
        if(secondSeparatorLocation == -1) {
            baseKey = propertyKey.substring(firstSeparatorLocation + 1);
        } else { // if there's secondary suffix, get just key name
            baseKey = propertyKey.substring(firstSeparatorLocation + 1, secondSeparatorLocation);
        }

        // restricted configuration option for parameters not listed below
        String restrictedOption = "[^a-zA-Z0-9.,_#\\s]";
        try {
            switch (enumName) {
                case "TargetInstanceProp":
                    return TargetInstanceProp.valueOf(baseKey).getRegexFilter();
                case "SourceAnalysisProp" :
                    return SourceAnalysisProp.valueOf(baseKey).getRegexFilter();
                default:
                    return restrictedOption;
            }
        } catch(IllegalArgumentException iae) {
            // valueOf throws IllegalArgumentException for any name that is not a constant,
            // including the empty baseKey from "TargetInstanceProp.". Unknown or differently-cased
            // keys therefore fall back to the restricted pattern.
            return restrictedOption;
        }
    }

    /**
     * Get the maximum allowed key length supported by the JVM for AES
     *
     * @return String representing the max key length for AES
     */
    public static String getMaxAllowedKeyLengthInfo() {
        try {
            return "Cipher.getMaxAllowedKeyLength(\"AES\"): " + Cipher.getMaxAllowedKeyLength("AES");
        } catch(NoSuchAlgorithmException nsae){
            return "Error calling Cipher.getMaxAllowedKeyLength(\"AES\") " + nsae;
        }
    }

    /**
     * Same as the full overload, with no throwable attached to the log record.
     */
    public static void printAndLogErrorMessage(String errorMsg, EnvironmentContext envCtx, Level lvl) {
        printAndLogErrorMessage(errorMsg,envCtx,lvl,null);
    }

    /**
     * Print a message to the user and log the event.
     *
     * @param errorMsg Message to log and print
     * @param lvl Log level for the message
     */
    public static void printAndLogErrorMessage(String errorMsg, EnvironmentContext envCtx, Level lvl, Throwable e) {
        // Log the message using the appropriate level
        log.logRecord(lvl, errorMsg, e);

        // in quiet mode, we don't want to display INFO messages on the screen
        if (envCtx.isQuietMode() && lvl == Level.INFO)
            return;

        // print the error message to error stream
        envCtx.getErrWriter().println(errorMsg);
    }

    /**
     * Print a message to the user and log the event.
     *
     * @param message Message to log and print
     * @param lvl Log level for the message
     */
    public static void printAndLogMessage(String message, EnvironmentContext envCtx, Level lvl) {
        // Log the message using the appropriate level
        log.logRecord(lvl, message);

        // in quiet mode, we don't want to display INFO messages on the screen
        if (envCtx.isQuietMode() && lvl == Level.INFO)
            return;

        // print the message to out stream
        envCtx.getPrintStream().println(message);
    }

    /**
     * Return the premigration command script name for the current operating system
     * @return The premigration command script name
     */
    public static String getPremigrationCommand() {
        return Utilities.isWindows() ? "premigration.cmd" : "premigration.sh";
    }

    /**
     * Convert a String to a long. If the string is null or empty the function returns 0. Throws an exception
     * if it cannot be parsed.
     *
     * @param strValue The String value
     * @return The long value
     */
    public static long stringToLong(String strValue) {
        // Only null and "" map to 0. Whitespace or " 5" throws NumberFormatException.
        return strValue != null && !strValue.isEmpty() ? Long.parseLong(strValue) : 0;
    }

    // returns static fix-up text from the properties file based on the upper-case check name
    public static String getStaticFixupText(String checkNameUppercase) {

        if (checkNameUppercase == null || checkNameUppercase.isEmpty())
            return null; // no case

        String messageKey = "CHECK." + checkNameUppercase + ".STATIC_FIXUP";
        String staticSqlFix = lang.txt(messageKey);

        // A result equal to the key is treated as no translation, the same as null.
        if (staticSqlFix == null || staticSqlFix.equals(messageKey))
            return null; // no translation present
        else
            return staticSqlFix;
    }

    /**
     * Given a message key - in this code predominantly an error message key - combines the text
     * for Cause and Action from the language file and returns as a combined string.
     *
     * @param errorKey Message key of the type "SOME_ERROR - note the period will be added"
     *
     * @return String containing the translated text of the following type:
     *                 "<Cause prefix><Error cause text>
     *                 <Action prefix><Action text>"
     */
    public static String getAnalysisNoteText (String errorKey, Object... values) {

        String causePrefix = lang.txt("ERROR_CAUSE"); // "Cause"
        String actionPrefix = lang.txt("ERROR_ACTION"); // "Action"
        String action = lang.txt(errorKey + ".ACTION");
        String cause = lang.txt(errorKey + ".CAUSE", values);
        // Each prefix is joined to its text with no separator, and cause and action are joined
        // with "\n".
        return causePrefix + cause + "\n" + actionPrefix + action;
    }

    // return a relative path for absoluteFilePath rooted on absoluteBasePath
    public static String relativizePath (String absoluteBasePath, String absoluteFilePath) {
        Path pathBase = Paths.get(absoluteBasePath);
        Path pathAbsolute = Paths.get(absoluteFilePath);
        // Example: base "/a/b" with file "/a/b/c/d.txt" gives "c/d.txt", and a file outside the
        // base gives ".." parts, e.g. "/a/x" gives "../x". Path.relativize throws
        // IllegalArgumentException when one path is absolute and the other relative.
        return pathBase.relativize(pathAbsolute).toString();
    }

    //function to merge the tags in the source with the values in the given map
    public static String mergeTags(String source, Map<String, String> map) {
        // replace is literal, not a regex. Tags are replaced in map iteration order, so whether a
        // value containing "{{other}}" is expanded depends on that order. A null value leaves its
        // tag in the text.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String tag = entry.getKey();
            String tagValue = entry.getValue();
            if (tagValue != null) {
                source = source.replace("{{" + tag + "}}", tagValue);
            }
        }

        return source;
    }

    // read system property to see if the input parameter is set to true
    public static void throwExceptionForTesting(String parameter, String message) {
        // Boolean.parseBoolean is true only for "true" in any case, and a missing property reads
        // as "false".
        boolean forceWriteErrorTest = Boolean.parseBoolean(System.getProperty(parameter, "false"));
        if (forceWriteErrorTest) {
            throw new ArrayIndexOutOfBoundsException(message);
        }
    }

    public static int substrCount(String substr, List<String> targetStrings) {

        // Elements are concatenated with no separator, so a match may span two neighbours:
        // counting "bc" in ["ab","c"] gives 1.
        String allValues = String.join("", targetStrings);
        return substrCount(substr, allValues);
    }

    public static int substrCount(String substr, String targetString) {
            // substr is used as a regular expression, so the caller must escape metacharacters
            // such as "." or "|". The limit -1 keeps trailing empty pieces, so every match adds
            // exactly one piece. For example, "a,b," split on "," gives ["a","b",""]: 3 pieces, 2
            // matches. Without -1 the trailing piece would be dropped and the count would be 1. An
            // empty target gives [""] and a count of 0.
            return targetString.split(substr, -1).length - 1;
    }

    public static void clearCharArray(char[] array) {
        if (array == null) return;
        // The contents are overwritten with '*', not zeros, and a null array is ignored.
        Arrays.fill(array, '*');
    }

    /**
     * Example: 1536 bytes gives "1.50 KB". The TB bound needs long arithmetic because 1024^4
     * overflows int, while 1024^3 (1,073,741,824) still fits. String.format uses the default
     * locale, so the decimal separator may be a comma.
     */
    public static String formatBytes(double bytes) {
        if (bytes < 1024) {
            return String.format("%.2f B", bytes);
        } else if (bytes < 1024 * 1024) {
            return String.format("%.2f KB", bytes / 1024);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format("%.2f MB", bytes / (1024 * 1024));
        } else if (bytes < 1024L * 1024 * 1024 * 1024) {
            return String.format("%.2f GB", bytes / (1024 * 1024 * 1024));
        } else {
            return String.format("%.2f TB", bytes / (1024L * 1024 * 1024 * 1024));
        }
    }
    
    public static void throwException(String exceptionCode, String... args) throws Exception {
        try {
            // Load the exception class dynamically
            Class<?> clazz = Class.forName(exceptionCode);
    
            // Ensure the class is a subclass of Exception
            if (!Exception.class.isAssignableFrom(clazz)) {
                throw new ClassCastException(exceptionCode + " is not an Exception");
            }
            
            // Get the constructors - filter for those matching the arg length
            Constructor<?>[] constructors = clazz.getConstructors();
            // getConstructors returns public constructors in no particular order. When several
            // constructors have the same argument count and all of them convert, which one is used
            // is not fixed. A constructor is skipped when convertArgs returns null, and the first
            // one that converts ends the method by throwing.
            for (Constructor<?> constructor : constructors) {
                Class<?>[] parameterTypes = constructor.getParameterTypes();
    
                // Drop null arguments and match constructors by argument count
                String[] nonNullArgs = Arrays.stream(args)
                                             .filter(Objects::nonNull)
                                             .toArray(String[]::new);
                if(parameterTypes.length == nonNullArgs.length) {
    
        
                    // Create an instance of the exception with input args
                    Object[] convertedArgs = convertArgs(parameterTypes, nonNullArgs);
                    if(convertedArgs != null) {
                        // The new exception is thrown inside this try. If the requested class is
                        // itself ClassNotFoundException, InstantiationException,
                        // IllegalAccessException or InvocationTargetException, the catch clauses
                        // below catch it and rethrow a different exception in its place.
                        throw (Exception) constructor.newInstance(convertedArgs);
                    }
                }
            }
            // This is reached when no public constructor has a matching count, or when every
            // matching one failed to convert. This RuntimeException and the ClassCastException
            // above are not among the caught types, so they propagate unchanged.
            throw new RuntimeException("No suitable constructor found for exception: " + exceptionCode);
        } catch (ClassNotFoundException e) {
            // Rethrown with the requested name in the message, keeping the original as the cause.
            throw new ClassNotFoundException("Exception class not found: " + exceptionCode, e);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Failed to instantiate exception: " + exceptionCode, e);
        }
    }
    
    /**
     * Returns null to mean "this constructor cannot be used". A non-null result holds one
     * converted value per parameter.
     */
    private static Object[] convertArgs (Class<?>[] parameterTypes, String[] args) {
        Object[] convertedArgs = new Object[args.length];
        // parameterTypes and args have the same length here, because throwException only calls
        // this after comparing the counts.
        for (int i = 0; i < parameterTypes.length; i++) {
            // For a Throwable parameter the argument is read as a fully-qualified class name, not
            // as a message. The cause is built through that class's (String) constructor with a
            // fixed message. Whether the instance fits parameterTypes[i] is not checked here, so a
            // mismatch surfaces as IllegalArgumentException from newInstance in throwException.
            if (Throwable.class.isAssignableFrom(parameterTypes[i])) {
                // The argument names a throwable class; instantiate it as the cause.
                // A PremigrationException cause is replaced by a TestingException.
                try {
                    // Ensure the class is a subclass of Throwable
                    Class<?> throwableClass = Class.forName(args[i]);
                    if (Throwable.class.isAssignableFrom(throwableClass)) {
                        // A cause naming PremigrationException is never built from the name; a
                        // TestingException takes its place.
                        if(args[i].equals("com.oracle.premigration.exceptions.PremigrationException")) {
                            convertedArgs[i] = new TestingException("Custom cause exception message for testing");
                            continue;
                        }
                        // Use a constructor that accepts a string argument
                        Constructor<?> throwableConstructor = throwableClass.getConstructor(String.class);
                        convertedArgs[i] = throwableConstructor.newInstance("Custom cause exception message for testing");
                        continue;
                    } else {
                        // Invalid throwable class
                        return null;
                    }
                } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
                    // If the class or constructor is not found, this constructor cannot be used
                    return null;
                }
            }
            try {
                // Handle non-Throwable parameters
                if (parameterTypes[i].equals(String.class)) {
                    convertedArgs[i] = args[i]; // Use String as-is
                } else if (parameterTypes[i].equals(Integer.class) || parameterTypes[i].equals(int.class)) {
                    convertedArgs[i] = Integer.parseInt(args[i]); // Convert to int
                } else {
                    // Unsupported parameter type
                    return null;
                }
            } catch (NumberFormatException e) {
                // Parsing failed for this argument, continue to next constructor
                return null;
            }
        }
        return convertedArgs;
    }
}
