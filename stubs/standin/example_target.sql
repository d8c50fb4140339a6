-- Example data for the Oracle data dictionary stand-in (run after dictionary.sql): a target
-- database for --gettargetprops, an Autonomous Transaction Processing (serverless) pluggable
-- database on Oracle Database 19c, service ATPTGT, user ADMIN. What an autonomous target shows:
--   pdb_lockdown OLTP and SYS_CONTEXT('USERENV','CLOUD_SERVICE') OLTP (the ATPS pair)
--   roles and system privileges granted to ADMIN, some WITH ADMIN OPTION, some through roles
--   the DATA/DBFS_DATA/SAMPLESCHEMA tablespaces, its directories and the Oracle-maintained users.
-- Connect as the H2 ADMIN user below; it can read the dictionary schemas.

CREATE USER IF NOT EXISTS ADMIN PASSWORD 'Welcome_1' ADMIN;

-- ---- Instance, database, parameters ----
INSERT INTO SYS.V$DATABASE VALUES (3916280412, 'FEKP1POD', DATE '2024-02-06', 'fekp1pod_ad3', 'YES', 13,
    'Linux x86 64-bit', 'ARCHIVELOG', 'YES', 'READ WRITE', 'PRIMARY', 'CURRENT', 'MAXIMUM PERFORMANCE',
    'MAXIMUM PERFORMANCE', 'DISABLED', 'NO', 'YES', 'NO', 'NO', 'NO', 'NO');
INSERT INTO SYS.V$INSTANCE VALUES ('fekp1pod2', 'host4p2.example.com', '19.0.0.0.0', '19.24.0.1.0');
INSERT INTO SYS.V$VERSION VALUES ('Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production');
INSERT INTO SYS.PRODUCT_COMPONENT_VERSION VALUES
    ('Oracle Database 19c Enterprise Edition', '19.0.0.0.0', '19.24.0.1.0', 'Production');
INSERT INTO SYS.STANDIN_SYS_CONTEXT VALUES ('USERENV', 'CON_NAME', 'ATPTGT'), ('USERENV', 'DB_NAME', 'ATPTGT'),
    ('USERENV', 'CLOUD_SERVICE', 'OLTP');
