package com.oracle.cie.common.util.logging;

import com.oracle.cie.common.logging.xml.ConsoleDestinationType;
import com.oracle.cie.common.logging.xml.FileDestinationType;
import com.oracle.cie.common.logging.xml.OutputType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

/**
 * A log Destination. 
 * It supports a file, System.err, System.out, an output stream or a null destination.
 *<p> Based on the destination level, this destination may receive 
 * all the logging from the logger or just a part of it  
  */
public class Destination
{
	public static final String ODL_ENABLED = "oracle.cie.logging.useodl";

	/**
	 * Enum of LOG destination type
	 */

	static public class DestinationType {
		private DestinationType(int type) {
			_type = type;
		}

		public int getType() {
			return _type;
		}

		/** Indicate log file destination type
		 */
		public static final int FILE = 0x01;
		/** Indicate syserr destination type
		 */
		public static final int SYSERR = 0x02;
		/** Indicate sysout destination type
		 */
		public static final int SYSOUT = 0x04;
		/** Indicate sysnull destination type
		 */
		public static final int NULLTYPE = 0x08;
		/**
		 * Indicate Output Stream destination type
		 */
		public static final int OUTPUTSTREAM = 0x10;

		/**
		 * Only used by toString, for a destination whose type is null.
		 */
		private static final int UNKNOWN = -1;

		private int _type;

		/**
		 * The member representing a file destination
		 */
		public final static DestinationType file = new DestinationType(FILE);

		/**
		 * The member representing a output stream destination
		 */
		public final static DestinationType outputStream = new DestinationType(OUTPUTSTREAM);

		/**
		 * The member representing a system error destination
		 */
		public final static DestinationType syserr = new DestinationType(SYSERR);

		/**
		 * The member representing a system output destination
		 */
		public final static DestinationType sysout = new DestinationType(SYSOUT);

		/**
		 * The member representing a null destination
		 */
		public final static DestinationType nullType = new DestinationType(NULLTYPE);
	}

	// Handlers shared between loggers, keyed by destination name.
	private static Map<String, Handler> _handlerCache = new HashMap<String, Handler>();

	/**
	 * Created on the first getFormatter call and then reused for every handler attached
	 * afterwards.
	 */
	private static Formatter _formatter;

	// Encoding of the log files
	private static final String OLD_LOG_ENCODING = "UTF-8";

	private String _destName;
	private DestinationType _destType;
	private String _level;
	private OutputStream _outputStream = null;
	/**
	 * Read once when the class loads, so changing the debug property later has no effect here.
	 */
	private static final boolean _debug = EnvironmentUtil.isDebugMode();

	/**
	 * Factory method to return a null destination. Messages sent to it will be
	 * discarded.
	 * 
	 * @return the null destination
	 */
	public static Destination createNullDestination() {
		// addDestination treats this type as a request to strip every handler from the logger.
		return new Destination(null, DestinationType.nullType);
	}

	/**
	 * Factory method to return a destination bound to System.err
	 * 
	 * @return the destination for System.err
	 */
	public static Destination createSystemErrDestination() {
		return new Destination(null, DestinationType.syserr);
	}

	/**
	 * Factory method to return a destination bound to System.out
	 * 
	 * @return the destination for System.out
	 */
	public static Destination createSystemOutDestination() {
		return new Destination(null, DestinationType.sysout);
	}

	/**
	 * Factory method to return a destination bound to an output stream
	 * 
	 * @param name
	 *            essential for processing. it is the key in the underlying
	 *            handler map
	 * @param os
	 *            the output stream
	 * @return the destination OutputStream
	 */
	public static Destination createOutputStreamDestination(String name,
			OutputStream os) {
		// The name is the handler cache key: a later destination with the same name reuses the
		// first handler and its stream, and its own stream is ignored.
		return new Destination(name, os, DestinationType.outputStream);
	}

	/**
	 * Factory method to return a destination bound to the specified file
	 * 
	 * @param fileName
	 *            valid path+filename of the file where log messages will be
	 *            written
	 * @return the created file destination
	 */
	public static Destination createFileDestination(String fileName) {
		return new Destination(fileName, DestinationType.file);
	}

	/**
	 * Protected constructor
	 * 
	 * @param destName
	 *            name of destination
	 * @param destType
	 *            type of destination
	 */
	protected Destination(String destName, DestinationType destType) {
		this(destName, null, destType);
	}

	/**
	 * @param destName
	 *            the name of the destination. It is the key to the underlying
	 *            handler map
	 * @param destType
	 *            the type of the destination, either FILE,SYSERR,SYSOUT,
	 *            NULLTYPE or OutputStream
	 * @param os
	 *            the underlying output stream
	 * 
	 */
	public Destination(String destName, OutputStream os,
			DestinationType destType) {
		_destName = destName;
		_destType = destType;
		_outputStream = os;
	}

