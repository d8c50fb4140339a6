package com.oracle.cie.common.util.logging;

import com.oracle.cie.common.logging.xml.ConsoleDestinationType;
import com.oracle.cie.common.logging.xml.DefaultConfigurationType;
import com.oracle.cie.common.logging.xml.DestinationRefType;
import com.oracle.cie.common.logging.xml.DestinationType;
import com.oracle.cie.common.logging.xml.FileDestinationType;
import com.oracle.cie.common.logging.xml.LevelType;
import com.oracle.cie.common.logging.xml.LoggerType;
import com.oracle.cie.common.logging.xml.LoggingConfigurationType;
import com.oracle.cie.common.logging.xml.OutputType;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * A simple utility that can convert properties or the old XML schema to the new
 * schema.
 * 
 *
 */
public class LogConfigConverter {
	/**
	 * Name of the substitution properties. It is a comma separated list of
	 * property names
	 **/
	public static final String SUBSTITUTION_PROPS = "oracle.cie.log.subst.props";
	/** Name prefix of the substitution properties **/
	public static final String SUBSTITUTION_PREFIX = "oracle.cie.log.subst.";
	/**
	 * The substituted result prefix but separate substitutions and result with
	 * a dot.
	 **/
	public static final String SUBST_RESULT_PREFIX = "oracle.cie.log.";

	public LogConfigConverter() {
		// Read once per converter.
		_debug = EnvironmentUtil.isDebugMode();
	}

	/**
	 * Convert old configuration to new configuration
	 * 
	 * @param oldConfig
	 *            the old format configuration (from older XML)
	 * @return the new format configuration.
	 */
	public LoggingConfigurationType convert(LoggingConfig oldConfig) {
		LoggingConfigurationType newConfig = new LoggingConfigurationType();

		// Convert the default destination

		DefaultConfigurationType newDefaultConfigType = new DefaultConfigurationType();
		// The name is upper-cased before lookup, so "info" maps to INFO. The result also serves as
		// the fallback level for each destination below.
		String oldConfigLevelName = oldConfig.getDefaultLevel();

		// the level name is converted to uppercase; a missing or empty level
		// falls back to the default level type
		LevelType defaultLevelType = oldConfigLevelName != null
				&& oldConfigLevelName.length() > 0 ? LevelType
				.fromValue(oldConfigLevelName.toUpperCase()) : LogFactory.DEFAULT_LEVEL_TYPE;

		newDefaultConfigType.setLevel(defaultLevelType);

		if (oldConfig.getLogFileLocation() != null) {
			// The same substituted string names both the reference and the destination, and that
			// shared name is what links them.
			String location = _substitutor.substitute(
					oldConfig.getLogFileLocation(), System.getProperties());
			DestinationRefType newDestRef = new DestinationRefType(location);
			newDefaultConfigType.addDestinationRef(newDestRef);
			newConfig.addDestination(getDestinationType(location,
					defaultLevelType));
		}

		newConfig.setDefaultConfiguration(newDefaultConfigType);

		// Our old xml config does not support category so we only have Loggers
		// to
		// convert
		List<LoggingConfig.Logger> oldLoggers = oldConfig.getRootLoggers();
		for (LoggingConfig.Logger logger : oldLoggers) {
			LoggerType newLogger = new LoggerType(logger.getName());

			List<LoggingConfig.Destination> destinations = logger.getDestinations();
			for (LoggingConfig.Destination dest : destinations) {
				String destName = _substitutor.substitute(dest.getDestination(),
						System.getProperties());

				DestinationRefType destRefType = new DestinationRefType(
						destName);
				String destLevel = dest.getLevel();
				LevelType destLevelType = destLevel != null
						&& destLevel.length() > 0 ? LevelType
						.fromValue(destLevel.toUpperCase()) : defaultLevelType;
				DestinationType destType = getDestinationType(destName,
						destLevelType);
				newConfig.addDestination(destType);
				newLogger.addDestinationRef(destRefType);
			}

			newConfig.addLogger(newLogger);
		}

		// old configuration properties are converted to internal app id
		// properties keyed by the invoking class name
		List<LoggingConfig.Property> oldConfigProperties = oldConfig
				.getProperties();
		for (LoggingConfig.Property oldConfigProp : oldConfigProperties) {
			String oldPropFileName = oldConfigProp.getFileName();
			String oldPropClassName = oldConfigProp.getInvokedByClass();
			if (oldConfigProp.isMain()) {
				// Example: a main property invoked by class "a.B" is stored under
				// "oracle.cie.log.internal.appid.main_a.B". Main is tested before caller and
				// caller before default, so a property flagged more than once goes only under the
				// first key.
				String propClassName = "oracle.cie.log.internal.appid.main_" + oldPropClassName;
				newConfig.addProperty(propClassName, oldPropFileName);
			} else if (oldConfigProp.isCaller()) {
				String propClassName = "oracle.cie.log.internal.appid.caller_" + oldPropClassName;
				newConfig.addProperty(propClassName, oldPropFileName);
			} else if (oldConfigProp.isDefault()) {
				newConfig.addProperty("oracle.cie.log.internal.appid.default",oldPropFileName);
			}
		}

		return newConfig;
	}


