package com.oracle.cie.common.util.logging;

import com.oracle.cie.common.logging.xml.CommonLoggingParser;
import com.oracle.cie.common.logging.xml.ConsoleDestinationType;
import com.oracle.cie.common.logging.xml.DefaultConfigurationType;
import com.oracle.cie.common.logging.xml.DestinationRefType;
import com.oracle.cie.common.logging.xml.DestinationType;
import com.oracle.cie.common.logging.xml.FileDestinationType;
import com.oracle.cie.common.logging.xml.LevelType;
import com.oracle.cie.common.logging.xml.LoggerType;
import com.oracle.cie.common.logging.xml.LoggingConfigurationType;
import com.oracle.cie.common.logging.xml.OutputType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Stack;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Singleton that merges logging configuration from several sources and wires JDK loggers to
 * destinations. Messages produced during setup are buffered in _logRecords, because no logger
 * exists yet to receive them.
 */
public class LogFactory {

    public static final LevelType DEFAULT_LEVEL_TYPE = LevelType.INFO;
    public static final String LOG_PROPERTIES = "log.properties";
    
    public static final String DESTINATION_DISABLE = "disable";
    public static final String DESTINATION_STDOUT = "stdout";
    public static final String DESTINATION_STDERR = "stderr";

    private static final boolean _debug = EnvironmentUtil.isDebugMode();
    /**
     * Buffered diagnostics. They are written out only in debug mode, by printLogs or when setup
     * fails. The list is never cleared, so it grows for the life of the process.
     */
    private static List<LogRecord> _logRecords = new ArrayList<LogRecord>();
    


    // Indicates whether the log files are to be created in the user specified
    // directory instead of the configured LOG_BASE_DIRECTORY
    private boolean isLogBaseDirLocSet = false;
    

    /**
     * Public static method to retrieve the log factory.
     *
     * @return  returns LogFactory instance
     */
    public static synchronized LogFactory getFactory() {
        // Lazy creation. The synchronized modifier keeps concurrent first calls from building two
        // factories.
        if (s_factory == null) {
            s_factory = new LogFactory();
        }
        return s_factory;
    }
    
    /*
     * Setup the JDK logging framework for the calling computing layer.
     *
     * To control the individual sub-components of the CCL (like common and crs
     * libraries), use the other setUpLogging method variants. This method should
     * be used only when common, crs and crs-cli log levels and output streams
     * can be treated the same.
     *
     *
     */
    public boolean setupLogging(){
        return this.setupLogging(null, null,false);
    }

    /*
     * This is used to override the values of LOG_BASE_DIRECTORY and the logging
     * level mentioned in the log.xml
     */
    public boolean setupLogging(File logBaseDirectory, String level ) {
        _logRecords.add(new LogRecord(Level.FINE, "Log base/parent directory override api called : "
                +logBaseDirectory + " Level : " + level));
        String logBaseDirLoc = null;
        if ( logBaseDirectory != null ) {
            logBaseDirLoc = logBaseDirectory.getPath();
            // This flag stays set on the instance. The path is passed on as the destination
            // argument. If the merged configuration defines LOG_BASE_DIRECTORY, the path replaces
            // that property and is not used as a destination. Otherwise it falls through and
            // becomes a file destination named after the path.
            isLogBaseDirLocSet = true;
        }
        return setupLogging(logBaseDirLoc,level, false);
    }
    /*
     * Setup the JDK logging framework for the calling computing layer. The
     * <code>isExclusive</code> Boolean flag is used to mark whether the setup is exclusive
     * or not. This is useful in situations where the calling computing layer
     * intends some of the loggers to be used with special configuration (like
     * separate destinations and/or offset levels) and other loggers to be used
     * with default configuration.
     *
     * For example, to setup exclusive logging for crs-cli and
     * default configuration settings to be used after that for other loggers
     * (common and crs libraries), the following form of calls should be made.
     * <code>
     * setupLogging(<cli-destination>, <cli-level>, true, "crs-cli");
     * setupLogging(<default-destination>, <default-level>, "common");
     * setupLogging(<default-destination>, <default-level>, "crs");
     * </code>
     *
     * @param isExclusive - Indicate whether this is the first exclusive call
     *                   or not.
     *
     */
    public boolean setupLogging(boolean isExclusive){
        return this.setupLogging(null,null, isExclusive);
    }