	/**
	 * Get name of destination for this instance.
	 * 
	 * @return the destination name for this instance
	 */
	public String getDestName() {
		return _destName;
	}

	/**
	 * Get type of destination for this instance.
	 * 
	 * @return the destination type for this instance
	 */
	public DestinationType getDestType() {
		return _destType;
	}

	/**
	 * Get OutputStream for this instance. Will be null for other than outputStream type
	 * 
	 * @return the underlying output stream
	 */
	public OutputStream getOutputStream() {
		return _outputStream;
	}
	
	/**
	 * @return
	 * 			the destination level
	 */
	public String getLevel()
	{
		return _level;
	}

	/**
	 * Factory method to create appropriate destination from the given java bean
	 * representation
	 * 
	 * @param dType
	 *            the java bean representation
	 * @return the constructed destination
	 */
	public static Destination createDestination(com.oracle.cie.common.logging.xml.DestinationType dType,
			LogPropertySubstitutor substiutor, String defaultLogger) {
		Destination destination = null;
		ConsoleDestinationType cType = dType.getConsoleBased();
		if (cType != null) {
			OutputType outType = cType.getOutputType();
			switch (outType) {
			case SYSERR:
				destination = createSystemErrDestination();
				break;
			case SYSOUT:
				destination = createSystemOutDestination();
				break;
			case NULL:
				destination = createNullDestination();
				break;
			}

		} else {
			FileDestinationType fType = dType.getFileBased();
			if (fType != null) {
				// Goes through the two-argument overload, so the path is checked and the file is
				// created first. A path that cannot be used gives null here, and then no level is
				// set.
				destination = createFileDestination(
						substiutor.substitute(fType.getPath()), defaultLogger);
			}
		}
		// Stays null when the bean has neither console nor file settings, or when the file could
		// not be created.
		if (destination != null) {
			if (dType.getLevel() != null) {
				destination.setLevel(dType.getLevel().name());
			}
		}
		return destination;
	}

	/**
	 * @param level
	 * 			the destination level
	 */
	public void setLevel(String level)
	{
		_level = level;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		switch (_destType != null ? _destType._type : DestinationType.UNKNOWN) {
		case DestinationType.NULLTYPE:
			sb.append("NULL");
			break;
		case DestinationType.SYSERR:
			sb.append("SYSERR");
			break;
		case DestinationType.SYSOUT:
			sb.append("SYSOUT");
			break;
		case DestinationType.FILE:
			sb.append("FILE [").append(_destName).append("]");
			break;
		case DestinationType.OUTPUTSTREAM:
			sb.append("OutputStream[").append(_destName).append("]");
			break;
		default:
			sb.append("UNKNOWN");
			break;
		}

		return sb.toString();
	}

	/**
	 * Create new default destination
	 * A default destination will be create using the Properties given.
	 * The destination is a file type, and the file name is taken from the
	 * oracle.cie.log.default.location property. If that location ends with a
	 * file separator, the value of oracle.cie.log.appid is appended to it.
	 * @param properties properties used to created the default destination
	 * @return the created default destination, or a null destination if the
	 * file destination cannot be created.
	 */
	public static Destination createDefaultDestination(Properties properties)
	{
		Destination dest = null;
		// Example: a location of "/var/log/" with appid "app.log" gives "/var/log/app.log". If
		// appid is unset, string concatenation appends the text "null". If the location is unset,
		// the file step returns null and the null destination is used.
		String fullFileName = properties.getProperty(EnvironmentUtil.DEFAULT_LOCATION);
		if ((fullFileName != null) &&
			(fullFileName.endsWith(File.separator) || fullFileName.endsWith("\\") || fullFileName.endsWith("/")))
		{ // check for file name
			// Append file name for default logging
			fullFileName =  fullFileName + properties.getProperty("oracle.cie.log.appid");
		}
		
		dest = createFileDestination(fullFileName, null);
		if (dest == null)
		{
			dest = createFileDestination(fullFileName, null);
		}
		
		// Falls back so that this method never returns null.
		if (dest == null)
		{	
			dest = createNullDestination();
		}
		
		return dest;
	}
	
