/*
 * Wraps printing to standard output and standard error behind one static verbose flag, which
 * starts true and is shared by every caller; while it is false, every print method does nothing.
 */
package com.oracle.premigration.commons.io;

public class StdUtil {

    /**
     * Static, so setVerbose silences output for the whole process.
     */
    private static boolean verbose = true;

    private StdUtil() {
        // utility class, not to be instantiated
    }

    public static void println(StringBuilder s) {
        if (verbose) {
            System.out.println(s);
        }
    }

    public static void println(String s) {
        if (verbose) {
            System.out.println(s);
        }
    }

    public static void println() {
        if (verbose) {
            System.out.println();
        }
    }

    public static void errPrintln(String s) {
        if (verbose) {
            System.err.println(s);
        }
    }

    public static void print(String s) {
        if (verbose) {
            System.out.print(s);
        }
    }

    public static void printf(String fmt, Object... args) {
        if (verbose) {
            System.out.printf(fmt, args);
        }
    }

    public static void errPrintf(String fmt, Object... args) {
        if (verbose) {
            System.err.printf(fmt, args);
        }
    }

    public static boolean isVerbose() {
        return verbose;
    }

    public static void setVerbose(boolean verbose) {
        StdUtil.verbose = verbose;
    }
}
