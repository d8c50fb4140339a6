-- Example data for the Oracle data dictionary stand-in (run after dictionary.sql): the root
-- container (CDB$ROOT) of a small Oracle Database 19c container database named CDB1, holding
--   PDB1, PDB2  open READ WRITE; each is its own stand-in database, made with example_pdb.sql
--   PDB3        MOUNTED (closed), so it has no stand-in database
-- ALTER SESSION SET CONTAINER = PDB1 moves a stand-in session to the database file PDB1 in the
-- same folder, logging on with the same user and password.
-- Connect as the H2 ADMIN user below; it can read the dictionary schemas.

CREATE USER IF NOT EXISTS SYSTEM PASSWORD 'manager' ADMIN;

-- ---- Instance, database, containers ----
INSERT INTO SYS.V$DATABASE VALUES (2958264210, 'CDB1', DATE '2023-05-08', 'CDB1', 'YES', 13, 'Linux x86 64-bit',
    'ARCHIVELOG', 'NO', 'READ WRITE', 'PRIMARY', 'CURRENT', 'MAXIMUM PERFORMANCE', 'UNPROTECTED', 'DISABLED', 'NO',
    'NO', 'NO', 'NO', 'NO', 'NO');
INSERT INTO SYS.V$INSTANCE VALUES ('CDB1', 'dbhost02.example.com', '19.0.0.0.0', '19.21.0.0.0');
INSERT INTO SYS.GV$INSTANCE VALUES (1, 1, 'CDB1', 'dbhost02.example.com', '19.0.0.0.0', '19.21.0.0.0',
    TIMESTAMP '2024-11-03 05:40:12', 'OPEN', 1, 'PRIMARY_INSTANCE');
INSERT INTO SYS.V$VERSION VALUES ('Oracle Database 19c Enterprise Edition Release 19.0.0.0.0 - Production');
INSERT INTO SYS.PRODUCT_COMPONENT_VERSION VALUES
    ('Oracle Database 19c Enterprise Edition', '19.0.0.0.0', '19.21.0.0.0', 'Production');
INSERT INTO SYS.STANDIN_SYS_CONTEXT VALUES ('USERENV', 'CON_NAME', 'CDB$ROOT'), ('USERENV', 'DB_NAME', 'CDB1');
INSERT INTO SYS.V$PDBS VALUES ('PDB$SEED', 'READ ONLY'), ('PDB1', 'READ WRITE'), ('PDB2', 'READ WRITE'),
    ('PDB3', 'MOUNTED');
INSERT INTO SYS.DBA_PDBS VALUES ('PDB$SEED'), ('PDB1'), ('PDB2'), ('PDB3');
INSERT INTO SYS.V$PARAMETER VALUES
    ('cluster_database', 1, 'FALSE', 'TRUE', 'FALSE', 'TRUE', 'FALSE'),
    ('compatible', 2, '19.0.0', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('db_block_size', 3, '8192', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('db_name', 2, 'CDB1', 'FALSE', 'FALSE', 'TRUE', 'FALSE'),
    ('enable_pluggable_database', 1, 'TRUE', 'FALSE', 'FALSE', 'FALSE', 'FALSE'),
    ('pdb_lockdown', 2, NULL, 'TRUE', 'FALSE', 'FALSE', 'FALSE');

-- ---- Tablespaces, users of the root ----
INSERT INTO SYS.DBA_TABLESPACES VALUES
    ('SYSTEM', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'MANUAL', 'NO', 'NO', NULL),
    ('SYSAUX', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'NO', 'NO', NULL),
    ('UNDOTBS1', 8192, 34359721984, 'ONLINE', 'UNDO', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'MANUAL', 'NO', 'NO', NULL),
    ('TEMP', 8192, 34359721984, 'ONLINE', 'TEMPORARY', 'NOLOGGING', 'NO', 'LOCAL', 'UNIFORM', 'MANUAL', 'NO', 'NO', NULL),
    ('USERS', 8192, 34359721984, 'ONLINE', 'PERMANENT', 'LOGGING', 'NO', 'LOCAL', 'SYSTEM', 'AUTO', 'NO', 'NO', NULL);
INSERT INTO SYS.DBA_USERS VALUES
    ('SYS', 0, 'OPEN', 'SYSTEM', 'TEMP', 'TEMP', DATE '2023-05-08', 'DEFAULT', '11G 12C', 'YES', 'Y'),
    ('SYSTEM', 9, 'OPEN', 'SYSTEM', 'TEMP', 'TEMP', DATE '2023-05-08', 'DEFAULT', '11G 12C', 'YES', 'Y'),
    ('OUTLN', 13, 'LOCKED', 'SYSTEM', 'TEMP', 'TEMP', DATE '2023-05-08', 'DEFAULT', NULL, 'YES', 'Y'),
    ('DBSNMP', 24, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-05-08', 'DEFAULT', NULL, 'YES', 'Y'),
    ('XDB', 44, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-05-08', 'DEFAULT', NULL, 'YES', 'Y'),
    ('WMSYS', 53, 'LOCKED', 'SYSAUX', 'TEMP', 'TEMP', DATE '2023-05-08', 'DEFAULT', NULL, 'YES', 'Y'),
    ('C##MONITOR', 102, 'OPEN', 'USERS', 'TEMP', 'TEMP', DATE '2023-06-01', 'DEFAULT', '11G 12C', 'YES', 'N');
