/*
 * Holds logging property names and answers environment questions: whether the framework's own
 * debug output is on, whether ODL support is active, which of two levels is higher, and the host
 * operating system. The debug and ODL flags are read once at class load; ODL needs both the
 * enabling system property and loadable ODL classes.
 */
package com.oracle.cie.common.util.logging;

import java.util.logging.Level;

/**
 * EnvironmentUtil provides utility methods for checking the runtime environment
 * 
 *
 */
public class EnvironmentUtil {


	/** Enables debug output of the logging framework itself **/
	public static final boolean DEBUG =
		Boolean.getBoolean("com.oracle.cie.common.util.logging.debug");

	public static String ECID = "ECID";
	/** The comma separated list of loggers **/
	public static final String DEFAULT_LOGROOTS = "oracle.cie.log.default.logroots";
	public static final String LOGROOT = "oracle.cie.log.logroot";
	public static final String DEFAULT_PRIORITY = "oracle.cie.log.default.priority";
	public static final String DEFAULT_LOCATION = "oracle.cie.log.default.location";
	public static final String DEFAULT_NAME = "oracle.cie.log.default.name";

	public static final String ODL_ENABLED = "oracle.cie.logging.useodl";

	public static boolean isDebugMode() {
		return DEBUG;
	}

	public static Level getHigherLevel(Level level1, Level level2) {
		// Returns the level with the larger intValue, and level1 on a tie; INFO (800) against
		// WARNING (900) gives WARNING.
		return level1.intValue() < level2.intValue() ? level2 : level1;
	}

	public static boolean isODLPresent() {
		return _useODL;
	}

	/** Flag control whether ODL support is enabled or not **/
	private static boolean _useODL = Boolean.getBoolean(ODL_ENABLED) ? hasODLClasses()
			: false;

	private static boolean hasODLClasses() {
		try {
			// Any Throwable, such as a class loading error, yields false, so a missing ODL library
			// turns ODL off.
			return Class.forName("oracle.core.ojdl.ODLTextFormatter") != null
					&& Class.forName("oracle.core.ojdl.logging.ODLHandler") != null;
		} catch (Throwable e) {
			return false;
		}

	}


	private static OsName os = null;

	public static enum OsName {
		WINDOWS, LINUX, MAC, SOLARIS
	};

	public static OsName getOsName() {
		// Detected on first call and cached; a name matching no check leaves os null, so null is
		// returned and detection runs again next call.
		if (os == null) {
			String operSys = System.getProperty("os.name").toLowerCase();
			if (operSys.contains("win")) {
				os = OsName.WINDOWS;

			} else if (operSys.contains("nix") || operSys.contains("nux")
					|| operSys.contains("aix")) {
				os = OsName.LINUX;
			} else if (operSys.contains("mac")) {
				os = OsName.MAC;
			} else if (operSys.contains("sunos")) {
				os = OsName.SOLARIS;
			}
		}

		return os;
	}

}