    /*
     * Setup the JDK logging framework for the calling computing layer. To
     * control the individual sub-components of the CCL (like common and crs
     * libraries), use the other setUpLogging method variants. This method should
     * be used only when common, crs and crs-cli log levels and output streams
     * can be treated the same.
     *
     * @param destination String describing the destination
     *                    (file, console or logger name).
     * @param level Log level string (Error, Warning, Notification, Trace or Debug).
     * @param logs Collection of loggers to be used.
     */
    public boolean setupLogging(String destination, String level, String... logs) {
        return this.setupLogging(destination, level, false, logs);
    }

    /**
     * Set up the JDK logging framework for the calling computing layer. The
     * <code>isExclusive</code> Boolean flag is used to mark whether the setup is exclusive
     * or not. This is useful in situations where the calling computing layer
     * intends some of the loggers to be used with special configuration (like
     * separate destinations and/or offset levels) and other loggers to be used
     * with default configuration.
     *
     * For example, to setup exclusive logging for crs-cli and
     * default configuration settings to be used after that for other loggers
     * (common and crs libraries), the following form of calls should be made.
     * <code>
     * <pre>
     * setupLogging(<cli-destination>, <cli-level>, true, "crs-cli");
     * setupLogging(<default-destination>, <default-level>, "common");
     * setupLogging(<default-destination>, <default-level>, "crs");
     * </pre>
     * </code>
     *
     * @param destination String describing the destination (file, console or logger name).
     * @param level Log level string (Error, Warning, Notification, Trace or Debug).
     * @param isExclusive - Indicate whether this is the first exclusive call
     *                   or not.
     * @param logs Collection of loggers to be used.
     */
    public boolean setupLogging(String destination, String level, boolean isExclusive, String... logs) {

        // Once any logger has been configured, every later call changes nothing and returns false.
        // This includes the follow-on calls of the exclusive pattern described above.
        if (!_loggers.isEmpty()) {
            return false;
        }

        if (_debug) {
            _logRecords.add(new LogRecord(Level.FINE, "LOG_DEBUG: Is mode exclusive = " + isExclusive));
        }

        try {

            if (isExclusive) {
                // In case of exclusive called, remove existing handlers before
                // adding the new one.
                LogManager manager = LogManager.getLogManager();
                // Strips the handlers from every logger currently registered with the LogManager,
                // not only from the loggers this factory configures.
                Enumeration<String> defaultLoggers = manager.getLoggerNames();

                try {
                    Logger logger;

                    while (defaultLoggers.hasMoreElements()) {
                        logger = manager.getLogger(defaultLoggers.nextElement());
                        if (logger == null) {
                            continue;
                        }
                        for (Handler handler : logger.getHandlers()) {
                            _logRecords.add(new LogRecord(Level.FINE, "LOG_DEBUG: removing handler " + handler.toString()));
                            logger.removeHandler(handler);
                        }
                    }
                } catch (NoSuchElementException e) {
                    // Do nothing
                }
            }

            LoggingConfigurationType mainConfig = new LoggingConfigurationType();
            LogConfigConverter converter = new LogConfigConverter();
            List<Document> newDocuments = new ArrayList<Document>();
            CommonLoggingParser parser = new CommonLoggingParser();

            // All logging XML resources visible to the context class loader are read. Old-format
            // documents are merged at once. New-format documents are held back until after
            // log.properties.
            try {
                // Get the resources and separate the new and old format. only the
                // resource under the specified classloader are searched.
                Enumeration<URL> enumeration =
                        Thread.currentThread().getContextClassLoader().getResources(
                        parser.getLoggingXmlFilePath());
                // The stack processes resources in the reverse of the order getResources returns
                // them. An exception abandons the remaining resources but keeps those already
                // merged.
                Stack<URL> stack = new Stack<URL>();
                while (enumeration.hasMoreElements()) {
                    stack.push(enumeration.nextElement());
                }
                URL url;
                while (!stack.isEmpty()) {
                    url = stack.pop();
                    CommonLoggingParser.XMLDescriptor descriptor = parser.getXMLDetail(url.openStream());
                    if (descriptor.isNewXmlFormat()) {
                        newDocuments.add(descriptor.getDocument());
                    } else {
                        mainConfig.mergeConfig(converter.convert(parser.parseOldXMLFormat(descriptor.getDocument())));
                    }
                }
            } catch (Exception e) {
                addLogRecord(new LogRecord(Level.WARNING, "Exception: " + e.getMessage()));
            }

            // get the log.properties
            Properties props = new Properties();
            InputStream is = null;
            try {
                is = getClass().getResourceAsStream(LOG_PROPERTIES);
                if (is != null) {
                    props.load(is);
                    mainConfig.mergeConfig(converter.convert(props));
                }
            } catch (Exception e) {
                _logRecords.add(new LogRecord(Level.WARNING,
                                       "Exception while loading log properties: " + e.getMessage()));
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }

            // merge the new format xml's configuration
            for(Document doc: newDocuments){
                mainConfig.mergeConfig(parser.parseNewXMLFormat(doc));
            }

            // Merge the logging configuration found under GLCM_HOME
            String glcmHome =  System.getenv("GLCM_HOME");
            if (LogStringUtil.isNotEmpty(glcmHome)) {
                // Only a new-format file here is merged; an old-format file is ignored. If the
                // file exists but cannot be opened, the exception from the constructor escapes to
                // the outer catch and setup returns false.
                File file = new File(glcmHome + File.separator + parser.getLoggingXmlFileName());
                if (file.exists()) {
                    _logRecords.add(new LogRecord(Level.FINE, "Merging configuration from " + file.getPath()));
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        CommonLoggingParser.XMLDescriptor descriptor = parser.getXMLDetail(fis);
                        if (descriptor.isNewXmlFormat()) {
                            mainConfig.mergeConfig(parser.parseNewXMLFormat(descriptor.getDocument()));
                        }
                    } catch (Exception e) {
                        _logRecords.add(new LogRecord(Level.WARNING,
                                               "Exception while loading " + file.getPath() + e.getMessage()));
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {}
                        }
                    }
                }
            }

