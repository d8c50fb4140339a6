-- The Amazon RDS signal (the RDS administration package), run after small_source.sql.
INSERT INTO SYS.DBA_OBJECTS(OWNER, OBJECT_NAME, OBJECT_TYPE, STATUS) VALUES ('RDSADMIN', 'RDSADMIN_UTIL', 'PACKAGE', 'VALID');