	/**
	 * Create a file destination for the given location.
	 * If the location ends with a file separator or is an existing directory,
	 * the log file name (or cie.log if none is given) is appended to it.
	 * Missing parent directories and the file itself are created.
	 * @param fileLoc the log file or directory location
	 * @param logName the log file name used when the location is a directory
	 * @return the created file destination, or null if the location is empty
	 * or the file cannot be created or written.
	 */
	public static Destination createFileDestination(String fileLoc, String logName)
	{

		Destination dest = null;
		if (_debug) {
			LogFactory.addLogRecord(new LogRecord(Level.INFO,
					"LOG_DEBUG: about to create file destination. Location ="
							+ fileLoc));
		}
			
		// A null or empty location gives null, not an exception.
		if (fileLoc != null && fileLoc.length() != 0)
		{
			File logFile = new File(fileLoc);
			
			// If we can, try to convert this to the canonical form of the name
			try
			{
				// The canonical form resolves "." and ".." segments, so different spellings of one
				// file end with the same path.
				logFile = logFile.getCanonicalFile();
			}
			catch (Exception ignore)
			{
				// Just use the absolute name if we can
				logFile = logFile.getAbsoluteFile();
			}
			
			
			// If the file doesn't exist or it is a directory
			if (!logFile.isFile())
			{
				// see if we have a directory name that ends with a separator, because we only add
				// a file name if the last one isn't terminated.
				if ((fileLoc.endsWith(File.separator) || logFile.isDirectory()))
				{
					// Append file name for default logging
					logFile =  new File(logFile,(logName==null)?"cie.log":logName);
				}

				// Get the parent for further validation
				File parent = logFile.getParentFile();
				// Only a missing parent is created. The path is absolute by now, so its parent is
				// null only at a filesystem root.
				if (parent != null && !parent.isDirectory())
				{   // create the parent (directory) if necessary
					if (!parent.mkdirs())
					{
						LogFactory.addLogRecord(new LogRecord(Level.WARNING, "WARNING - Unable to create log file parent directory <"+parent+">."));
						return null;
					}
				}
				
				// Create the file if we can
				try
				{
					// createNewFile returns false when the file already exists. Only then do the
					// existence and writability checks decide whether that file can be reused.
					if (!logFile.createNewFile())
					{  // File not create but on checking the file does not exist...
						if (!logFile.isFile())
						{
							LogFactory.addLogRecord(new LogRecord(Level.WARNING, "WARNING - Unable to create log file <"+fileLoc+">."));
							return null;
						}
						if (!logFile.canWrite())
						{
							LogFactory.addLogRecord(new LogRecord(Level.WARNING, "WARNING - The log file <"+logFile+"> is not writable."));
							return null;
						}
					}
				}
				catch (IOException iox)
				{
					LogFactory.addLogRecord(new LogRecord(Level.WARNING, "WARNING - Unable to create log file <"+fileLoc+">: "+iox));
					return null;
				}
			}
			else if (!logFile.canWrite())
			{
				// An existing regular file must be writable, because it would otherwise fail later
				// inside the handler.
				LogFactory.addLogRecord(new LogRecord(Level.WARNING, "WARNING - The default log file <"+logFile+"> is not writable."));
				return null;
			}
			if (_debug) {
				LogFactory.addLogRecord(new LogRecord(Level.INFO,
						" creating file destination ="
								+ logFile.getName() + " "
								+ logFile.getPath()));
			}

			// The resolved path, not fileLoc, becomes the destination name and therefore the
			// handler cache key. Two spellings of one file share a single handler.
			dest = createFileDestination(logFile.getPath());
		}
		return dest;
	}
	
