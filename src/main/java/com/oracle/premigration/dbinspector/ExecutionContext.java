package com.oracle.premigration.dbinspector;

import com.oracle.premigration.cli.CommandInvocationMode;
import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.commons.EnvironmentContext;
import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.commons.io.OutputFilenamesContainer;
import com.oracle.premigration.commons.io.ZipContributor;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.EXECC100;
import com.oracle.premigration.exceptions.EXECC101;
import com.oracle.premigration.exceptions.EXECC102;
import com.oracle.premigration.exceptions.EXECC103;
import com.oracle.premigration.exceptions.EXECC104;
import com.oracle.premigration.exceptions.EXECC105;
import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.filters.FilterCriteria;

import java.security.Security;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

/**
 * This is a generic data object for the database analyser that contains all data required by a number of checks and the
 * reports. This is like a global context for the checks, during a specific run. a new context is created for every new run.
 *
 */
@Getter
public class ExecutionContext {
    @Getter(lombok.AccessLevel.NONE)
    private static final PremigrationLogger log = PremigrationLogger.getLogger(ExecutionContext.class.getName());
    @Getter(lombok.AccessLevel.NONE)
    private PoolDataSource pds;
    private final EnvironmentContext envCtx;
    private final CommandLineArgs parsedArgs;
    private List<String> invalidSchemaNames;
    @Getter(lombok.AccessLevel.NONE)
    private List<String> defaultExcludeSchemas = Collections.emptyList();
    @Getter(lombok.AccessLevel.NONE)
    private List<String> validTablespaceNames;
    private List<String> invalidTablespaceNames = Collections.emptyList();
    @Getter(lombok.AccessLevel.NONE)
    private final Map<DatabaseObject, Boolean> hasDatabaseObjectCache = new HashMap<>();
    @Getter(lombok.AccessLevel.NONE)
    private final Map<DatabaseObject, Boolean> canSelectDatabaseObjectCache = new HashMap<>();
    @Setter
    private OutputFilenamesContainer outputFilenamesContainer;
    private String databaseVersion;
    private String databaseCompatibilityVersion;
    private String databasePlatformHW;
    private String databasePlatformOS;
    private long databasePlatformID;
    private boolean databaseIsCDB;
    private LockdownProfile lockdownProfile;
    @Setter
    private FilterCriteria filterCriteria;
    private final Set<String> skipChecks = new HashSet<>();
    private final Set<String> skipChecksBySchemaPlus = new HashSet<>();

    // Files the caller wants to copy into the output zip file
    final Set<ZipContributor> zipContents = new HashSet<>();
    /**
     * keys() enumerates in sorted key order rather than hash order.
     */
    private final Properties analysisProperties = new Properties() {
        @Override
        public synchronized Enumeration<Object> keys() {
            return Collections.enumeration(new TreeSet<>(super.keySet()));
        }
    };
    private final Properties defaultAnalysisProperties = new Properties();
    @Getter(lombok.AccessLevel.NONE)
    private final boolean hasOracleMaintained;
    @Getter(lombok.AccessLevel.NONE)
    private final boolean hasVInstanceVersionFull;
    @Getter(lombok.AccessLevel.NONE)
    private final boolean hasDbmsCloudPkg;
    private final AnalysisMode analysisMode;
    private String containerName;
    private boolean cdbRootConnection;
    private String instanceType;
    private String dbUniqueName;
    // Set when the XTTS tablespace list contains no valid users
    private boolean noUsersInTablespaceList = false;

    /**
     * envCtx and parsedArgs are null, so any method that reaches them throws NullPointerException.
     */
    public ExecutionContext() {
        log.severe("This constructor is to be only used to 'Mock' ExecutionContext when testing");

        this.envCtx = null;
        this.parsedArgs = null;
        this.hasOracleMaintained = false;
        this.hasVInstanceVersionFull = false;
        this.analysisMode = AnalysisMode.SCHEMA;
        this.hasDbmsCloudPkg = false;
    }

