package com.oracle.premigration.dbinspector.addinform.vendors;

import com.oracle.premigration.dbinspector.addinform.CloudService;

/**
 * Exadata Database Service on OCI: V$CELL lists Exadata storage cells and the database domain is
 * an OCI virtual cloud network domain (*.oraclevcn.com).
 */
public class OCI_EXADATA extends CloudService
{
	@Override
	public void prepare()
	{
		setCloudVendor("Oracle Cloud Infrastructure");
		setServiceType("Exadata Database Service");
		// Run as PL/SQL: any error (for example no access to V$CELL) gives "" and no match.
		setQueryType(QueryType.PLSQL_CODE);
		setCode("DECLARE v VARCHAR2(1) := 'N'; d VARCHAR2(512); n NUMBER; "
				+ "BEGIN "
				+ "  SELECT MAX(VALUE) INTO d FROM V$PARAMETER WHERE NAME = 'db_domain'; "
				+ "  SELECT COUNT(*) INTO n FROM V$CELL; "
				+ "  IF n > 0 AND LOWER(d) LIKE '%.oraclevcn.com' THEN v := 'Y'; END IF; "
				+ "  ? := v; "
				+ "END;");
	}
}
