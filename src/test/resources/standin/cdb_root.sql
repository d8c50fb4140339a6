-- Test data (run after stubs/standin/dictionary.sql): the root of a CDB named CDBT with PDBA open
-- and PDBB mounted. It has no application schema.
INSERT INTO SYS.V$DATABASE(DBID, NAME, DB_UNIQUE_NAME, CDB, PLATFORM_ID, PLATFORM_NAME, LOG_MODE, OPEN_MODE)
    VALUES (7, 'CDBT', 'CDBT', 'YES', 13, 'Linux x86 64-bit', 'ARCHIVELOG', 'READ WRITE');
INSERT INTO SYS.V$INSTANCE VALUES ('CDBT', 'testhost', '19.0.0.0.0', '19.21.0.0.0');
INSERT INTO SYS.V$VERSION VALUES ('Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production');
INSERT INTO SYS.STANDIN_SYS_CONTEXT VALUES ('USERENV', 'CON_NAME', 'CDB$ROOT');
INSERT INTO SYS.V$PDBS VALUES ('PDB$SEED', 'READ ONLY'), ('PDBA', 'READ WRITE'), ('PDBB', 'MOUNTED');
INSERT INTO SYS.DBA_PDBS VALUES ('PDB$SEED'), ('PDBA'), ('PDBB');
INSERT INTO SYS.V$PARAMETER(NAME, TYPE, VALUE) VALUES ('compatible', 2, '19.0.0'), ('cluster_database', 1, 'FALSE'),
    ('pdb_lockdown', 2, NULL);
INSERT INTO SYS.DBA_USERS(USERNAME, USER_ID, ACCOUNT_STATUS, ORACLE_MAINTAINED) VALUES ('SYS', 0, 'OPEN', 'Y'),
    ('SYSTEM', 9, 'OPEN', 'Y');