            // A default configuration is created when none was merged, so the overrides below
            // always have an object to change.
            DefaultConfigurationType defaultConfig =
                (mainConfig.getDefaultConfiguration()==null)?
                new DefaultConfigurationType():mainConfig.getDefaultConfiguration();

            // replace the default configuration from CIE API.
            if (level != null && level.length() > 0) {
                try {
                    // The level is upper-cased before lookup, e.g. "trace" becomes "TRACE". An
                    // unrecognised value falls back to INFO. A null or empty level keeps the
                    // configured one.
                    defaultConfig.setLevel(LevelType.fromValue(level.toUpperCase()));
                } catch (Exception e) {
                    defaultConfig.setLevel(LogFactory.DEFAULT_LEVEL_TYPE);
                }
            }
            // Clearing destination stops the base-directory path from also being installed as a
            // file destination below.
            if (isLogBaseDirLocSet
                    && mainConfig.getProperties() != null
                    && mainConfig.getProperties().containsKey("LOG_BASE_DIRECTORY") ) {
                _logRecords.add(new LogRecord(Level.FINE, "Overriding LOG_BASE_DIRECTORY property value with " + destination));
                mainConfig.addProperty("LOG_BASE_DIRECTORY", destination);
                destination = null;
            }

            if (_debug) {
                String strLoggers = "";
                if (logs != null) {
                    strLoggers = " loggers: " + Arrays.asList(logs);
                }
                _logRecords.add(new LogRecord(Level.FINE, "LOG_DEBUG: Setting up logging with "
                                       + CommonFormatter.ECID + "=" + CommonFormatter.getECID()
                                       + " destination: " + destination
                                       + " level: " + level + strLoggers));
            }

            // An explicit destination replaces every default destination ref with a single one
            // named after the string itself. Console names become console destinations; anything
            // else is taken as a file path.
            if (destination != null && destination.length() > 0) {
                _logRecords.add(new LogRecord(Level.INFO,"Overridding the default configuration reference by clearing the old destinations: "+
                                defaultConfig.getDestinationRef()+" New default destination Ref is: "+destination));
                // "disable" is mapped to the NULL output value before the ref and destination are
                // built.
                if("disable".equals(destination)) {
                    destination = OutputType.NULL.value();
                }
                defaultConfig.clearDestinationRef();
                defaultConfig.addDestinationRef(new DestinationRefType(destination));
                DestinationType destType = new DestinationType(destination);
                if (Destination.isConsoleBased(destination)) {
                    ConsoleDestinationType cdt =
                        new ConsoleDestinationType(OutputType.fromValue(destination.toLowerCase()));
                    destType.setConsoleBased(cdt);
                } else {
                    destType.setFileBased(new FileDestinationType(destination));
                }
                mainConfig.addDestination(destType);
            }