    public ExecutionContext(CommandLineArgs commandLineArgs, OutputFilenamesContainer outputFilenamesContainer,
            EnvironmentContext envCtx) throws CommonException, PremigrationException {
        this.parsedArgs = commandLineArgs;
        this.envCtx = envCtx;
        this.outputFilenamesContainer = outputFilenamesContainer;
        // The provider is inserted at position 3 of the provider list (1-based), and the providers
        // after it shift down. If this provider is already installed, the JDK leaves it where it
        // is, so repeated construction does not stack copies.
        Security.insertProviderAt(new oracle.security.pki.OraclePKIProvider(), 3);

        try {
            if (envCtx.getCommandInvocationMode() == CommandInvocationMode.RUN_FROM_CLI) {
                pds = PoolDataSourceFactory.getPoolDataSource();
                log.info("Disabling FCF");
                pds.setFastConnectionFailoverEnabled(false);
                pds.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");
                pds.setURL(commandLineArgs.getConnectString());

                if (commandLineArgs.getUsername() != null) {
                    pds.setUser(commandLineArgs.getUsername());
                }
                if (commandLineArgs.getPassword() != null) {
                    pds.setPassword(new String(commandLineArgs.getPassword()));
                }
                if (commandLineArgs.isSysdba()) {
                    Properties props = new Properties();
                    props.put("internal_logon", "sysdba");
                    pds.setConnectionProperties(props);
                }

                // If a single PDB was specified, connect to that PDB, otherwise manually specify the PDB(s) in checks
                if(commandLineArgs.getPdbNames()!=null && commandLineArgs.getPdbNames().size() == 1) {
                    alterSessionSetContainer(commandLineArgs.getPdbName());
                }

            }
        } catch (SQLException e) {
            throw new EXECC105(e);
        }

        // The mode is decided from the raw arguments, before "ALL" is expanded. For example,
        // schemas ["ALL"] is non-empty, so the mode is SCHEMA unless forceFull is set. Only an
        // empty schema list gives FULL. getSchemas() must be non-null here.
        if (parsedArgs.isForceFull() || parsedArgs.getSchemas()
                                                  .isEmpty()) {
            analysisMode = AnalysisMode.FULL;
        } else {
            analysisMode = AnalysisMode.SCHEMA;
        }

        String dbaObjectsQuery = "SELECT COUNT(*) AS COUNT FROM SYS.DBA_TAB_COLS "
                + "WHERE TABLE_NAME='DBA_OBJECTS' AND COLUMN_NAME='ORACLE_MAINTAINED' AND OWNER='SYS'";
        // The feature is detected from the column's presence in DBA_TAB_COLS, not from the version
        // string.
        hasOracleMaintained = SqlUtils.getSingleLong(dbaObjectsQuery, this) > 0;

        String versionFullQuery = "SELECT COUNT(*) AS COUNT FROM SYS.DBA_TAB_COLS "
                + "WHERE TABLE_NAME='V_$INSTANCE' AND COLUMN_NAME='VERSION_FULL' AND OWNER='SYS'";
        hasVInstanceVersionFull = SqlUtils.getSingleLong(versionFullQuery, this) > 0;
        String dbaDbmsCloudPkgQuery = "SELECT COUNT(OBJECT_NAME) FROM SYS.DBA_OBJECTS WHERE OBJECT_NAME = 'DBMS_CLOUD' AND OBJECT_TYPE='PACKAGE BODY'" ;
        boolean foundDbmsCloudPackage;
        try {
            // A missing or unreadable DBA_OBJECTS result only disables DBMS_CLOUD handling. The
            // two column probes above let their exceptions propagate.
            foundDbmsCloudPackage = SqlUtils.getSingleLong(dbaDbmsCloudPkgQuery, this) > 0;
        } catch (CommonException e){
            log.warning("Unexpected exception fetching DBMS_CLOUD package;", e);
            foundDbmsCloudPackage = false;
        }
        hasDbmsCloudPkg = foundDbmsCloudPackage;

        // Order matters below. initDatabaseVersion needs hasVInstanceVersionFull.
        // initCDBProperties compares databaseVersion and sets cdbRootConnection, which the
        // tablespace step and isAnalysisOfMultiplePdbs read. Tablespace validation must precede
        // initTablespaceNames. Both must precede formulateCorrectSchemasList, which reads
        // validTablespaceNames under XTTS.
        initLockdownProfile();
        initDatabaseVersion();
        initCompatibilityVersion();
        initDatabasePlatform();
        initCDBProperties();
        // For CDB$ROOT connections validTablespaceNames stays null and invalidTablespaceNames
        // stays empty.
        if( !cdbRootConnection) {
            // Tablespace checks are skipped for CDB$ROOT connections.
            checkForInvalidTablespaceNames();
            initTablespaceNames();
        }
        // The default excludes are read while a lone "ALL" is still in the schema list, so that
        // its expansion leaves out the schemas maintained by the database.
        initDefaultExcludedSchemaNames();
        // For several PDBs the schemas are resolved in each PDB (CDBSourceInspector), not in the root.
        if (!isAnalysisOfMultiplePdbs()) {
            checkForInvalidSchemaNames();
            formulateCorrectSchemasList();
        }
        checkForOracleMaintainedUsers();
        // The password is kept only when several PDBs will be analysed. Otherwise it is cleared
        // once the pool has been configured.
        if(!isAnalysisOfMultiplePdbs()){ commandLineArgs.nullifyPassword();}
    }

