package com.oracle.premigration.dbinspector.addinform.vendors;

import com.oracle.premigration.dbinspector.addinform.CloudService;

/**
 * Base Database Service on OCI: the database domain is an OCI virtual cloud network domain
 * (*.oraclevcn.com), with no Exadata storage cells (V$CELL) and no Autonomous Database cloud
 * service. OCI is tried before OCI_ADB and OCI_EXADATA, so it must not match those.
 */
public class OCI extends CloudService
{
	@Override
	public void prepare()
	{
		setCloudVendor("Oracle Cloud Infrastructure");
		setServiceType("Base Database Service");
		// Run as PL/SQL: any error (for example no access to V$CELL) gives "" and no match.
		setQueryType(QueryType.PLSQL_CODE);
		setCode("DECLARE v VARCHAR2(1) := 'N'; d VARCHAR2(512); c VARCHAR2(64); n NUMBER; "
				+ "BEGIN "
				+ "  BEGIN "
				+ "    c := SYS_CONTEXT('USERENV', 'CLOUD_SERVICE'); "
				+ "  EXCEPTION WHEN OTHERS THEN c := NULL; "
				+ "  END; "
				+ "  SELECT MAX(VALUE) INTO d FROM V$PARAMETER WHERE NAME = 'db_domain'; "
				+ "  SELECT COUNT(*) INTO n FROM V$CELL; "
				+ "  IF c IS NULL AND n = 0 AND LOWER(d) LIKE '%.oraclevcn.com' THEN v := 'Y'; END IF; "
				+ "  ? := v; "
				+ "END;");
	}
}