            // add additional, ad-hoc loggers requested
            if (logs != null && logs.length > 0) {
                // Ad-hoc loggers get only a name, so their level is the default level unless the
                // configuration already sets one.
                for (String log : logs) {
                    mainConfig.addLogger(new LoggerType(log));
                }
            }

            // This must run before the wiring call, because defaultConfig may be a new object not
            // yet attached to mainConfig.
            mainConfig.setDefaultConfiguration(defaultConfig);
            this.setupLogging(mainConfig);

            // Registering Shutdown Hook which will access destinationMap and
            // restore ownership and permission of the file destinations
            Runtime.getRuntime().addShutdownHook(new LogPostProcessor(destinationMap,
                                                                      mainConfig.getProperties()));

        } catch (Exception e) {
            // Outside debug mode a failure is silent apart from the false result. If it happens
            // after loggers were registered, later calls also stop at the guard above.
            if (_debug) {
                for(LogRecord record : _logRecords){
                    System.out.println(record.getMessage());
                }
                System.out.println("Error in setup logging:" + e.getMessage());
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                System.out.println(sw.toString());
            }
            return false;
        }

        return true;
    }

    /**
     * Replays the buffered records in debug mode only. They go through the "com.oracle.cie" or
     * "com.oracle" logger if either is registered, and to stdout otherwise. Records are not
     * removed, so each call replays all of them again.
     */
    protected static synchronized void  printLogs(){
        if (_debug){
            Logger logger = LogManager.getLogManager().getLogger("com.oracle.cie");
            if(logger == null){
                logger = LogManager.getLogManager().getLogger("com.oracle");
            }
            if(logger != null){
                for(LogRecord record : _logRecords){
                    logger.log(record);
                }
            } else{
                for(LogRecord record : _logRecords){
                    System.out.println(record.getMessage());
                }
            }
        }
    }
    
    /**
     * Change the log level for all the configured loggers to the new global level.
     *
     * The present JDK level will be figured out and newLevel is different
     * then the method will go through all the configured loggers and change
     * it to the new level.
     *
     * @param newLevel the desired log level
     */
    public void changeGlobalLogLevel(Level newLevel) {
        // Compares references and affects only loggers configured by this factory, not the JDK
        // root logger.
        if ((newLevel != null) && (newLevel != this._rootLevel)) {
            for (Logger log : this._loggers.values()) {
                log.setLevel(newLevel);
            }
            this._rootLevel = newLevel;
        }
    }
 
    public List<Logger> getRootLogs() {
        // Returns a new mutable copy; changing it does not affect the factory.
        return new ArrayList<Logger>(Collections.unmodifiableCollection(_loggers.values()));
    }
    
    public Destination getRootDestination() {
        // Null until setup has wired a destination. It is either the last default destination ref
        // or, failing that, the first destination any logger referenced.
        return _rootDest;
    }
    
    public Level getRootLevel() {
        return _rootLevel;
    } 
      
    public void addDestination(Logger logger, Destination dest) throws LogConfigurationException {
        Destination.addDestination(logger, dest);
    }

    private Map<String, Logger> _loggers = new HashMap<String, Logger>();
    private Destination _rootDest;
    private Level _rootLevel;
    private Map<String,Destination> destinationMap;

    private List<String> fileDestinations;

    public static synchronized void addLogRecord(LogRecord logRecord){
        _logRecords.add(logRecord);
    }


    /**
     * Must be called after setup, because destinationMap is null until then. The list is built
     * once and cached, so destinations added by a later setup are not reflected.
     */
    public List<String> getFileDestinations(){

        if(fileDestinations == null){
            fileDestinations = new ArrayList<String>();
            for(Destination dest : destinationMap.values()){
                if((dest.getDestType() == Destination.DestinationType.file)){
                    fileDestinations.add(dest.getDestName());
                }
            }
        }
        return fileDestinations;
    }

    /**
     * Rebuilds destinationMap, then derives the root level and root destination. After that it
     * attaches each configured logger to its own destinations, or to the root destination when it
     * has none.
     */
    protected void setupLogging(LoggingConfigurationType config) {
        Collection<LoggerType> loggers = config.getLogger();
        this.destinationMap = new HashMap<String, Destination>();
        
        DefaultConfigurationType defaultConfig = config.getDefaultConfiguration();
        LevelType defaultLevelType =
            (defaultConfig!=null&&defaultConfig.getLevel()!=null)?
            defaultConfig.getLevel():DEFAULT_LEVEL_TYPE;
        this._rootLevel = Jdk14LogLevelMapper.mapToJdkLevel(defaultLevelType.name());

        // Update the log.xml, log.properties configurations with the apps specific ID 
        AppIDAnalyzer appIdAnalyzer = new AppIDAnalyzer(config.getProperties());      
        String appId = appIdAnalyzer.getAppId();
        // The configuration properties must not be null here. The app ID is set before the
        // substitutor is built, so substitutions can refer to oracle.cie.log.appid.
        config.getProperties().setProperty("oracle.cie.log.appid", appId);
        
        //initialize the substitutor using the current properties
        LogPropertySubstitutor substitutor =  new LogPropertySubstitutor(config.getProperties());

        if (defaultConfig!=null && defaultConfig.getDestinationRef() != null) {
            // attach the root logger with the default configured destination
            for (DestinationRefType destRef: defaultConfig.getDestinationRef()) {
                String destName = destRef.getName();
                DestinationType dType = config.getDestinationByName(destName);
                this._rootDest = Destination.createDestination(dType,substitutor,config.getProperties().getProperty("oracle.cie.log.default.name"));
                if(_rootDest!=null){
                    destinationMap.put(destName,  _rootDest);
                }
            }    
        }
        
        if (_debug && EnvironmentUtil.isODLPresent()) {
            // ODL is on the class path
            addLogRecord(new LogRecord(Level.INFO, "ODL enabled"));
        }

        for (LoggerType logger : loggers) {
            LevelType levelType = logger.getLevel();
            String logName = logger.getLoggerName();

            Logger log = Logger.getLogger(logName);
            // Duplicate logger names are configured only once; the first entry wins.
            if (this._loggers.containsKey(log.getName())) {
                _logRecords.add(new LogRecord(Level.INFO,"Logging setup is already completed."));
                continue;
            }

            levelType = (levelType == null) ? defaultLevelType : levelType; 
            Level level = Jdk14LogLevelMapper.mapToJdkLevel(levelType.name());
      
            log.setLevel(level);
            List<DestinationRefType> destRefList = logger.getDestinationRef();
            if (destRefList!=null) {
                for (DestinationRefType destRef: logger.getDestinationRef()) {
                    String destName = destRef.getName();

                    Destination dest = null;
                    // Destinations are shared by name, so each is created once. Only the first
                    // logger that references one supplies the logger name to createDestination.
                    if (this.destinationMap.containsKey(destName)) {
                        dest = this.destinationMap.get(destName);
                    } else {
                        DestinationType dType = config.getDestinationByName(destName);
                        dest = Destination.createDestination(dType, substitutor , logger.getLoggerName());
                        if (dest != null) {
                            this.destinationMap.put(destName, dest);
                        }
                    }
                    if (dest == null) {
                        continue;
                    }
                    if(_rootDest==null){//root destination has not been set assign it here.
                        _rootDest = dest;
                    }
                    
                    Destination.addDestination(log, dest);
                    // Runs once per reference, so a file shared by several loggers has its
                    // permissions changed repeatedly.
                    changePermission(dest, config.getProperties());
                }
            } else if(_rootDest!=null) {//there is no destination configured for the logger, use root config.
                Destination.addDestination(log, _rootDest);
                changePermission(_rootDest, config.getProperties());
            }
            this._loggers.put(logName, log);
        }

        if (_debug) {
            _logRecords.add(new LogRecord(Level.FINE, "LOG_DEBUG: Finished setup up logging with "
                                   + CommonFormatter.ECID + "=" + CommonFormatter.getECID()
                                   + ", root-destination: " + this._rootDest
                                   + ", root-level: " + this._rootLevel
                                   + ", loggers: " + Arrays.asList(this._loggers)));
        }


    }

    /**
     * Only file destinations have permissions to adjust; other types are skipped.
     */
    private void changePermission(Destination dest, Properties props){

        if((dest.getDestType() == Destination.DestinationType.file)){
            addLogRecord(new LogRecord(Level.FINE,"Changing the permission of the log file :" + dest.getDestName()));
            LogFilePermissionHandler.changePermission(dest.getDestName(),props);
        }

    }


    private static LogFactory s_factory;
    

}
