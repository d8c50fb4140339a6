/*
 * Holds the report and log file names the program shares: a static block builds all four with no
 * prefix, and initFileNames rebuilds them, so later calls replace earlier names.
 */
package com.oracle.premigration.commons;

/**
 * Centralized variables and options
 *
 */
public class GlobalVariables {

    public static final String BASE_OUTPUT_FILENAME = "premigration_advisor";
    public static String LOG_OUTPUT_FILENAME;
    public static String JSON_OUTPUT_FILENAME;
    public static String TEXT_OUTPUT_FILENAME;
    public static String PROPS_OUTPUT_FILENAME;
    static {
        initFileNames("");
    }

    /**
     * For example, prefix "run1_" gives "run1_premigration_advisor.log" and
     * "run1_premigration_advisor_report.json".
     */
    public static void initFileNames(String prefix) {
        LOG_OUTPUT_FILENAME = prefix + BASE_OUTPUT_FILENAME + ".log";
        JSON_OUTPUT_FILENAME = prefix + BASE_OUTPUT_FILENAME + "_report.json";
        TEXT_OUTPUT_FILENAME = prefix + BASE_OUTPUT_FILENAME + "_report.txt";
        PROPS_OUTPUT_FILENAME = prefix + BASE_OUTPUT_FILENAME + "_analysis.properties";
    }

}
