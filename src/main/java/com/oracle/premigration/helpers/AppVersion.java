/*
 * Holds build metadata loaded once from a classpath properties file and answers version questions
 * from it. It prints version details, compares versions after turning hyphens into dots, and works
 * out the build's age from its date. checkForUpdates downloads a JSON document, reads
 * "latestVersion" and, when compareAppVersion finds that value newer, prints the update
 * information. Failures on these paths are printed, and the fatal check exit code is returned
 * instead of being thrown.
 */
package com.oracle.premigration.helpers;

import com.oracle.premigration.commons.Constants;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.commons.io.StdUtil;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.exceptions.APPV100;
import com.oracle.premigration.exceptions.APPV101;
import com.oracle.premigration.exceptions.CommonException;

import jakarta.json.Json;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class AppVersion {
    private final static Properties buildProperties;
    private static final Language lang = Language.getInstance();

    static {
        buildProperties = new Properties();
        // An IOException while loading becomes ExceptionInInitializerError, so the class cannot be
        // used at all after a failed load.
        try (InputStream is = AppVersion.class.getResourceAsStream("/build_info.properties")) {
            buildProperties.load(is);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private AppVersion() {
    }

    /**
     * Fails with APPV100 when the build file has no build.version entry.
     */
    public static String getVersionString() throws CommonException {
        String version = buildProperties.getProperty("build.version");
        if (version == null) {
            throw new APPV100();
        }
        return version;
    }

    /**
     * Compares the given version with the current application version.
     *
     * @param inputVersion version to compare with the application version
     * @return 0 if both are the same, 2 if the application version is newer, 1 if {@code inputVersion} is newer,
     *         or the fatal exit code on error
     */
    public static int compareAppVersion(String inputVersion) {
        try {
            // Both sides are normalized the same way, so "1.2-3" is compared as "1.2.3".
            String currentVersion = AppVersion.getVersionString().replace("-", ".");
            inputVersion = inputVersion.replace("-", ".");
            List<Integer> curVerList = Version.toList(currentVersion);
            List<Integer> inputVerList = Version.toList(inputVersion);
            // A positive result means the application is newer and maps to 2, and a negative one
            // maps to 1. A null inputVersion fails at replace and is caught below as a
            // RuntimeException.
            int compareResult = Version.compare(curVerList, inputVerList);
            if (compareResult == 0)
                return 0;
            else if (compareResult >= 0)
                return 2;
            else
                return 1;
        } catch (CommonException | RuntimeException e) {
            StdUtil.errPrintln(Utilities.getPremigrationErrorText("ERROR4000", e));
            return CheckResult.FATAL.getExitCode();
        }
    }

    public static void printVersionInfo(PrintStream printStream) throws CommonException {
        String version = getVersionString();

        // build.type, build.date and build.hash are read without null checks and passed to the
        // message texts as they are.
        final String versionMsg = lang.txt("APP_VERSION_MSG", version, buildProperties.getProperty("build.type"));
        printStream.println(versionMsg);

        printStream.println(lang.txt("APP_BUILD_DATE_MSG", buildProperties.getProperty("build.date")));
        printStream.println(lang.txt("APP_BUILD_HASH_MSG", buildProperties.getProperty("build.hash")));
    }

    public static int checkForUpdates() {
        try {
            JsonObject cpatJsonDoc = getLatestAvailableVersionObject();

            String latestVersion = cpatJsonDoc.getString("latestVersion");
            String currentVersion = getVersionString();
            // Only the result 1 counts as an update. Equal, older and the fatal code from a failed
            // comparison all reach the no-update branch.
            if (compareAppVersion(latestVersion) == 1) {
                StdUtil.println(lang.txt("APP_UPDATE_AVAILABLE", currentVersion, latestVersion));
                String mosNoteURL = cpatJsonDoc.getString("mosNoteURL");
                StdUtil.println(lang.txt("APP_GET_UPDATE_INFO_FROM", mosNoteURL));
                return 1;
            } else {
                // Current version is latest
                StdUtil.println(lang.txt("APP_NO_UPDATE_AVAILABLE", currentVersion));
                return 0;
            }
        } catch (CommonException e) {
            StdUtil.errPrintln(Utilities.getErrorTextNoAction(e.getErrorBase(), e));
            return CheckResult.FATAL.getExitCode();
        }
    }

    private static JsonObject getLatestAvailableVersionObject() throws CommonException {
        boolean lrgRun;
        try {
            // Boolean.parseBoolean never throws and gives true only for "true" in any case. Any
            // other value, or an absent property, selects the default address.
            lrgRun = Boolean.parseBoolean(System.getProperty("cpat.lrg", "false"));
        } catch (Exception e) {
            lrgRun = false;
        }

        String cpatURL = lrgRun ?  Constants.APP_LATEST_VERSION_LRG_URL : "https://updates.example/a/tech/docs/cpat.json";

        final String jsonFromURL = fetchJSONDoc(cpatURL);

        // Malformed JSON is wrapped in APPV101, the same exception used for download failures.
        try (JsonReader jsonReader = Json.createReader(new StringReader(jsonFromURL))) {
            return jsonReader.readObject();
        } catch (JsonException e) {
            throw new APPV101(e);
        }
    }

    private static String fetchJSONDoc(String cpatURL) throws CommonException {
        try {
            final int TIMEOUT_MILLISECONDS = 60000;
            URLConnection conn = new URL(cpatURL).openConnection();
            // A connect timeout of zero means no limit. The 60-second value is applied only when
            // the existing timeout is zero, negative or Integer.MAX_VALUE, so a positive finite
            // default is kept.
            if (conn.getConnectTimeout() < 1 || conn.getConnectTimeout() == Integer.MAX_VALUE) {
                conn.setConnectTimeout(TIMEOUT_MILLISECONDS);
            }
            if (conn.getReadTimeout() < 1 || conn.getReadTimeout() == Integer.MAX_VALUE) {
                conn.setReadTimeout(TIMEOUT_MILLISECONDS);
            }
            try (final InputStream is = conn.getInputStream()) {
                final Reader rd = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                return readAll(rd);
            }
        } catch (IOException e) {
            // A malformed address also ends up here, because MalformedURLException is an
            // IOException.
            throw new APPV101(e);
        }
    }

    /**
     * Reads one char at a time until read returns -1. The int-to-char cast loses nothing because
     * Reader.read returns values from 0 to 65535 before the end.
     */
    private static String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

    public static int getAppAgeInDays() {
        boolean dateTest;

        try {
            dateTest = Boolean.parseBoolean(System.getProperty("cpat.date", "false"));
        } catch (Exception e) {
            dateTest = false;
        }

        // With the cpat.date property set to true, the method skips the date math and reports
        // exactly the maximum allowed build age.
        if (dateTest) {
            return Constants.MAXIMUM_AGE_BUILD_DAYS;
        }

        SimpleDateFormat formatter;
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and
        // must not be shared between threads.
        formatter = new SimpleDateFormat("yyyy/MM/dd");
        Object dateOfLastBuild = AppVersion.buildProperties.get("build.date");
        Date currentDate = new Date();
        Date dateBuildProject;
        try {
            dateBuildProject = formatter.parse((String) dateOfLastBuild);
            long currentDayInMs = currentDate.getTime();
            long buildDayInMs = dateBuildProject.getTime();
            // The build date parses to local midnight, and the conversion truncates. For example,
            // 36 hours after the build gives 1 day.
            return (int) TimeUnit.DAYS.convert(currentDayInMs - buildDayInMs, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            // An unparseable date gives an age of 0 days.
            return 0;
        }
    }

    /**
     * Parses build.date in yyyy/MM/dd format the same way as getAppAgeInDays, but returns null
     * instead of 0 when the date cannot be parsed.
     */
    public static Date getAppVersionDate() {
        SimpleDateFormat formatter;
        formatter = new SimpleDateFormat("yyyy/MM/dd");
        Object dateOfLastBuild = AppVersion.buildProperties.get("build.date");
        try {
            return formatter.parse((String) dateOfLastBuild);
        } catch (ParseException e) {
            return null;
        }
    }
}