	/**
	 * Convert properties to new schema
	 * 
	 * @param logProperties
	 *            the properties to be converted
	 * @return the converted logging configuration
	 */
	public LoggingConfigurationType convert(Properties logProperties) {
		LoggingConfigurationType newConfig = new LoggingConfigurationType();

		DefaultConfigurationType newDefaultConfigType = new DefaultConfigurationType();
		boolean hasSubstitutableProperties = false;
		// Properties iterate in hash order, not file order. LevelType.valueOf is an exact
		// enum-name match and throws IllegalArgumentException for anything else, such as "info".
		for (Map.Entry entry : logProperties.entrySet()) {
			String propName = String.valueOf(entry.getKey());
			if (propName.equalsIgnoreCase(EnvironmentUtil.DEFAULT_PRIORITY)) {
				newDefaultConfigType.setLevel(LevelType.valueOf(String
						.valueOf(entry.getValue())));
			} else if (propName.startsWith(SUBSTITUTION_PREFIX)
					&& newDefaultConfigType.getDestinationRef() == null) {
				// Properties with the substitution prefix are not copied into the config. That
				// includes the list property "oracle.cie.log.subst.props" itself, since it starts
				// with the same prefix.
				hasSubstitutableProperties = true;
			} else if (propName.equalsIgnoreCase(EnvironmentUtil.DEFAULT_LOGROOTS)) {
				// the value of this property is this format
				// prop1,prop2,prop3...
				String loggerProp = String.valueOf(entry.getValue());
				// Example: "a, b" gives loggers "a" and "b". An empty entry, as in "a,,b", still
				// gives a logger with an empty name.
				String[] loggerNames = loggerProp.split(",");
				for (String loggerName : loggerNames) {
					LoggerType logger = new LoggerType(loggerName.trim());
					newConfig.addLogger(logger);
				}
				// we do not add this property because it is a transient one
			} else {
				// the rest properties are represented as item properties
				newConfig.addProperty(propName, String
						.valueOf(entry.getValue()));
			}
		}

		/*
		 * When substitution properties are present, the default location is
		 * resolved from them, using the system properties and the application
		 * id (oracle.cie.log.appid) as substitution values.
		 */
		if (hasSubstitutableProperties) {
			// The app id is derived only from the item properties gathered in the loop, not from
			// the substitution ones.
			AppIDAnalyzer analyzer = new AppIDAnalyzer(newConfig.getProperties());
			String appId = analyzer.getAppId();
			Properties substitutedProps = new Properties();
			substitutedProps.putAll(System.getProperties());
			// The app id overrides any system property of the same name.
			substitutedProps.put("oracle.cie.log.appid",appId);
			String defaultLocation = getDefaultLocation(logProperties,
					substitutedProps);
			DestinationRefType newDestRef = new DestinationRefType(defaultLocation);
			newDefaultConfigType.addDestinationRef(newDestRef);

			newConfig.addDestination(getDestinationType(defaultLocation,
							(newDefaultConfigType.getLevel() != null) ? newDefaultConfigType
									.getLevel() : LogFactory.DEFAULT_LEVEL_TYPE));
		}			
		newConfig.setDefaultConfiguration(newDefaultConfigType);
		return newConfig;
	}

	
	/**
	 * Create a destination of appropriate type
	 * 
	 * @param location
	 *            a console output name, otherwise the path of a file based
	 *            destination
	 * @param level
	 *            destination level
	 * @return the destination of appropriate type
	 */
	private DestinationType getDestinationType(String location,
			LevelType level) 
	{
		DestinationType destType = new DestinationType(location);

		if (Destination.isConsoleBased(location)) {
			ConsoleDestinationType cdt = new ConsoleDestinationType(
					OutputType.fromValue(location.toLowerCase()));
			destType.setConsoleBased(cdt);
		} else {
			destType.setFileBased(new FileDestinationType(location));
		}
		destType.setLevel(level);

		return destType;
	}

	/**
	 * Substitute the properties listed in the substitution properties
	 * 
	 * @param logProps
	 *            log properties
	 * @param substitutedProps
	 *            substituted properties
	 * @return the default location
	 */
	private String getDefaultLocation(Properties logProps,
			Properties substitutedProps) {
		String subst = logProps.getProperty(SUBSTITUTION_PROPS);

		if (subst != null) {
			// Example: " a , b " splits into "a" and "b".
			String substitutableProperties[] = subst.trim().split("\\s*,\\s*");
			for (String name : substitutableProperties) {
				String rsltPropName = SUBST_RESULT_PREFIX
						+ name;
				if (logProps.containsKey(rsltPropName)) {
					substitutedProps.put(rsltPropName, logProps.get(rsltPropName));
				} else {
					String substProp = logProps
							.getProperty(SUBSTITUTION_PREFIX + name);
					if (substProp == null) {
						LogFactory.addLogRecord(new LogRecord(Level.SEVERE,
										"Missing substitution property: "
												+ SUBSTITUTION_PREFIX + name));
						continue;
					}
					if (_debug) {
						LogFactory.addLogRecord(new LogRecord(Level.INFO,
								"LOG_DEBUG: Substituting property: "
										+ rsltPropName + "=" + substProp));
					}
					// Each result is put back into substitutedProps, so a name later in the list
					// can use the results of earlier ones. The order of the list matters.
					String substitutedVal = _substitutor.substitute(substProp, substitutedProps);
					substitutedProps.put(rsltPropName, substitutedVal);
					if (_debug) {
						LogFactory.addLogRecord(new LogRecord(Level.INFO,
								"LOG_DEBUG: Substituted property: "
										+ rsltPropName + "=" + substitutedVal));
					}
				}
			}
			// The location is a substituted value only if "default.location" is in the list.
			// Otherwise it is whatever the system properties hold under that key.
			return substitutedProps
					.getProperty(EnvironmentUtil.DEFAULT_LOCATION);
		}

		if (_debug) {
			LogFactory.addLogRecord(new LogRecord(Level.INFO,
					"No value defined for the property " + SUBSTITUTION_PROPS));
		}

		// No substitution list means no default location.
		return null;
	}

	private boolean _debug;
	private OldPropertySubstitutor _substitutor = new OldPropertySubstitutor();
}