    /**
     * Close ResultSet, Statement and Connection, deferring any Exceptions until all have been attempted
     * @param rs ResultSet to attempt to close
     * @param stmt PreparedStatement to attempt to close
     * @param conn Connection to attempt to close
     * @throws CommonException to indicate errors closing JDBC resources
     */
    public void closeIfNotNull(ResultSet rs, PreparedStatement stmt, Connection conn) throws CommonException {
        Map<String, SQLException> deferredExceptions = new HashMap<>();
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException e) {
            deferredExceptions.put("ResultSet", e);
        }
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
            deferredExceptions.put("PreparedStatement", e);
        }
        try {
            // Only close the connection when run from the CLI
            if (conn != null && envCtx.getCommandInvocationMode() == CommandInvocationMode.RUN_FROM_CLI) {
                conn.close();
            }
        } catch (SQLException e) {
            deferredExceptions.put("Connection", e);
        }

        // Every close is attempted before anything is thrown. Each failure is logged, but only one
        // is wrapped in EXECC101, and which one depends on HashMap iteration order.
        if (!deferredExceptions.isEmpty()) {
            SQLException sqlException = new SQLException();
            for (Map.Entry<String, SQLException> entry : deferredExceptions.entrySet()) {
                String key = entry.getKey();
                sqlException = deferredExceptions.get(key);
                log.severe(Utilities.getPremigrationErrorText("ERROR2002", sqlException, key));
            }
            throw new EXECC101(sqlException);
        }
    }

    public Connection getConnection() throws CommonException {
        try {
            if (envCtx.getCommandInvocationMode() == CommandInvocationMode.RUN_FROM_CLI) {
                // CLI runs draw from the pool configured in the constructor. Other modes use the
                // connection that envCtx supplies.
                return pds.getConnection();
            } else {
                return envCtx.getConnection();
            }
        } catch (SQLException e) {
            // The SQL error code is carried into EXECC100.
            throw new EXECC100(e, e.getErrorCode());
        }
    }

    /**
     * Retrieves list of schemas given to be analysed.
     *
     * @return The list of schemas given.
     */
    public List<String> getSourceSchemas() {
        return parsedArgs.getSchemas();
    }

    public boolean isUsingOGG() {
        // MigrationMethod.ALL implies GoldenGate.
        return getParsedArgs().getMigrationMethods()
                              .contains(MigrationMethod.GOLDENGATE) ||
                getParsedArgs().getMigrationMethods()
                               .contains(MigrationMethod.ALL);
    }

    /**
     * This method will indicate if a multiple PDBs will be analyzed as part of the requested services
     * 
     * @return boolean value to indicate if multiple PDBs will be analyzed during this invocation
     */
    public boolean isAnalysisOfMultiplePdbs() {
        // When target properties are being fetched, this is always false, whatever the connection.
        if(!getParsedArgs().isFetchTargetProps()){
         if( isCdbRootConnection()) { // If the connection is Not a ROOT connection we are only analyzing the connected to PDB
            List<String> pdbNames = getParsedArgs().getPdbNames();
            // An empty pdbNames list also counts as multiple PDBs here. A null list does not.
            return (pdbNames != null && pdbNames.size() != 1);
         }
        }
        return false;
    }

    /**
     * Retrieves list of schemas given to be excluded from analysis.
     *
     * @return The list of schemas excluded from analysis.
     */
    public List<String> getExcludeSchemas() {
        // The defaults replace the user's exclude list only when initDefaultExcludedSchemaNames
        // filled them. Otherwise the command-line list is returned.
        if (!defaultExcludeSchemas.isEmpty()) {
            return defaultExcludeSchemas;
        }
        return parsedArgs.getExcludeSchemas();
    }

    public String getAnalysisProperty(String propertyName) {
        return analysisProperties.getProperty(propertyName);
    }

    public String getAnalysisProperty(String propertyName, String defaultValue) {
        return analysisProperties.getProperty(propertyName, defaultValue);
    }

    public List<String> getTablespacesNames() {
        return validTablespaceNames;
    }

    public boolean hasOracleMaintained() {
        return hasOracleMaintained;
    }

    public boolean hasVInstanceVersionFull() {
        return hasVInstanceVersionFull;
    }

    public boolean hasDbmsCloudPkg() {
        return hasDbmsCloudPkg;
    }

    /**
     * Verify that the names of tablespaces, given by user, exist on the source
     * database.
     *
     * @throws CommonException The exception when the source database could not
     * be queried.
     */
    private void checkForInvalidTablespaceNames() throws CommonException {
        // With no include or exclude tablespaces there is nothing to validate, and
        // invalidTablespaceNames stays empty.
        if ((getParsedArgs().getTablespaces() == null || getParsedArgs().getTablespaces()
                                                                        .isEmpty()) &&
                (getParsedArgs().getExcludeTablespaces() == null ||
                        getParsedArgs().getExcludeTablespaces()
                                       .isEmpty())) {
            return;
        }

        // check if user requested for 'ALL' tablespaces.
        if (getParsedArgs().getTablespaces() != null && getParsedArgs().getTablespaces()
                                                                       .size() == 1 &&
                "ALL".equals(getParsedArgs().getTablespaces()
                                            .get(0))) {
            // The lone "ALL" is replaced by every permanent tablespace except SYSTEM and SYSAUX.
            getParsedArgs().nullifyAllTablespaceNames();
            try {
                // user opted for all tablespaces
                getParsedArgs().setTablespaces(SqlUtils.getStringList(
                        "SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES WHERE " +
                                "CONTENTS = 'PERMANENT' AND TABLESPACE_NAME NOT " +
                                "IN ('SYSTEM', 'SYSAUX')", this));
            } catch (CommonException e) {
                throw new EXECC104(e);
            }
        }

        // The include list is validated when present. Otherwise the exclude list is validated.
        List<String> namesToCheck = (getParsedArgs().getTablespaces() != null &&
                !getParsedArgs().getTablespaces()
                                .isEmpty())
                                                                                ? getParsedArgs().getTablespaces()
                                                                                : getParsedArgs().getExcludeTablespaces();

        List<String> srcTbsNames = SqlUtils.getStringList(
                "SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES WHERE " +
                        "CONTENTS = 'PERMANENT'", this);
        Set<String> setToCheck = new HashSet<>(srcTbsNames);

        // Names are matched exactly against DBA_TABLESPACES. For example, requesting [USERS, FOO]
        // where FOO does not exist gives [FOO]. Both lists are then cleared, while the invalid
        // names are kept for the getter.
        invalidTablespaceNames = namesToCheck.stream()
                                             .filter(element -> !setToCheck.contains(element))
                                             .collect(Collectors.toList());

        // if invalid tablespace names found in the list, then we set the
        // tablespaces and exclude list to null.
        if (!invalidTablespaceNames.isEmpty()) {
            getParsedArgs().nullifyAllTablespaceNames();
        }
    }

    /**
     * Verify that the names of schemas, given by user, exist on the source
     * database.
     *
     * @throws CommonException The exception when the source database could not
     * be queried.
     */
    private void checkForInvalidSchemaNames() throws CommonException {
        List<String> namesToCheck;
        List<String> targetSchemas = getParsedArgs().getSchemas();
        List<String> excludeSchemas = getParsedArgs().getExcludeSchemas();
        // Target schemas take precedence. The exclude list is checked only when no targets were
        // given.
        namesToCheck = (targetSchemas != null && !targetSchemas.isEmpty()) ? targetSchemas : excludeSchemas;

        invalidSchemaNames = SqlUtils.getInvalidSchemaNames(namesToCheck, this);

        // if invalid schema(s) found, then we set the target schema and exclude
        // schema to null
        if (!invalidSchemaNames.isEmpty()) {
            // Any invalid name clears both the target and the exclude schema lists, and
            // invalidSchemaNames keeps the rejected names.
            getParsedArgs().nullifyAllSchemaNames();
        }
    }

    /**
     * Console warning will be printed incase of user tries to analyse the Oracle
     * maintained schemas
     *
     * @throws CommonException when the default excluded schemas could not be fetched
     */
    private void checkForOracleMaintainedUsers() throws CommonException {
        List<String> defaultExcludeSchemas = SqlUtils.getExcludedSchemaDefaults(this);
        // The list is copied so that retainAll does not alter the parsed arguments. For example,
        // targets [HR, SYS] with defaults containing SYS print a warning naming SYS.
        List<String> targetSchemas = new ArrayList<>(getParsedArgs().getSchemas());
        targetSchemas.retainAll(defaultExcludeSchemas);
        if (!targetSchemas.isEmpty()) {
            String errorMsg = Utilities.getPremigrationErrorText("ERROR2012", Utilities.join(", ", targetSchemas));
            Utilities.printAndLogErrorMessage(errorMsg, envCtx, Level.WARNING);
        }
    }

    /**
     * Initialser to populate the most common excluded schemas
     *
     * @throws CommonException when the default excluded schemas could not be fetched
     */
    private void initDefaultExcludedSchemaNames() throws CommonException {
        List<String> targetSchemas = getParsedArgs().getSchemas();
        List<String> excludeSchemas = getParsedArgs().getExcludeSchemas();
        // Defaults apply only when no schemas (or a lone "ALL") were requested and the exclude
        // list is present but empty. A null exclude list leaves the defaults empty.
        if (targetSchemas != null && (targetSchemas.isEmpty() ||
                targetSchemas.size() == 1 && "ALL".equals(targetSchemas.get(0)))
                && excludeSchemas != null && excludeSchemas.isEmpty()) {
            this.defaultExcludeSchemas = SqlUtils.getExcludedSchemaDefaults(this);
        }
    }

    /**
     * Method to formulate the correct list of schemas: for the XTTS usecase the valid
     * schemas from the given tablespaces, otherwise all analysed schemas when "ALL"
     * was requested
     *
     * @throws CommonException when the schema names could not be fetched
     */
    private void formulateCorrectSchemasList() throws CommonException {
        // If XTTS analysis of given tablespace list set the targetschemas based on the given
        // tablespaces, and reinitialise the target schema list, even if all or
        // groups of schemas have been specified as tabelspace list takes more
        // precedence

        if (getParsedArgs().getMigrationMethods() != null && getParsedArgs().getMigrationMethods()
                .contains(MigrationMethod.XTTS)) {
            getParsedArgs().nullifyAllSchemaNames();
            // Under XTTS the schema list comes from the tablespaces and overrides any schemas
            // given. When it comes back empty, noUsersInTablespaceList records that.
            getParsedArgs().setSchemas(SqlUtils.getValidSchemasInTablespaceList(validTablespaceNames, this));
            if(getParsedArgs().getSchemas().isEmpty()){
                noUsersInTablespaceList = true;
            }
        }
        // If the target schemas given in command line is "ALL" then we get all the
        // analysed schema names, else use the specified schemas list from command line.
        else  {
            List<String> targetSchemas = getParsedArgs().getSchemas();
            // Only a single "ALL" entry is expanded. An entry such as [HR, ALL] is kept as given.
            if (targetSchemas.size() == 1 && "ALL".equals(targetSchemas.get(0))) {
                getParsedArgs().nullifyAllSchemaNames();
                // Set the target schema list based on analysing a Full DB
                getParsedArgs().setSchemas(SqlUtils.getAnalysedSchemaNames(this));
            }
        }
    }

    private void initDatabaseVersion() throws CommonException {
        if (hasVInstanceVersionFull) {
            databaseVersion = SqlUtils.getSingleString("SELECT VERSION_FULL FROM V$INSTANCE", this);
        }else{
            databaseVersion = SqlUtils.getSingleString("SELECT VERSION FROM V$INSTANCE", this);
        }
    }

    private void initCompatibilityVersion() {
        // Get the value of the compatible parameter
        try {
            databaseCompatibilityVersion = SqlUtils.getSingleString("SELECT value FROM v$parameter WHERE name = 'compatible'", this);
        } catch (CommonException e) {
            // "NONE" marks an unknown compatible setting rather than a null.
            databaseCompatibilityVersion = "NONE";
            log.trace("Exception attempting to determine the compatible version. ", e);
        }
    }

    private void initCDBProperties() throws CommonException {
        // The empty default means a failed lookup is treated as a non-root connection.
        containerName = "";
        try {
            containerName = SqlUtils.getSingleString("SELECT SYS_CONTEXT('USERENV', 'CON_NAME') CON_NAME " +
                    "FROM DUAL", this);
        } catch (CommonException e) {
            log.trace("Exception attempting to determine the source database container name. ", e);
        }
        cdbRootConnection = "CDB$ROOT".equals(containerName);

        // When the comparison is >= 0, V$DATABASE.CDB is never queried and the database is treated
        // as non-CDB.
        if (Version.V11_2_0_4.compare(databaseVersion) >= 0) {
            databaseIsCDB = false;
        } else {
            String cdb = SqlUtils.getSingleString("SELECT CDB FROM V$DATABASE", this);
            databaseIsCDB = "YES".equals(cdb);
        }
    }

    private void initDatabasePlatform() throws CommonException {
        String databasePlatform = SqlUtils.getSingleString("SELECT DBMS_UTILITY.PORT_STRING FROM DUAL", this);
        log.info("Source Database DBMS_UTILITY.PORT_STRING: " + databasePlatform);
        // The port string is split on "/". For example, "x86_64/Linux" gives HW "x86_64" and OS
        // "Linux". Without a "/", the OS comes from V$DATABASE.PLATFORM_NAME.
        String[] platformComps = databasePlatform.split("/");
        databasePlatformHW = platformComps[0];

        if (platformComps.length > 1) {
            databasePlatformOS = platformComps[1];
        }else{
            databasePlatformOS = SqlUtils.getSingleString("SELECT PLATFORM_NAME FROM V$DATABASE", this);
            log.info("Source Database PLATFORM_NAME: " + databasePlatformOS);
        }

        databasePlatformID = SqlUtils.getSingleLong( "SELECT TRUNC (PLATFORM_ID) INT_ID FROM V$DATABASE", this);
        log.info("Source Database PLATFORM_ID: " + databasePlatformID);
        instanceType = "SINGLE";
        String value = SqlUtils.getSingleString("SELECT VALUE FROM V$PARAMETER WHERE NAME = 'cluster_database'", this);
        // The match is exact and case-sensitive. Any value other than "TRUE", including null,
        // leaves SINGLE.
        if ("TRUE".equals(value)) {
            instanceType = "RAC";
        }

        log.info("Database Instance Type: " + instanceType);

        dbUniqueName =  SqlUtils.getSingleString("SELECT DB_UNIQUE_NAME FROM V$DATABASE", this);
        log.info("DB Unique Name: " + dbUniqueName);

    }

    /**
     * Initialize the names of tablespaces that we operate on. This is called after
     * checkForInvalidTablespaceNames.
     * 
     * If XTTS is selected and tablespaces are given in the options, those should
     * be used. If XTTS is selected otherwise, all permanent tablespaces except the
     * excluded ones are used. If XTTS is not selected, get all tablespaces
     */
    private void initTablespaceNames() throws CommonException {
        if (getParsedArgs().getMigrationMethods() != null && getParsedArgs().getMigrationMethods()
                .contains(MigrationMethod.XTTS)) {
            if (getParsedArgs().getTablespaces() != null && !getParsedArgs().getTablespaces()
                            .isEmpty()) {
                // Under XTTS an explicit tablespace list is used as given. It has already been
                // validated, or cleared if invalid.
                validTablespaceNames = getParsedArgs().getTablespaces();
            } else {
                try {
                    validTablespaceNames = SqlUtils.getStringList("SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES " +
                            "WHERE CONTENTS = " + "'PERMANENT' " +
                            SqlUtils.createAndClause("TABLESPACE_NAME", false,
                                                     getParsedArgs().getExcludeTablespaces()), this);
                } catch (CommonException e) {
                    throw new EXECC104(e);
                }
            }
        } else {
            // XTTS not requested
            try {
                // Without XTTS, all tablespaces are listed, not only permanent ones.
                validTablespaceNames = SqlUtils.getStringList("SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES", this);
            } catch (CommonException e) {
                throw new EXECC104(e);
            }
        }
    }

    // Determines the source database's lockdown profile
    private void initLockdownProfile() {
        // See if we have an override for the autonomous source
        try {
            // The system property overrides detection. A value that is not a LockdownProfile
            // constant falls to NONE through the catch below.
            String lockdownProfileEnv = System.getProperty("cpat.lockdownProfile", null);
            if (lockdownProfileEnv != null) {
                lockdownProfile = LockdownProfile.valueOf(lockdownProfileEnv);
                return;
            }
        } catch (Exception e) { //NOSONAR squid:s1166
            lockdownProfile = LockdownProfile.NONE;
            return;
        }

        // Check the PDB_LOCKDOWN value from the V$PARAMETER view...
        //           If it's NULL ? LockdownProfile.NONE
        //           If it's not NULL ?
        //                        SELECT SYS_CONTEXT('USERENV', 'CLOUD_SERVICE') FROM DUAL
        //                                If it's NULL ? LockdownProfile.NOT_AUTONOMOUS
        //                                If it's not ?      LockdownProfile.fromLockdownProfileAndCloudService(...)
        try {
            String pdbLockdownProfile = SqlUtils.getSingleString("SELECT UPPER(VALUE) AS PDB_LOCKDOWN FROM V$PARAMETER WHERE UPPER(NAME) = 'PDB_LOCKDOWN'", this);
            log.fine("pdbLockdownProfile query for " + pdbLockdownProfile + " is SELECT UPPER(VALUE) AS PDB_LOCKDOWN FROM V$PARAMETER WHERE UPPER(NAME) = 'PDB_LOCKDOWN'");
            if (pdbLockdownProfile == null) {
                lockdownProfile = LockdownProfile.NONE;
            } else {
                String cloudService = SqlUtils.getSingleString("SELECT UPPER(SYS_CONTEXT('USERENV', 'CLOUD_SERVICE')) FROM DUAL", this);
                log.fine("cloudService query for " + cloudService + " is SELECT UPPER(SYS_CONTEXT('USERENV', 'CLOUD_SERVICE')) FROM DUAL");
                if (cloudService == null) {
                    lockdownProfile = LockdownProfile.NOT_AUTONOMOUS;
                } else {
                    lockdownProfile = LockdownProfile.fromLockdownProfileAndCloudService(pdbLockdownProfile, cloudService);
                }
            }
        } catch (CommonException e) {
            log.trace("Exception attempting to determine the source database's lockdown profile.", e);
            // Any query failure leaves the source treated as having no lockdown profile.
            lockdownProfile = LockdownProfile.NONE;
        }
    }

    public boolean isAutonomousSource() {
        return lockdownProfile.isAutonomous();
    }

    public boolean isAutonomousTarget() {
        return getParsedArgs().getTargetCloud().isAutonomous();
    }

    /**
     * This method will validate the pdbName given.
     * 
     * @param pdbName the PDB name to look up, case-insensitively
     * @return the PDB name as stored in the database
     * @throws CommonException when the PDB does not exist or cannot be looked up
     */
    private String getValidatedPdbName(String pdbName) throws CommonException {
        String verifyPdbNameSql;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = pds.getConnection();
            // Matching is case-insensitive, but the name is returned as stored. That matters
            // because line 657 quotes it, and quoted identifiers are case-sensitive.
            verifyPdbNameSql = "SELECT PDB_NAME FROM SYS.DBA_PDBS WHERE UPPER(PDB_NAME)=UPPER(?)";
            stmt = SqlUtils.createPreparedStatement(conn, verifyPdbNameSql);
            stmt.setString(1, pdbName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            } else {
                // A PDB name with no matching row aborts with ERROR1007. The finally block still
                // closes the resources.
                throw new PremigrationException("ERROR1007");
            }
        } catch (SQLException e) {
            // ORA-00942 means DBA_PDBS is not visible to this user. It is reported as ERROR1006,
            // and every other SQL error as EXECC102.
            switch (e.getErrorCode()) {
            case 942:
                throw new PremigrationException("ERROR1006", e);
            default:
                throw new EXECC102(e);
            }
        } finally {
            closeIfNotNull(rs, stmt, conn);
        }
    }

    /**
     * Connects to a PDB that is a part of the given CDB
     * 
     * @throws CommonException
     */
    private void alterSessionSetContainer(String givenPdbName) throws CommonException {
        // The name is validated first, so the statement below only ever uses a name found in
        // DBA_PDBS.
        String pdbName = getValidatedPdbName(givenPdbName);

        Connection conn = null;
        PreparedStatement alterSessionStatement = null;
        try {
            conn = pds.getConnection();
            String alterSessionSql = "ALTER SESSION SET CONTAINER=\"" + pdbName + "\"";
            alterSessionStatement = conn.prepareStatement(alterSessionSql);
            alterSessionStatement.execute();
        } catch (SQLException e) {
            throw new EXECC103(e, givenPdbName);
        } finally {
            closeIfNotNull(null, alterSessionStatement, conn);
        }
    }

    /**
     * If the Table or View exists in the database, this method will return true.
     * <p>
     * <b>If the table exists but the column name is invalid, this method will return false.</b>
     *
     * @param dbObj the table or view object including the column name
     * @return true if the object exists
     */
    public boolean hasDatabaseObject(DatabaseObject dbObj) {
        boolean hasDbObj;
        Boolean hasDbObjectCache = hasDatabaseObjectCache.get(dbObj);
        if(hasDbObjectCache != null) return hasDbObjectCache;

        String sqlQuery;

        // When both table and view are set, the table wins.
        if(dbObj.getTable() != null) {
            sqlQuery = SqlUtils.getTableAndColumnNameQuery(dbObj);
        }else if(dbObj.getView() != null) {
            sqlQuery = SqlUtils.getViewAndColumnNameQuery(dbObj);
        }else {
            throw new IllegalArgumentException("Invalid Premigration DatabaseObject.");
        }

        try {
            log.fine("hasDatabaseObject query for " + dbObj + " is " + sqlQuery);
            hasDbObj = SqlUtils.getSingleLong(sqlQuery, this) > 0;
        } catch (CommonException e) {
            log.severe("Exception attempting to determine if " + dbObj + " object exists", e);
            hasDbObj = false;
        }
        // A failed lookup is cached as false and never retried. The IllegalArgumentException path
        // is never cached.
        hasDatabaseObjectCache.put(dbObj, hasDbObj);

        return hasDbObj;
    }

    /**
     * If the Table or View can be selected from in the database, this method will return true.
     *
     * @param dbObj the table or view object, optionally with schema and column name
     * @return true if the object can be selected
     */
    public boolean canSelectDatabaseObject(DatabaseObject dbObj) {
        boolean canSelectDBObj;
        Boolean cachedCanSelectDBObj = canSelectDatabaseObjectCache.get(dbObj);
        if(cachedCanSelectDBObj != null) return cachedCanSelectDBObj;

        String sqlQuery;
        StringBuilder sqlQueryBuilder;

        // With a column given, COUNT(column) fails if the column does not exist, so an unknown
        // column reads as not selectable.
        String columnOrAsterisk = dbObj.getColumn() == null ? "*" : dbObj.getColumn();
        sqlQueryBuilder = new StringBuilder("SELECT COUNT(").append(columnOrAsterisk).
                                                             append(") AS COUNT FROM ");
        if(dbObj.getSchema() != null){
            sqlQueryBuilder.append(dbObj.getSchema()).append(".");
        }

        if(dbObj.getTable() != null) {
            sqlQueryBuilder.append(dbObj.getTable());
        }else if(dbObj.getView() != null) {
            sqlQueryBuilder.append(dbObj.getView());
        }else {
            throw new IllegalArgumentException("Invalid Premigration DatabaseObject.");
        }

        sqlQueryBuilder.append(" WHERE ROWNUM=1");

        try {
            sqlQuery = sqlQueryBuilder.toString();
            log.fine("canSelectDatabaseObject query for " + dbObj + " is " + sqlQuery);
            // COUNT never returns a negative value, so any query that executes yields true. Only a
            // failed query yields false. ROWNUM=1 limits the scan to one row.
            canSelectDBObj = SqlUtils.getSingleLong(sqlQuery, this) > -1;
        } catch (CommonException e) {
            canSelectDBObj = false;
            // ORA-00942 is the expected outcome for a missing or unreadable object, so it is
            // logged at fine level only.
            if(e.getSqlErrorCode() == 942){
                log.fine("ORA-00942 attempting to determine if " + dbObj + " object can be selected");
            }else {
                log.severe("Unexpected exception attempting to determine if " + dbObj + " object can be selected", e);
            }
        }
        // Failures are cached as false too, so an object is queried at most once per context. Keys
        // rely on DatabaseObject equality.
        canSelectDatabaseObjectCache.put(dbObj, canSelectDBObj);

        return canSelectDBObj;
    }

}