INSERT INTO SYS.V$TIMEZONE_FILE VALUES (43);
-- NAME, TYPE (1 boolean, 2 string, 3 integer), VALUE, ISDEFAULT, ISMODIFIED, ISBASIC, ISDEPRECATED
INSERT INTO SYS.V$PARAMETER VALUES
    ('allow_rowid_column_type', 1, 'FALSE', 'TRUE', 'FALSE', 'FALSE', 'FALSE'),
    ('cluster_database', 1, 'TRUE', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('compatible', 2, '19.0.0', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('db_block_size', 3, '8192', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('max_string_size', 2, 'EXTENDED', 'FALSE', 'FALSE', 'FALSE', 'FALSE'),
    ('pdb_lockdown', 2, 'OLTP', 'FALSE', 'FALSE', 'FALSE', 'FALSE');
INSERT INTO SYS.NLS_DATABASE_PARAMETERS VALUES ('NLS_CHARACTERSET', 'AL32UTF8'), ('NLS_NCHAR_CHARACTERSET', 'AL16UTF16');
INSERT INTO SYS.DBA_REGISTRY VALUES
    ('CATALOG', 'Oracle Database Catalog Views', '19.0.0.0.0', '19.24.0.1.0', 'VALID'),
    ('CATPROC', 'Oracle Database Packages and Types', '19.0.0.0.0', '19.24.0.1.0', 'VALID'),
    ('JAVAVM', 'JServer JAVA Virtual Machine', '19.0.0.0.0', '19.24.0.1.0', 'VALID'),
    ('XDB', 'Oracle XML Database', '19.0.0.0.0', '19.24.0.1.0', 'VALID');
INSERT INTO SYS.DBA_OBJECTS VALUES ('C##CLOUD$SERVICE', 'DBMS_CLOUD', NULL, 23110, 'PACKAGE', 'VALID', 'Y'),
    ('C##CLOUD$SERVICE', 'DBMS_CLOUD', NULL, 23111, 'PACKAGE BODY', 'VALID', 'Y');

-- ---- Tablespaces and directories ----
INSERT INTO SYS.DBA_TABLESPACES VALUES
    ('SYSTEM', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'MANUAL', 'YES', 'YES', NULL),
    ('SYSAUX', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'YES', 'YES', NULL),
    ('UNDOTBS1', 8192, 34359721984, 'ONLINE', 'UNDO', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'MANUAL', 'YES', 'YES', NULL),
    ('TEMP', 8192, 34359721984, 'ONLINE', 'TEMPORARY', 'NOLOGGING', 'NO', 'LOCAL', 'UNIFORM', 'MANUAL', 'YES', 'YES', NULL),
    ('DATA', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'YES', 'YES', NULL),
    ('DBFS_DATA', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'YES', 'YES', NULL),
    ('SAMPLESCHEMA', 16384, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'YES', 'YES', NULL);
INSERT INTO SYS.DBA_DIRECTORIES VALUES ('SYS', 'DATA_PUMP_DIR', '/u03/dbfs/0F3D2A7B/data/dpdump'),
    ('SYS', 'SQL_TCB_DIR', '/u03/dbfs/0F3D2A7B/data/tcb_dir'),
    ('SYS', 'ORA$UPG_DIR', '/u03/dbfs/0F3D2A7B/data/upg');

-- ---- Users, roles, privileges, profiles ----
INSERT INTO SYS.DBA_USERS VALUES
    ('SYS', 0, 'OPEN', 'SYSTEM', 'TEMP', 'TEMP', DATE '2024-02-06', 'DEFAULT', '11G 12C', 'YES', 'Y'),
    ('SYSTEM', 9, 'OPEN', 'SYSTEM', 'TEMP', 'TEMP', DATE '2024-02-06', 'DEFAULT', '11G 12C', 'YES', 'Y'),
    ('AUDSYS', 8, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2024-02-06', 'DEFAULT', NULL, 'YES', 'Y'),
    ('XDB', 44, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2024-02-06', 'DEFAULT', NULL, 'YES', 'Y'),
    ('C##CLOUD$SERVICE', 2147483620, 'LOCKED', 'SYSTEM', 'TEMP', 'TEMP', DATE '2024-02-06', 'DEFAULT', NULL, 'YES', 'Y'),
    ('GGADMIN', 91, 'LOCKED', 'DATA', 'TEMP', 'TEMP', DATE '2024-02-06', 'DEFAULT', '12C', 'NO', 'Y'),
    ('ADMIN', 120, 'OPEN', 'DATA', 'TEMP', 'TEMP', DATE '2024-02-06', 'ORA_PROTECTED_PROFILE', '12C', 'NO', 'N'),
    ('APP_OWNER', 131, 'OPEN', 'DATA', 'TEMP', 'TEMP', DATE '2024-05-11', 'DEFAULT', '12C', 'NO', 'N');
INSERT INTO SYS.DBA_PROFILES VALUES ('DEFAULT', 'SESSIONS_PER_USER', 'KERNEL', 'UNLIMITED', 'NO'),
    ('DEFAULT', 'PASSWORD_LIFE_TIME', 'PASSWORD', '360', 'NO'),
    ('ORA_PROTECTED_PROFILE', 'SESSIONS_PER_USER', 'KERNEL', 'UNLIMITED', 'NO'),
    ('ORA_PROTECTED_PROFILE', 'PASSWORD_LIFE_TIME', 'PASSWORD', 'UNLIMITED', 'NO');
INSERT INTO SYS.DBA_ROLES VALUES ('CONNECT', 'YES', 'Y'), ('RESOURCE', 'YES', 'Y'), ('DWROLE', 'YES', 'Y'),
    ('PDB_DBA', 'YES', 'Y'), ('SELECT_CATALOG_ROLE', 'YES', 'Y'), ('HS_ADMIN_SELECT_ROLE', 'YES', 'Y'),
    ('DATAPUMP_CLOUD_EXP', 'YES', 'Y'), ('DATAPUMP_CLOUD_IMP', 'YES', 'Y'), ('CONSOLE_ADMIN', 'YES', 'Y'),
    ('OML_DEVELOPER', 'YES', 'Y'), ('CTXAPP', 'YES', 'Y'), ('GGADMIN_ROLE', 'YES', 'Y');
-- ADMIN holds its roles with admin option, except CONSOLE_ADMIN. Below ADMIN's roles, only the
-- grants WITH ADMIN OPTION (DWROLE to OML_DEVELOPER to CTXAPP) pass on the right to grant.
INSERT INTO SYS.DBA_ROLE_PRIVS VALUES ('ADMIN', 'PDB_DBA', 'YES'), ('ADMIN', 'DWROLE', 'YES'),
    ('ADMIN', 'CONNECT', 'YES'), ('ADMIN', 'RESOURCE', 'YES'), ('ADMIN', 'SELECT_CATALOG_ROLE', 'YES'),
    ('ADMIN', 'DATAPUMP_CLOUD_EXP', 'YES'), ('ADMIN', 'DATAPUMP_CLOUD_IMP', 'YES'), ('ADMIN', 'CONSOLE_ADMIN', 'NO'),
    ('DWROLE', 'OML_DEVELOPER', 'YES'), ('OML_DEVELOPER', 'CTXAPP', 'YES'),
    ('SELECT_CATALOG_ROLE', 'HS_ADMIN_SELECT_ROLE', 'NO'), ('DWROLE', 'CONNECT', 'NO'),
    ('GGADMIN', 'GGADMIN_ROLE', 'YES'), ('APP_OWNER', 'DWROLE', 'NO');
INSERT INTO SYS.DBA_SYS_PRIVS VALUES ('ADMIN', 'CREATE USER', 'YES'), ('ADMIN', 'ALTER USER', 'YES'),
    ('ADMIN', 'DROP USER', 'YES'), ('ADMIN', 'CREATE SESSION', 'YES'), ('ADMIN', 'CREATE ANY DIRECTORY', 'YES'),
    ('ADMIN', 'UNLIMITED TABLESPACE', 'NO'),
    ('PDB_DBA', 'CREATE ROLE', 'YES'), ('PDB_DBA', 'CREATE PROFILE', 'YES'), ('PDB_DBA', 'ALTER SYSTEM', 'NO'),
    ('DWROLE', 'CREATE TABLE', 'YES'), ('DWROLE', 'CREATE VIEW', 'YES'), ('DWROLE', 'CREATE SEQUENCE', 'YES'),
    ('DWROLE', 'CREATE PROCEDURE', 'YES'), ('DWROLE', 'CREATE SYNONYM', 'YES'), ('DWROLE', 'CREATE JOB', 'YES'),
    ('RESOURCE', 'CREATE TRIGGER', 'YES'), ('RESOURCE', 'CREATE TYPE', 'YES'),
    ('CONNECT', 'SET CONTAINER', 'NO'), ('OML_DEVELOPER', 'CREATE MINING MODEL', 'YES'),
    ('HS_ADMIN_SELECT_ROLE', 'SELECT ANY DICTIONARY', 'YES'), ('CONSOLE_ADMIN', 'CREATE ANY CREDENTIAL', 'YES'),
    ('GGADMIN_ROLE', 'BECOME USER', 'YES'), ('APP_OWNER', 'CREATE DATABASE LINK', 'YES');
