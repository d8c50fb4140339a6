-- Example data for the Oracle data dictionary stand-in (run after dictionary.sql): a small
-- Oracle Database 19c Enterprise Edition, non-CDB, named ORCL, with three application schemas.
--   HR        tables with a LOB, indexes, a view, a sequence, a procedure and a Java source
--   SALES     tables (one partitioned, one with a LONG column, one NOLOGGING without a key and
--             with heavy DML since its last analysis the day before), a package, a scheduler
--             job, a database link with a synonym over it, and segments but no tablespace quota
--   REPORTER  a user with a non-default profile, a role and a private synonym
-- A column comment holds a character that is not valid in the database character set (a lone
-- UTF-16 surrogate, as bytes loaded past character set conversion leave), and HR owns an XML DB
-- resource.
-- plus the Oracle-maintained users, roles, tablespaces, files, logs and parameters around them.
-- Connect as the H2 ADMIN user below; it can read the dictionary schemas.

CREATE USER IF NOT EXISTS SYSTEM PASSWORD 'manager' ADMIN;

-- ---- Instance, database, parameters ----
INSERT INTO SYS.V$DATABASE VALUES (1623847519, 'ORCL', DATE '2023-03-14', 'ORCL', 'NO', 13, 'Linux x86 64-bit',
    'ARCHIVELOG', 'NO', 'READ WRITE', 'PRIMARY', 'CURRENT', 'MAXIMUM PERFORMANCE', 'UNPROTECTED', 'DISABLED', 'NO',
    'NO', 'NO', 'NO', 'NO', 'NO');
INSERT INTO SYS.V$INSTANCE VALUES ('ORCL', 'dbhost01.example.com', '19.0.0.0.0', '19.21.0.0.0');
INSERT INTO SYS.GV$INSTANCE VALUES (1, 1, 'ORCL', 'dbhost01.example.com', '19.0.0.0.0', '19.21.0.0.0',
    TIMESTAMP '2024-11-02 06:14:09', 'OPEN', 1, 'PRIMARY_INSTANCE');
INSERT INTO SYS.V$VERSION VALUES ('Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production');
INSERT INTO SYS.PRODUCT_COMPONENT_VERSION VALUES
    ('Oracle Database 19c Enterprise Edition', '19.0.0.0.0', '19.21.0.0.0', 'Production');
INSERT INTO SYS.STANDIN_SYS_CONTEXT VALUES ('USERENV', 'CON_NAME', 'ORCL'), ('USERENV', 'DB_NAME', 'ORCL');
INSERT INTO SYS.V$OPTION VALUES ('Partitioning', 'TRUE'), ('Real Application Clusters', 'FALSE'),
    ('Unified Auditing', 'FALSE'), ('Java', 'TRUE');
INSERT INTO SYS.V$TIMEZONE_FILE VALUES (32);

