-- Example data for the Oracle data dictionary stand-in (run after dictionary.sql and
-- example_source.sql): turns the example source database into a pluggable database of the
-- example container database CDB1 (example_cdb_root.sql). The PDB is named after the stand-in
-- database file the script runs in (H2's DATABASE(), e.g. PDB1 for .../PDB1), so one script serves
-- every PDB. Seen from inside a PDB, V$DATABASE and V$INSTANCE describe the CDB, V$PDBS and
-- DBA_PDBS list only this PDB, and the Oracle-maintained users are common users.

UPDATE SYS.V$DATABASE SET DBID = 2958264210, NAME = 'CDB1', DB_UNIQUE_NAME = 'CDB1', CDB = 'YES';
UPDATE SYS.V$INSTANCE SET INSTANCE_NAME = 'CDB1', HOST_NAME = 'dbhost02.example.com';
UPDATE SYS.GV$INSTANCE SET INSTANCE_NAME = 'CDB1', HOST_NAME = 'dbhost02.example.com';
UPDATE SYS.STANDIN_SYS_CONTEXT SET VALUE = DATABASE() WHERE NAMESPACE = 'USERENV' AND PARAMETER = 'CON_NAME';
UPDATE SYS.STANDIN_SYS_CONTEXT SET VALUE = 'CDB1' WHERE NAMESPACE = 'USERENV' AND PARAMETER = 'DB_NAME';
UPDATE SYS.V$PARAMETER SET VALUE = 'CDB1' WHERE NAME = 'db_name';
INSERT INTO SYS.V$PDBS VALUES (DATABASE(), 'READ WRITE');
INSERT INTO SYS.DBA_PDBS VALUES (DATABASE());
UPDATE SYS.DBA_USERS SET COMMON = 'YES' WHERE ORACLE_MAINTAINED = 'Y';