	/**
	 * Attach the handler for a destination to the given logger
	 * @param logger the java logger
	 * @param dest the log destination
	 */
	public static void addDestination(Logger logger, Destination dest) throws LogConfigurationException {
		// A null destination is ignored, so the logger keeps whatever handlers it already has.
		if (dest == null) {
			return;
		}
		
		if (_debug) {
			LogFactory.addLogRecord(new LogRecord(Level.INFO,
					"LOG_DEBUG: adding destination logger= " + logger.getName()
							+ " logger-level= " + logger.getLevel()
							+ " destination= " + dest.getDestName()
							+ ", dest-level= " + dest.getLevel()));
		}

		Handler handler;
		switch (dest.getDestType().getType()) {
		case DestinationType.SYSERR:
			// All loggers share one System.err handler, and likewise one System.out handler below.
			handler = _handlerCache
					.get("Destination.DestinationType.SYSERR");
			if (handler == null) {
				handler = new ConsoleHandler(); // prints to system error stream
				_handlerCache.put("Destination.DestinationType.SYSERR",
						handler);
			}
			break;
		case DestinationType.SYSOUT:
			handler = _handlerCache
					.get("Destination.DestinationType.SYSOUT");
			if (handler == null) {
				handler = new SystemOutConsoleHandler(); // prints to system
															// out stream
				_handlerCache.put("Destination.DestinationType.SYSOUT",
						handler);
			}
			break;
		case DestinationType.FILE:
			String fileName = dest.getDestName();
			if (fileName != null && !"".equals(fileName)) {
				try {
					// Each file is opened by only one handler, which is created on first use and
					// then shared.
					handler = _handlerCache.get(fileName);
					if (handler == null) {
						handler = getFileHandler(fileName);
						_handlerCache.put(fileName, handler);
					}
				} catch (Exception e) {
					throw new LogConfigurationException(
							"Unable to instantiate FileHandler", e);
				}
			} else {
				throw new LogConfigurationException(
						"Log appender filename not provided!");
			}
			break;
		case DestinationType.NULLTYPE:
			// A null handler makes the code below remove every existing handler instead of adding
			// one.
			handler = null;
			break;
		case DestinationType.OUTPUTSTREAM:
			// the destination must be an outputStream type.
			String destinationName = dest.getDestName();
			// The stream is bound only when the handler is first created for this name.
			handler = _handlerCache.get(destinationName);
			if (handler == null) {
				handler = new StreamHandler(dest.getOutputStream(),
						new BasicFormatter());
				_handlerCache.put(destinationName, handler);
			}
			break;

		default:
			throw new LogConfigurationException(
					"Unsupported DestinationType" + dest.getDestType().getType());
		}

		// don't send to parent handlers AND handlers explicitly listed
		logger.setUseParentHandlers(false);

		// Parent handlers were switched off just above, so for a null destination the logger ends
		// with no output at all.
		if (handler == null) {
			// Have a Null-type handler. Remove all handler
			Handler handlers[] = logger.getHandlers();
			if (handlers != null) {
				for (Handler h : handlers) {
					logger.removeHandler(h);
				}
			}
		} else
		{

			// A cached handler gets its formatter and level reset on every attach, so the last
			// destination attached decides the level for every logger sharing it.
			handler.setFormatter(getFormatter());
			// Map levels java.util.logging.Levels
			handler.setLevel(Jdk14LogLevelMapper.mapToJdkLevel(
					dest.getLevel(), Level.ALL));
			logger.addHandler(handler);
			if (_debug) {
				LogFactory.addLogRecord(new LogRecord(Level.INFO,
						"LOG_DEBUG: adding handler with level= "
								+ handler.getLevel() + " to logger="
								+ logger.getName() + ", logger-level"
								+ logger.getLevel()));
			}
		}
	}

	/**
	 * Creates an ODL handler by reflection when ODL is enabled, or a plain FileHandler otherwise.
	 * Both write UTF-8 and are wrapped in LogConfigurationException on failure.
	 */
	public static Handler getFileHandler(String fileName)
			throws LogConfigurationException {

		if (EnvironmentUtil.isODLPresent()) {
			try {
				Class odlFormatterClass = Class
						.forName("oracle.core.ojdl.ODLTextFormatter");
				Object odlFormatter = odlFormatterClass.newInstance();
				Class odlHandlerClass = Class
						.forName("oracle.core.ojdl.logging.ODLHandler");
				// constructor interface is ODLFormatter not the
				// ODLTextFormatter obtained via instantiation
				Constructor constructor = odlHandlerClass.getConstructor(
						odlFormatter.getClass().getInterfaces()[0],
						String.class, String.class);

				return (Handler) constructor.newInstance(odlFormatter, fileName,
						OLD_LOG_ENCODING);

			} catch (Exception e) {
				throw new LogConfigurationException(
						"Unable to create ODL handler", e);
			}
		} else {
			try {
				// FileHandler treats the name as a pattern, so "%t", "%h", "%g" and "%u" in a path
				// get expanded.
				Handler newFileHandler = new FileHandler(fileName);
				// The encoding must be set before any record is written to the handler.
				newFileHandler.setEncoding(OLD_LOG_ENCODING);
				return newFileHandler;
			} catch (IOException e) {
				throw new LogConfigurationException(
						"Unable to create file handler", e);
			}
		}
	}

	/**
	 * destinationName must not be null. The match ignores case, so "SysOut" counts as console
	 * based.
	 */
	public static boolean isConsoleBased(String destinationName) {
		destinationName = destinationName.toLowerCase();
		return (destinationName.equalsIgnoreCase(OutputType.SYSERR.value()) ||
				destinationName.equalsIgnoreCase(OutputType.SYSOUT.value()) ||
				destinationName.equalsIgnoreCase(OutputType.NULL.value()));
	}

	/**
	 * If creating the ODL formatter fails, the field stays null and the next call tries again.
	 */
	private static Formatter getFormatter() throws LogConfigurationException {
		if (_formatter == null) {
			if (EnvironmentUtil.isODLPresent()) {
				try {
					Class odlFormatterClass = Class
							.forName("oracle.core.ojdl.logging.ODLFormatter");
					_formatter = (Formatter) odlFormatterClass.newInstance();
				} catch (Exception e) {
					throw new LogConfigurationException(
							"Unable to create ODL formatter", e);
				}
			} else {
				_formatter = new DefaultFormatter();
			}
		}
		return _formatter;
	}
}