-- NAME, TYPE (1 boolean, 2 string, 3 integer, 6 big integer), VALUE, ISDEFAULT, ISMODIFIED, ISBASIC, ISDEPRECATED
INSERT INTO SYS.V$PARAMETER VALUES
    ('audit_sys_operations', 1, 'TRUE', 'TRUE', 'FALSE', 'FALSE', 'FALSE'),
    ('audit_trail', 2, 'DB', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('cluster_database', 1, 'FALSE', 'TRUE', 'FALSE', 'TRUE', 'FALSE'),
    ('compatible', 2, '19.0.0', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('db_block_size', 3, '8192', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('db_name', 2, 'ORCL', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('enable_goldengate_replication', 1, 'FALSE', 'TRUE', 'FALSE', 'FALSE', 'FALSE'),
    ('max_string_size', 2, 'STANDARD', 'TRUE', 'FALSE', 'FALSE', 'FALSE'),
    ('memory_target', 6, '0', 'TRUE', 'FALSE', 'FALSE', 'FALSE'),
    ('nls_language', 2, 'AMERICAN', 'TRUE', 'FALSE', 'TRUE', 'FALSE'),
    ('nls_territory', 2, 'AMERICA', 'TRUE', 'FALSE', 'TRUE', 'FALSE'),
    ('open_cursors', 3, '300', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('optimizer_index_cost_adj', 3, '50', 'FALSE', 'FALSE', 'FALSE', 'FALSE'),
    ('pdb_lockdown', 2, NULL, 'TRUE', 'FALSE', 'FALSE', 'FALSE'),
    ('pga_aggregate_target', 6, '536870912', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('processes', 3, '320', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('sga_target', 6, '2147483648', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('shared_pool_size', 6, '0', 'TRUE', 'FALSE', 'FALSE', 'FALSE'),
    ('streams_pool_size', 6, '0', 'TRUE', 'FALSE', 'FALSE', 'FALSE'),
    ('undo_tablespace', 2, 'UNDOTBS1', 'FALSE', 'FALSE', 'TRUE', 'FALSE');
INSERT INTO SYS.V$SYSTEM_PARAMETER2 VALUES ('db_block_size', '8192'), ('compatible', '19.0.0');
INSERT INTO SYS.GV$SYSTEM_PARAMETER2 VALUES (1, 'memory_target', 0), (1, 'sga_target', 2147483648),
    (1, 'pga_aggregate_target', 536870912);
INSERT INTO SYS.GV$OSSTAT VALUES (1, 'NUM_CPU_CORES', 2), (1, 'NUM_CPUS', 4), (1, 'PHYSICAL_MEMORY_BYTES', 16777216000);
INSERT INTO SYS.GV$SGA VALUES (1, 'Fixed Size', 8901064), (1, 'Variable Size', 486539264),
    (1, 'Database Buffers', 1644167168), (1, 'Redo Buffers', 7872512);
INSERT INTO SYS.GV$SYSSTAT VALUES (1, 'redo size', 734003200), (1, 'user commits', 48213);
INSERT INTO SYS.NLS_DATABASE_PARAMETERS VALUES ('NLS_CHARACTERSET', 'AL32UTF8'), ('NLS_NCHAR_CHARACTERSET', 'AL16UTF16'),
    ('NLS_LANGUAGE', 'AMERICAN'), ('NLS_TERRITORY', 'AMERICA'), ('NLS_DATE_FORMAT', 'DD-MON-RR'),
    ('NLS_LENGTH_SEMANTICS', 'BYTE'), ('NLS_RDBMS_VERSION', '19.0.0.0.0');
INSERT INTO SYS.NLS_SESSION_PARAMETERS VALUES ('NLS_LANGUAGE', 'AMERICAN'), ('NLS_TERRITORY', 'AMERICA'),
    ('NLS_DATE_FORMAT', 'DD-MON-RR'), ('NLS_LENGTH_SEMANTICS', 'BYTE');
INSERT INTO SYS.DATABASE_PROPERTIES VALUES ('DEFAULT_PERMANENT_TABLESPACE', 'USERS'),
    ('DEFAULT_TEMP_TABLESPACE', 'TEMP'), ('DBTIMEZONE', '+00:00'), ('NLS_CHARACTERSET', 'AL32UTF8');
INSERT INTO SYS.DBA_REGISTRY VALUES
    ('CATALOG', 'Oracle Database Catalog Views', '19.0.0.0.0', '19.21.0.0.0', 'VALID'),
    ('CATPROC', 'Oracle Database Packages and Types', '19.0.0.0.0', '19.21.0.0.0', 'VALID'),
    ('JAVAVM', 'JServer JAVA Virtual Machine', '19.0.0.0.0', '19.21.0.0.0', 'VALID'),
    ('XML', 'Oracle XDK', '19.0.0.0.0', '19.21.0.0.0', 'VALID'),
    ('CATJAVA', 'Oracle Database Java Packages', '19.0.0.0.0', '19.21.0.0.0', 'VALID'),
    ('XDB', 'Oracle XML Database', '19.0.0.0.0', '19.21.0.0.0', 'VALID'),
    ('OWM', 'Oracle Workspace Manager', '19.0.0.0.0', '19.21.0.0.0', 'VALID'),
    ('RAC', 'Oracle Real Application Clusters', '19.0.0.0.0', '19.21.0.0.0', 'OPTION OFF');
INSERT INTO SYS.DBA_REGISTRY_HISTORY VALUES
    (TIMESTAMP '2023-03-14 10:02:11', 'BOOTSTRAP', '19', 'RDBMS_19.3.0.0.0DBRU_LINUX.X64_190417'),
    (TIMESTAMP '2024-01-20 22:41:53', 'RU_APPLY', '19.0.0.0.0', 'Patch applied on 19.3.0.0.0: Release_Update - 231017');
INSERT INTO SYS.DBA_REGISTRY_SQLPATCH VALUES ('APPLY', TIMESTAMP '2024-01-20 22:43:07',
    'Database Release Update : 19.21.0.0.231017 (35643107)', '19.1.0.0.0', '19.21.0.0.0');
INSERT INTO SYS.DBA_FEATURE_USAGE_STATISTICS VALUES ('Partitioning (user)', 14),
    ('Active Data Guard - Real-Time Query on Physical Standby', 0), ('Data Masking Pack', 0),
    ('Database Replay: Workload Capture', 0), ('Oracle Multimedia', 0), ('Workspace Manager', 0),
    ('Database Resident Connection Pooling (DRCP)', 0), ('OLAP - Cubes', 0), ('Oracle Java Virtual Machine (user)', 3);
INSERT INTO SYS.DBA_HIGH_WATER_MARK_STATISTICS VALUES (1623847519, 'DB_SIZE', '19.0.0.0.0', 4005560320, 3919577088),
    (1623847519, 'SESSIONS', '19.0.0.0.0', 87, 41), (1623847519, 'USER_TABLES', '19.0.0.0.0', 7, 7);
INSERT INTO SYS.TRUSTED_SERVERS VALUES ('Trusted', 'All');

-- ---- Tablespaces, files, logs ----
INSERT INTO SYS.DBA_TABLESPACES VALUES
    ('SYSTEM', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'MANUAL', 'NO', 'NO', NULL),
    ('SYSAUX', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'NO', 'NO', NULL),
    ('UNDOTBS1', 8192, 34359721984, 'ONLINE', 'UNDO', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'MANUAL', 'NO', 'NO', NULL),
    ('TEMP', 8192, 34359721984, 'ONLINE', 'TEMPORARY', 'NOLOGGING', 'NO', 'LOCAL', 'UNIFORM', 'MANUAL', 'NO', 'NO', NULL),
    ('USERS', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'NO', 'NO', NULL),
    ('SALES_DATA', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'NO', 'NO', NULL);
INSERT INTO SYS.DBA_DATA_FILES VALUES
    ('/u02/oradata/ORCL/system01.dbf', 1, 'SYSTEM', 943718400, 115200, 'AVAILABLE', 'YES', 34359721984, 4194302, 1280, 942669824, 115072, 'SYSTEM'),
    ('/u02/oradata/ORCL/sysaux01.dbf', 3, 'SYSAUX', 660602880, 80640, 'AVAILABLE', 'YES', 34359721984, 4194302, 1280, 659554304, 80512, 'ONLINE'),
    ('/u02/oradata/ORCL/undotbs01.dbf', 4, 'UNDOTBS1', 356515840, 43520, 'AVAILABLE', 'YES', 34359721984, 4194302, 640, 355467264, 43392, 'ONLINE'),
    ('/u02/oradata/ORCL/users01.dbf', 7, 'USERS', 104857600, 12800, 'AVAILABLE', 'YES', 34359721984, 4194302, 160, 103809024, 12672, 'ONLINE'),
    ('/u02/oradata/ORCL/sales_data01.dbf', 8, 'SALES_DATA', 524288000, 64000, 'AVAILABLE', 'NO', 0, 0, 0, 523239424, 63872, 'ONLINE');
INSERT INTO SYS.DBA_TEMP_FREE_SPACE VALUES ('TEMP', 33554432);
INSERT INTO SYS.V$DATAFILE VALUES (943718400), (660602880), (356515840), (104857600), (524288000);
INSERT INTO SYS.V$TEMPFILE VALUES (33554432);
INSERT INTO SYS.V$CONTROLFILE VALUES (16384, 1166), (16384, 1166);
INSERT INTO SYS.V$LOG VALUES (1, 1, 412, 209715200, 512, 1, 'YES', 'INACTIVE'), (2, 1, 413, 209715200, 512, 1, 'YES', 'INACTIVE'),
    (3, 1, 414, 209715200, 512, 1, 'NO', 'CURRENT');
INSERT INTO SYS.V$BLOCK_CHANGE_TRACKING VALUES ('DISABLED');
INSERT INTO SYS.V$ARCHIVE_DEST_STATUS VALUES (1, 'VALID', 'LOCAL'), (2, 'INACTIVE', 'LOCAL');
-- Archived in the days before this script ran, so the 31-day redo history has something to show.
INSERT INTO SYS.V$ARCHIVED_LOG VALUES
    (1, 1, 398312, 512, TRUNC(SYSDATE) - 6 + 2/24, TRUNC(SYSDATE) - 6 + 9/24),
    (1, 1, 401876, 512, TRUNC(SYSDATE) - 5 + 2/24, TRUNC(SYSDATE) - 5 + 8/24),
    (1, 1, 395004, 512, TRUNC(SYSDATE) - 3 + 1/24, TRUNC(SYSDATE) - 3 + 7/24),
    (1, 1, 402117, 512, TRUNC(SYSDATE) - 2 + 3/24, TRUNC(SYSDATE) - 2 + 10/24),
    (1, 1, 389950, 512, TRUNC(SYSDATE) - 1 + 2/24, TRUNC(SYSDATE) - 1 + 9/24);

-- ---- Users, roles, privileges, profiles ----
INSERT INTO SYS.DBA_USERS VALUES
    ('SYS', 0, 'OPEN', 'SYSTEM', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', '11G 12C', 'NO', 'Y'),
    ('SYSTEM', 9, 'OPEN', 'SYSTEM', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', '11G 12C', 'NO', 'Y'),
    ('OUTLN', 13, 'LOCKED', 'SYSTEM', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', NULL, 'NO', 'Y'),
    ('DBSNMP', 24, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', NULL, 'NO', 'Y'),
    ('APPQOSSYS', 25, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', NULL, 'NO', 'Y'),
    ('AUDSYS', 8, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', NULL, 'NO', 'Y'),
    ('XDB', 44, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', NULL, 'NO', 'Y'),
    ('WMSYS', 53, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', NULL, 'NO', 'Y'),
    ('ANONYMOUS', 46, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', NULL, 'NO', 'Y'),
    ('XS$NULL', 2147483638, 'LOCKED', 'SYSTEM', 'TEMP', 'TEMP', DATE '2023-03-14', 'DEFAULT', NULL, 'NO', 'Y'),
    ('HR', 106, 'OPEN', 'USERS', 'TEMP', 'TEMP', DATE '2023-04-02', 'DEFAULT', '11G 12C', 'NO', 'N'),
    ('SALES', 107, 'OPEN', 'SALES_DATA', 'TEMP', 'TEMP', DATE '2023-04-02', 'DEFAULT', '11G 12C', 'NO', 'N'),
    ('REPORTER', 108, 'OPEN', 'USERS', 'TEMP', 'TEMP', DATE '2023-06-19', 'APP_PROFILE', '11G 12C', 'NO', 'N');
INSERT INTO SYS.KU_NOEXP_VIEW VALUES ('SCHEMA', 'SYS'), ('SCHEMA', 'ORDSYS'), ('SCHEMA', 'MDSYS'),
    ('SCHEMA', 'CTXSYS'), ('SCHEMA', 'ORDPLUGINS'), ('SCHEMA', 'LBACSYS'), ('SCHEMA', 'XDB'),
    ('SCHEMA', 'SI_INFORMTN_SCHEMA'), ('SCHEMA', 'DIP'), ('SCHEMA', 'DBSNMP'), ('SCHEMA', 'EXFSYS'),
    ('SCHEMA', 'WMSYS'), ('SCHEMA', 'ORACLE_OCM'), ('SCHEMA', 'ANONYMOUS'), ('SCHEMA', 'XS$NULL'),
    ('SCHEMA', 'APPQOSSYS'), ('SCHEMA', 'AUDSYS'), ('SCHEMA', 'OUTLN');
INSERT INTO SYS.DBA_TS_QUOTAS VALUES ('USERS', 'HR', -1), ('SYSAUX', 'APPQOSSYS', -1), ('SYSAUX', 'AUDSYS', -1);
INSERT INTO SYS.DBA_ROLES VALUES ('CONNECT', 'NO', 'Y'), ('RESOURCE', 'NO', 'Y'), ('DBA', 'NO', 'Y'),
    ('SELECT_CATALOG_ROLE', 'NO', 'Y'), ('EXP_FULL_DATABASE', 'NO', 'Y'), ('IMP_FULL_DATABASE', 'NO', 'Y'),
    ('DATAPUMP_EXP_FULL_DATABASE', 'NO', 'Y'), ('DATAPUMP_IMP_FULL_DATABASE', 'NO', 'Y'), ('HR_READER', 'NO', 'N');
INSERT INTO SYS.DBA_ROLE_PRIVS VALUES ('SYS', 'DBA', 'YES'), ('SYS', 'CONNECT', 'YES'), ('SYS', 'RESOURCE', 'YES'),
    ('SYS', 'HR_READER', 'YES'), ('SYSTEM', 'DBA', 'YES'), ('DBA', 'SELECT_CATALOG_ROLE', 'NO'),
    ('DBA', 'EXP_FULL_DATABASE', 'NO'), ('DBA', 'IMP_FULL_DATABASE', 'NO'), ('DBA', 'DATAPUMP_EXP_FULL_DATABASE', 'NO'),
    ('DBA', 'DATAPUMP_IMP_FULL_DATABASE', 'NO'), ('HR', 'CONNECT', 'NO'), ('HR', 'RESOURCE', 'NO'),
    ('SALES', 'CONNECT', 'NO'), ('SALES', 'RESOURCE', 'NO'), ('REPORTER', 'CONNECT', 'NO'), ('REPORTER', 'HR_READER', 'NO');
INSERT INTO SYS.DBA_SYS_PRIVS VALUES ('SYS', 'UNLIMITED TABLESPACE', 'NO'), ('SYSTEM', 'UNLIMITED TABLESPACE', 'NO'),
    ('DBA', 'CREATE ANY TABLE', 'YES'), ('DBA', 'CREATE ANY INDEX', 'YES'), ('DBA', 'CREATE SESSION', 'YES'),
    ('CONNECT', 'CREATE SESSION', 'NO'), ('RESOURCE', 'CREATE TABLE', 'NO'), ('RESOURCE', 'CREATE SEQUENCE', 'NO'),
    ('RESOURCE', 'CREATE PROCEDURE', 'NO'), ('RESOURCE', 'CREATE TRIGGER', 'NO'), ('RESOURCE', 'CREATE TYPE', 'NO'),
    ('HR', 'CREATE SESSION', 'NO'), ('HR', 'CREATE TABLE', 'NO'), ('HR', 'CREATE VIEW', 'NO'),
    ('HR', 'CREATE SEQUENCE', 'NO'), ('HR', 'CREATE PROCEDURE', 'NO'),
    ('SALES', 'CREATE SESSION', 'NO'), ('SALES', 'CREATE TABLE', 'NO'), ('SALES', 'CREATE PROCEDURE', 'NO'),
    ('SALES', 'CREATE JOB', 'NO'), ('SALES', 'CREATE SYNONYM', 'NO'), ('SALES', 'CREATE DATABASE LINK', 'NO'),
    ('REPORTER', 'CREATE SESSION', 'NO'), ('REPORTER', 'CREATE SYNONYM', 'NO');
INSERT INTO SYS.DBA_TAB_PRIVS VALUES ('HR_READER', 'HR', 'EMPLOYEES', 'HR', 'SELECT'),
    ('HR_READER', 'HR', 'DEPARTMENTS', 'HR', 'SELECT'), ('REPORTER', 'SALES', 'ORDERS', 'SALES', 'SELECT'),
    ('SALES', 'SYS', 'SALES_EXPORT_DIR', 'SYS', 'READ'), ('SALES', 'SYS', 'SALES_EXPORT_DIR', 'SYS', 'WRITE'),
    ('PUBLIC', 'SYS', 'DBMS_OUTPUT', 'SYS', 'EXECUTE');
INSERT INTO SYS.DBA_PROFILES VALUES
    ('DEFAULT', 'COMPOSITE_LIMIT', 'KERNEL', 'UNLIMITED', 'NO'), ('DEFAULT', 'SESSIONS_PER_USER', 'KERNEL', 'UNLIMITED', 'NO'),
    ('DEFAULT', 'IDLE_TIME', 'KERNEL', 'UNLIMITED', 'NO'), ('DEFAULT', 'FAILED_LOGIN_ATTEMPTS', 'PASSWORD', '10', 'NO'),
    ('DEFAULT', 'PASSWORD_LIFE_TIME', 'PASSWORD', '180', 'NO'), ('DEFAULT', 'PASSWORD_VERIFY_FUNCTION', 'PASSWORD', 'NULL', 'NO'),
    ('APP_PROFILE', 'COMPOSITE_LIMIT', 'KERNEL', 'DEFAULT', 'NO'), ('APP_PROFILE', 'SESSIONS_PER_USER', 'KERNEL', '20', 'NO'),
    ('APP_PROFILE', 'IDLE_TIME', 'KERNEL', '60', 'NO'), ('APP_PROFILE', 'FAILED_LOGIN_ATTEMPTS', 'PASSWORD', '5', 'NO'),
    ('APP_PROFILE', 'PASSWORD_LIFE_TIME', 'PASSWORD', '90', 'NO'),
    ('APP_PROFILE', 'PASSWORD_VERIFY_FUNCTION', 'PASSWORD', 'ORA12C_VERIFY_FUNCTION', 'NO');
-- Traditional auditing options that 19c enables by default.
INSERT INTO SYS.DBA_STMT_AUDIT_OPTS VALUES (NULL, 'CREATE SESSION'), (NULL, 'SYSTEM GRANT'), (NULL, 'ROLE');
INSERT INTO SYS.DBA_PRIV_AUDIT_OPTS VALUES (NULL, 'CREATE SESSION'), (NULL, 'ALTER SYSTEM'), (NULL, 'CREATE USER');

-- ---- Objects ----
INSERT INTO SYS.DBA_OBJECTS VALUES
    ('SYS', 'DBMS_OUTPUT', NULL, 10342, 'PACKAGE', 'VALID', 'Y'),
    ('SYS', 'DBMS_OUTPUT', NULL, 10343, 'PACKAGE BODY', 'VALID', 'Y'),
    ('SYS', 'UTL_FILE', NULL, 10621, 'PACKAGE', 'VALID', 'Y'),
    ('SYS', 'ORA12C_VERIFY_FUNCTION', NULL, 18077, 'FUNCTION', 'VALID', 'Y'),
    ('SYS', 'SALES_EXPORT_DIR', NULL, 73213, 'DIRECTORY', 'VALID', 'N'),
    ('SYS', 'DATA_PUMP_DIR', NULL, 20211, 'DIRECTORY', 'VALID', 'Y'),
    ('SYSTEM', 'LOGMNR_SESSION$', NULL, 6107, 'TABLE', 'VALID', 'Y'),
    ('PUBLIC', 'DBMS_OUTPUT', NULL, 10344, 'SYNONYM', 'VALID', 'Y'),
    ('PUBLIC', 'EMPLOYEES', NULL, 73120, 'SYNONYM', 'VALID', 'N'),
    ('HR', 'DEPARTMENTS', NULL, 73001, 'TABLE', 'VALID', 'N'),
    ('HR', 'EMPLOYEES', NULL, 73002, 'TABLE', 'VALID', 'N'),
    ('HR', 'JOBS', NULL, 73003, 'TABLE', 'VALID', 'N'),
    ('HR', 'DEPT_ID_PK', NULL, 73004, 'INDEX', 'VALID', 'N'),
    ('HR', 'EMP_EMP_ID_PK', NULL, 73005, 'INDEX', 'VALID', 'N'),
    ('HR', 'EMP_DEPARTMENT_IX', NULL, 73006, 'INDEX', 'VALID', 'N'),
    ('HR', 'JOB_ID_PK', NULL, 73007, 'INDEX', 'VALID', 'N'),
    ('HR', 'SYS_LOB0000073002C00008$$', NULL, 73008, 'LOB', 'VALID', 'N'),
    ('HR', 'EMPLOYEES_SEQ', NULL, 73009, 'SEQUENCE', 'VALID', 'N'),
    ('HR', 'EMP_DETAILS_VIEW', NULL, 73010, 'VIEW', 'VALID', 'N'),
    ('HR', 'ADD_JOB_HISTORY', NULL, 73011, 'PROCEDURE', 'VALID', 'N'),
    ('HR', 'PhoneFormatter', NULL, 73012, 'JAVA SOURCE', 'VALID', 'N'),
    ('HR', 'PhoneFormatter', NULL, 73013, 'JAVA CLASS', 'VALID', 'N'),
    ('SALES', 'CUSTOMERS', NULL, 73201, 'TABLE', 'VALID', 'N'),
    ('SALES', 'ORDERS', NULL, 73202, 'TABLE', 'VALID', 'N'),
    ('SALES', 'ORDERS', 'ORDERS_2023', 73203, 'TABLE PARTITION', 'VALID', 'N'),
    ('SALES', 'ORDERS', 'ORDERS_2024', 73204, 'TABLE PARTITION', 'VALID', 'N'),
    ('SALES', 'ORDERS_STAGE', NULL, 73205, 'TABLE', 'VALID', 'N'),
    ('SALES', 'CUSTOMERS_PK', NULL, 73206, 'INDEX', 'VALID', 'N'),
    ('SALES', 'ORDERS_PK', NULL, 73207, 'INDEX', 'VALID', 'N'),
    ('SALES', 'SALES_PKG', NULL, 73208, 'PACKAGE', 'VALID', 'N'),
    ('SALES', 'SALES_PKG', NULL, 73209, 'PACKAGE BODY', 'VALID', 'N'),
    ('SALES', 'NIGHTLY_AGGREGATION', NULL, 73210, 'JOB', 'VALID', 'N'),
    ('SALES', 'DBL_LEGACY', NULL, 73212, 'DATABASE LINK', 'VALID', 'N'),
    ('SALES', 'LEGACY_CUSTOMERS', NULL, 73211, 'SYNONYM', 'VALID', 'N'),
    ('REPORTER', 'ORDERS', NULL, 73401, 'SYNONYM', 'VALID', 'N');
INSERT INTO SYS.DBA_TABLES VALUES
    ('SYSTEM', 'LOGMNR_SESSION$', 'SYSAUX', NULL, NULL, 'YES', 0, DATE '2024-10-27', 'N', 'DISABLED', NULL),
    ('HR', 'DEPARTMENTS', 'USERS', NULL, NULL, 'YES', 27, DATE '2024-10-27', 'N', 'DISABLED', NULL),
    ('HR', 'EMPLOYEES', 'USERS', NULL, NULL, 'YES', 107, DATE '2024-10-27', 'N', 'DISABLED', NULL),
    ('HR', 'JOBS', 'USERS', NULL, NULL, 'YES', 19, DATE '2024-10-27', 'N', 'DISABLED', NULL),
    ('SALES', 'CUSTOMERS', 'SALES_DATA', NULL, NULL, 'YES', 52340, DATE '2024-10-27', 'N', 'DISABLED', NULL),
    ('SALES', 'ORDERS', NULL, NULL, NULL, NULL, 1204518, DATE '2024-10-27', 'N', NULL, NULL),
    ('SALES', 'ORDERS_STAGE', 'SALES_DATA', NULL, NULL, 'NO', 8840, TRUNC(SYSDATE) - 1, 'N', 'DISABLED', NULL);
INSERT INTO SYS.DBA_TAB_PARTITIONS VALUES
    ('SALES', 'ORDERS', 'ORDERS_2023', 'SALES_DATA', 'YES', 583120, 'DISABLED', NULL),
    ('SALES', 'ORDERS', 'ORDERS_2024', 'SALES_DATA', 'YES', 621398, 'DISABLED', NULL);
INSERT INTO SYS.DBA_TAB_MODIFICATIONS VALUES ('SALES', 'ORDERS_STAGE', 412000, 18000, 399500),
    ('SALES', 'ORDERS', 9120, 310, 0);
-- TAB_COLS: OWNER, TABLE_NAME, COLUMN_NAME, DATA_TYPE, DATA_TYPE_OWNER, CHAR_LENGTH, COLUMN_ID, HIDDEN_COLUMN,
-- USER_GENERATED, IDENTITY_COLUMN
INSERT INTO SYS.DBA_TAB_COLS VALUES
    ('HR', 'DEPARTMENTS', 'DEPARTMENT_ID', 'NUMBER', NULL, 0, 1, 'NO', 'YES', 'NO'),
    ('HR', 'DEPARTMENTS', 'DEPARTMENT_NAME', 'VARCHAR2', NULL, 30, 2, 'NO', 'YES', 'NO'),
    ('HR', 'DEPARTMENTS', 'MANAGER_ID', 'NUMBER', NULL, 0, 3, 'NO', 'YES', 'NO'),
    ('HR', 'EMPLOYEES', 'EMPLOYEE_ID', 'NUMBER', NULL, 0, 1, 'NO', 'YES', 'NO'),
    ('HR', 'EMPLOYEES', 'FIRST_NAME', 'VARCHAR2', NULL, 20, 2, 'NO', 'YES', 'NO'),
    ('HR', 'EMPLOYEES', 'LAST_NAME', 'VARCHAR2', NULL, 25, 3, 'NO', 'YES', 'NO'),
    ('HR', 'EMPLOYEES', 'EMAIL', 'VARCHAR2', NULL, 25, 4, 'NO', 'YES', 'NO'),
    ('HR', 'EMPLOYEES', 'HIRE_DATE', 'DATE', NULL, 0, 5, 'NO', 'YES', 'NO'),
    ('HR', 'EMPLOYEES', 'JOB_ID', 'VARCHAR2', NULL, 10, 6, 'NO', 'YES', 'NO'),
    ('HR', 'EMPLOYEES', 'DEPARTMENT_ID', 'NUMBER', NULL, 0, 7, 'NO', 'YES', 'NO'),
    ('HR', 'EMPLOYEES', 'PHOTO', 'BLOB', NULL, 0, 8, 'NO', 'YES', 'NO'),
    ('HR', 'JOBS', 'JOB_ID', 'VARCHAR2', NULL, 10, 1, 'NO', 'YES', 'NO'),
    ('HR', 'JOBS', 'JOB_TITLE', 'VARCHAR2', NULL, 35, 2, 'NO', 'YES', 'NO'),
    ('HR', 'EMP_DETAILS_VIEW', 'EMPLOYEE_ID', 'NUMBER', NULL, 0, 1, 'NO', 'YES', 'NO'),
    ('HR', 'EMP_DETAILS_VIEW', 'DEPARTMENT_NAME', 'VARCHAR2', NULL, 30, 2, 'NO', 'YES', 'NO'),
    ('SALES', 'CUSTOMERS', 'CUSTOMER_ID', 'NUMBER', NULL, 0, 1, 'NO', 'YES', 'YES'),
    ('SALES', 'CUSTOMERS', 'NAME', 'VARCHAR2', NULL, 100, 2, 'NO', 'YES', 'NO'),
    ('SALES', 'CUSTOMERS', 'COUNTRY', 'VARCHAR2', NULL, 2, 3, 'NO', 'YES', 'NO'),
    ('SALES', 'CUSTOMERS', 'REMARKS', 'LONG', NULL, 0, 4, 'NO', 'YES', 'NO'),
    ('SALES', 'ORDERS', 'ORDER_ID', 'NUMBER', NULL, 0, 1, 'NO', 'YES', 'NO'),
    ('SALES', 'ORDERS', 'CUSTOMER_ID', 'NUMBER', NULL, 0, 2, 'NO', 'YES', 'NO'),
    ('SALES', 'ORDERS', 'ORDER_DATE', 'DATE', NULL, 0, 3, 'NO', 'YES', 'NO'),
    ('SALES', 'ORDERS', 'AMOUNT', 'NUMBER', NULL, 0, 4, 'NO', 'YES', 'NO'),
    ('SALES', 'ORDERS', 'NOTE', 'NVARCHAR2', NULL, 500, 5, 'NO', 'YES', 'NO'),
    ('SALES', 'ORDERS_STAGE', 'ORDER_ID', 'NUMBER', NULL, 0, 1, 'NO', 'YES', 'NO'),
    ('SALES', 'ORDERS_STAGE', 'PAYLOAD', 'VARCHAR2', NULL, 4000, 2, 'NO', 'YES', 'NO'),
    ('SALES', 'ORDERS_STAGE', 'LOADED_AT', 'TIMESTAMP(6)', NULL, 0, 3, 'NO', 'YES', 'NO');
INSERT INTO SYS.DBA_TAB_COMMENTS VALUES ('HR', 'EMPLOYEES', 'Employees of the company, one row each'),
    ('SALES', 'ORDERS', 'Customer orders, partitioned by year');
INSERT INTO SYS.DBA_COL_COMMENTS VALUES ('HR', 'EMPLOYEES', 'EMAIL', 'Work e-mail address, unique'),
    ('SALES', 'ORDERS', 'AMOUNT', 'Order total in EUR (€)'),
    ('SALES', 'CUSTOMERS', 'NAME', U&'Kunde m\00FCde \D800 Name as loaded from the legacy system');
INSERT INTO SYS.DBA_INDEXES VALUES
    ('HR', 'DEPT_ID_PK', 'HR', 'DEPARTMENTS', 'USERS', '1', 27),
    ('HR', 'EMP_EMP_ID_PK', 'HR', 'EMPLOYEES', 'USERS', '1', 107),
    ('HR', 'EMP_DEPARTMENT_IX', 'HR', 'EMPLOYEES', 'USERS', '1', 106),
    ('HR', 'JOB_ID_PK', 'HR', 'JOBS', 'USERS', '1', 19),
    ('SALES', 'CUSTOMERS_PK', 'SALES', 'CUSTOMERS', 'SALES_DATA', '1', 52340),
    ('SALES', 'ORDERS_PK', 'SALES', 'ORDERS', 'SALES_DATA', '1', 1204518);
INSERT INTO SYS.DBA_LOBS VALUES ('HR', 'EMPLOYEES', 'PHOTO', 'SYS_LOB0000073002C00008$$', 'USERS', 'NO', 'NO', 'NO', 'YES');
INSERT INTO SYS.DBA_SEGMENTS VALUES
    ('SYSTEM', 'LOGMNR_SESSION$', NULL, 'TABLE', 'SYSAUX', 65536),
    ('HR', 'DEPARTMENTS', NULL, 'TABLE', 'USERS', 65536),
    ('HR', 'EMPLOYEES', NULL, 'TABLE', 'USERS', 65536),
    ('HR', 'JOBS', NULL, 'TABLE', 'USERS', 65536),
    ('HR', 'DEPT_ID_PK', NULL, 'INDEX', 'USERS', 65536),
    ('HR', 'EMP_EMP_ID_PK', NULL, 'INDEX', 'USERS', 65536),
    ('HR', 'EMP_DEPARTMENT_IX', NULL, 'INDEX', 'USERS', 65536),
    ('HR', 'JOB_ID_PK', NULL, 'INDEX', 'USERS', 65536),
    ('HR', 'SYS_LOB0000073002C00008$$', NULL, 'LOBSEGMENT', 'USERS', 8388608),
    ('SALES', 'CUSTOMERS', NULL, 'TABLE', 'SALES_DATA', 6291456),
    ('SALES', 'ORDERS', 'ORDERS_2023', 'TABLE PARTITION', 'SALES_DATA', 75497472),
    ('SALES', 'ORDERS', 'ORDERS_2024', 'TABLE PARTITION', 'SALES_DATA', 83886080),
    ('SALES', 'ORDERS_STAGE', NULL, 'TABLE', 'SALES_DATA', 67108864),
    ('SALES', 'CUSTOMERS_PK', NULL, 'INDEX', 'SALES_DATA', 1048576),
    ('SALES', 'ORDERS_PK', NULL, 'INDEX', 'SALES_DATA', 25165824);
INSERT INTO SYS.DBA_SOURCE VALUES
    ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 1, 'PROCEDURE add_job_history(p_emp_id NUMBER, p_job_id VARCHAR2) IS'),
    ('HR', 'ADD_JOB_HISTORY', 'PROCEDURE', 2, 'BEGIN NULL; END add_job_history;'),
    ('HR', 'PhoneFormatter', 'JAVA SOURCE', 1, 'public class PhoneFormatter {'),
    ('HR', 'PhoneFormatter', 'JAVA SOURCE', 2, '  public static String format(String s) { return s.replaceAll("[^0-9+]", ""); }'),
    ('HR', 'PhoneFormatter', 'JAVA SOURCE', 3, '}'),
    ('SALES', 'SALES_PKG', 'PACKAGE', 1, 'PACKAGE sales_pkg AS PROCEDURE aggregate_day(p_day DATE); END sales_pkg;'),
    ('SALES', 'SALES_PKG', 'PACKAGE BODY', 1, 'PACKAGE BODY sales_pkg AS'),
    ('SALES', 'SALES_PKG', 'PACKAGE BODY', 2, '  PROCEDURE aggregate_day(p_day DATE) IS BEGIN'),
    ('SALES', 'SALES_PKG', 'PACKAGE BODY', 3, '    DBMS_OUTPUT.PUT_LINE(''aggregated '' || TO_CHAR(p_day));'),
    ('SALES', 'SALES_PKG', 'PACKAGE BODY', 4, '  END; END sales_pkg;');
INSERT INTO SYS.DBA_DEPENDENCIES VALUES
    ('HR', 'EMP_DETAILS_VIEW', 'VIEW', 'HR', 'EMPLOYEES', 'TABLE'),
    ('HR', 'EMP_DETAILS_VIEW', 'VIEW', 'HR', 'DEPARTMENTS', 'TABLE'),
    ('SALES', 'SALES_PKG', 'PACKAGE BODY', 'SALES', 'ORDERS', 'TABLE'),
    ('SALES', 'SALES_PKG', 'PACKAGE BODY', 'SALES', 'SALES_PKG', 'PACKAGE'),
    ('SALES', 'SALES_PKG', 'PACKAGE BODY', 'PUBLIC', 'DBMS_OUTPUT', 'SYNONYM'),
    ('SALES', 'SALES_PKG', 'PACKAGE BODY', 'SYS', 'DBMS_OUTPUT', 'PACKAGE'),
    ('PUBLIC', 'DBMS_OUTPUT', 'SYNONYM', 'SYS', 'DBMS_OUTPUT', 'PACKAGE'),
    ('PUBLIC', 'EMPLOYEES', 'SYNONYM', 'HR', 'EMPLOYEES', 'TABLE'),
    ('REPORTER', 'ORDERS', 'SYNONYM', 'SALES', 'ORDERS', 'TABLE');
INSERT INTO SYS.DBA_SYNONYMS VALUES ('PUBLIC', 'DBMS_OUTPUT', 'SYS', 'DBMS_OUTPUT', NULL),
    ('PUBLIC', 'EMPLOYEES', 'HR', 'EMPLOYEES', NULL), ('REPORTER', 'ORDERS', 'SALES', 'ORDERS', NULL),
    ('SALES', 'LEGACY_CUSTOMERS', 'LEGACY', 'CUSTOMERS', 'DBL_LEGACY');
INSERT INTO SYS.DBA_DB_LINKS VALUES ('SALES', 'DBL_LEGACY', 'LEGACY_RO',
    '(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=legacy.example.com)(PORT=1521))
     (CONNECT_DATA=(SERVICE_NAME=LEGACY)))');
INSERT INTO SYS.DBA_DIRECTORIES VALUES ('SYS', 'DATA_PUMP_DIR', '/u01/app/oracle/admin/ORCL/dpdump/'),
    ('SYS', 'SALES_EXPORT_DIR', '/u01/exports/sales');
INSERT INTO SYS.DBA_SCHEDULER_JOBS VALUES
    ('SYS', 'PURGE_LOG', 'STORED_PROCEDURE', NULL, NULL, 'TRUE', 'purge log program'),
    ('SALES', 'NIGHTLY_AGGREGATION', 'PLSQL_BLOCK', NULL, NULL, 'TRUE', 'Aggregates the orders of the previous day');

-- ---- XML DB, Workspace Manager ----
INSERT INTO XDB.RESOURCE_VIEW VALUES
    ('<Resource><Owner>SYS</Owner><DisplayName>acls</DisplayName></Resource>', '/sys/acls'),
    ('<Resource><Owner>XDB</Owner><DisplayName>all_owner_acl.xml</DisplayName></Resource>', '/sys/acls/all_owner_acl.xml'),
    ('<Resource><Owner>HR</Owner><DisplayName>org_chart.xml</DisplayName></Resource>', '/public/hr/org_chart.xml');
INSERT INTO WMSYS.DBA_WORKSPACES VALUES ('LIVE', 0, 'WMSYS', TIMESTAMP '2023-03-14 10:20:44');

-- ---- GoldenGate support views and the SYS base tables behind them ----
INSERT INTO SYS.DBA_GOLDENGATE_SUPPORT_MODE VALUES ('HR', 'DEPARTMENTS', 'FULL'), ('HR', 'EMPLOYEES', 'FULL'),
    ('HR', 'JOBS', 'FULL'), ('SALES', 'CUSTOMERS', 'FULL'), ('SALES', 'ORDERS', 'FULL'), ('SALES', 'ORDERS_STAGE', 'ID KEY');
INSERT INTO SYS.DBA_GOLDENGATE_NOT_UNIQUE VALUES ('SALES', 'ORDERS_STAGE', 'N');
-- GENSBY: 0 ID KEY, 1 FULL, 2 PLSQL, 3 NONE
INSERT INTO SYS."_DBA_OGG_ALL_TABLES" VALUES ('HR', 'DEPARTMENTS', 1), ('HR', 'EMPLOYEES', 1), ('HR', 'JOBS', 1),
    ('SALES', 'CUSTOMERS', 1), ('SALES', 'ORDERS', 1), ('SALES', 'ORDERS_STAGE', 0);
INSERT INTO SYS.OGG_SUPPORT_TAB_19 VALUES ('HR', 'DEPARTMENTS', 2, 73001, 1), ('HR', 'EMPLOYEES', 2, 73002, 1),
    ('HR', 'JOBS', 2, 73003, 1), ('SALES', 'CUSTOMERS', 2, 73201, 1), ('SALES', 'ORDERS', 2, 73202, 1),
    ('SALES', 'ORDERS_STAGE', 2, 73205, 0);
INSERT INTO SYS.OBJ$ SELECT O.OBJECT_ID, U.USER_ID, O.OBJECT_NAME FROM SYS.DBA_OBJECTS O, SYS.DBA_USERS U
    WHERE U.USERNAME = O.OWNER AND O.OBJECT_ID IS NOT NULL AND O.SUBOBJECT_NAME IS NULL;
-- PROPERTY 0: a plain heap table; 32 marks a partitioned one.
INSERT INTO SYS.TAB$ VALUES (73001, 0), (73002, 0), (73003, 0), (73201, 0), (73202, 32), (73205, 0);
-- TYPE#: 1 VARCHAR2, 2 NUMBER, 8 LONG, 12 DATE, 113 BLOB, 180 TIMESTAMP; PROPERTY 0 for ordinary columns.
INSERT INTO SYS.COL$ VALUES (73001, 1, 1, 'DEPARTMENT_ID', 2, 0), (73001, 2, 2, 'DEPARTMENT_NAME', 1, 0),
    (73001, 3, 3, 'MANAGER_ID', 2, 0), (73002, 1, 1, 'EMPLOYEE_ID', 2, 0), (73002, 2, 2, 'FIRST_NAME', 1, 0),
    (73002, 3, 3, 'LAST_NAME', 1, 0), (73002, 4, 4, 'EMAIL', 1, 0), (73002, 5, 5, 'HIRE_DATE', 12, 0),
    (73002, 6, 6, 'JOB_ID', 1, 0), (73002, 7, 7, 'DEPARTMENT_ID', 2, 0), (73002, 8, 8, 'PHOTO', 113, 0),
    (73003, 1, 1, 'JOB_ID', 1, 0), (73003, 2, 2, 'JOB_TITLE', 1, 0), (73201, 1, 1, 'CUSTOMER_ID', 2, 0),
    (73201, 2, 2, 'NAME', 1, 0), (73201, 3, 3, 'COUNTRY', 1, 0), (73201, 4, 4, 'REMARKS', 8, 0), (73202, 1, 1, 'ORDER_ID', 2, 0),
    (73202, 2, 2, 'CUSTOMER_ID', 2, 0), (73202, 3, 3, 'ORDER_DATE', 12, 0), (73202, 4, 4, 'AMOUNT', 2, 0),
    (73202, 5, 5, 'NOTE', 1, 0), (73205, 1, 1, 'ORDER_ID', 2, 0), (73205, 2, 2, 'PAYLOAD', 1, 0),
    (73205, 3, 3, 'LOADED_AT', 180, 0);
-- Unique B-tree indexes (TYPE# 1, PROPERTY bit 1) and their columns.
INSERT INTO SYS.IND$ VALUES (73004, 73001, 1, 1), (73005, 73002, 1, 1), (73006, 73002, 1, 0), (73007, 73003, 1, 1),
    (73206, 73201, 1, 1), (73207, 73202, 1, 1);
INSERT INTO SYS.ICOL$ VALUES (73004, 73001, 1, 1), (73005, 73002, 1, 1), (73006, 73002, 7, 7), (73007, 73003, 1, 1),
    (73206, 73201, 1, 1), (73207, 73202, 1, 1);
-- Primary keys (TYPE# 2), validated (DEFER bit 4).
INSERT INTO SYS.CDEF$ VALUES (9101, 73001, 2, 4), (9102, 73002, 2, 4), (9103, 73003, 2, 4), (9104, 73201, 2, 4),
    (9105, 73202, 2, 4);
INSERT INTO SYS.CCOL$ VALUES (9101, 73001, 1), (9102, 73002, 1), (9103, 73003, 1), (9104, 73201, 1), (9105, 73202, 1);

-- ---- Additional details (--gatherdetails) and the source database summary ----
-- A logon trigger, a table with Hybrid Columnar Compression (no segment yet), an invalid procedure and two
-- standby redo logs, so that the trigger, HCC, invalid-object and standby-log sections have rows to show.
INSERT INTO SYS.DBA_TRIGGERS VALUES ('SYSTEM', 'SET_SESSION_NLS', 'AFTER EVENT', 'LOGON ', 'SYSTEM', 'DATABASE        ',
    NULL, NULL, 'REFERENCING NEW AS NEW OLD AS OLD', NULL, 'ENABLED', 'SET_SESSION_NLS AFTER LOGON ON DATABASE',
    'PL/SQL     ', 'NO', 'NO', 'NO', 'NO', 'NO', 'NO', 'YES', 'NO');
INSERT INTO SYS.DBA_OBJECTS VALUES ('SALES', 'ORDERS_ARCHIVE', NULL, 73214, 'TABLE', 'VALID', 'N'),
    ('HR', 'UPDATE_SALARIES', NULL, 73014, 'PROCEDURE', 'INVALID', 'N');
INSERT INTO SYS.DBA_TABLES VALUES
    ('SALES', 'ORDERS_ARCHIVE', 'SALES_DATA', NULL, NULL, 'YES', 0, DATE '2024-10-27', 'N', 'ENABLED', 'QUERY HIGH');
INSERT INTO SYS.V$STANDBY_LOG VALUES (4, 1, 0, 209715200, 'YES', 'UNASSIGNED'), (5, 1, 0, 209715200, 'YES', 'UNASSIGNED');

-- ---- A workspace of an application schema (Workspace Manager) ----
INSERT INTO WMSYS.DBA_WORKSPACES VALUES ('HR_PLANNING', 1, 'HR', TIMESTAMP '2024-02-05 09:30:00');
