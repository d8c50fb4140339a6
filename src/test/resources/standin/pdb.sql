-- Test data (run after stubs/standin/dictionary.sql): a PDB of CDBT, named after its database
-- file, with the schema APPA that holds a Java source (a blocker for an autonomous target).
INSERT INTO SYS.V$DATABASE(DBID, NAME, DB_UNIQUE_NAME, CDB, PLATFORM_ID, PLATFORM_NAME, LOG_MODE, OPEN_MODE)
    VALUES (7, 'CDBT', 'CDBT', 'YES', 13, 'Linux x86 64-bit', 'ARCHIVELOG', 'READ WRITE');
INSERT INTO SYS.V$INSTANCE VALUES ('CDBT', 'testhost', '19.0.0.0.0', '19.21.0.0.0');
INSERT INTO SYS.V$VERSION VALUES ('Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production');
INSERT INTO SYS.STANDIN_SYS_CONTEXT VALUES ('USERENV', 'CON_NAME', DATABASE());
INSERT INTO SYS.V$PDBS VALUES (DATABASE(), 'READ WRITE');
INSERT INTO SYS.DBA_PDBS VALUES (DATABASE());
INSERT INTO SYS.V$PARAMETER(NAME, TYPE, VALUE) VALUES ('compatible', 2, '19.0.0'), ('cluster_database', 1, 'FALSE'),
    ('pdb_lockdown', 2, NULL), ('memory_target', 6, '0'), ('sga_target', 6, '2147483648'),
    ('streams_pool_size', 6, '268435456');
INSERT INTO SYS.V$TIMEZONE_FILE VALUES (32);
INSERT INTO SYS.NLS_DATABASE_PARAMETERS VALUES ('NLS_CHARACTERSET', 'AL32UTF8');
INSERT INTO SYS.DBA_USERS(USERNAME, USER_ID, ACCOUNT_STATUS, ORACLE_MAINTAINED) VALUES ('SYS', 0, 'OPEN', 'Y'),
    ('SYSTEM', 9, 'OPEN', 'Y'), ('APPA', 100, 'OPEN', 'N');
INSERT INTO SYS.DBA_OBJECTS VALUES ('APPA', 'Greeter', NULL, 5001, 'JAVA SOURCE', 'VALID', 'N');
