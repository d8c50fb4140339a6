package com.oracle.premigration.dbinspector.addinform.vendors;

import com.oracle.premigration.dbinspector.addinform.CloudService;

/**
 * Oracle Autonomous Database: SYS_CONTEXT('USERENV', 'CLOUD_SERVICE') is set (OLTP, DWCS, PAAS
 * and so on), the same signal the lockdown profile detection uses.
 */
public class OCI_ADB extends CloudService
{
	@Override
	public void prepare()
	{
		setCloudVendor("Oracle Cloud Infrastructure");
		setServiceType("Autonomous Database");
		// Releases that do not know the CLOUD_SERVICE attribute raise an error, which the inner
		// block turns into 'N'.
		setQueryType(QueryType.PLSQL_CODE);
		setCode("DECLARE v VARCHAR2(1) := 'N'; "
				+ "BEGIN "
				+ "  BEGIN "
				+ "    IF SYS_CONTEXT('USERENV', 'CLOUD_SERVICE') IS NOT NULL THEN v := 'Y'; END IF; "
				+ "  EXCEPTION WHEN OTHERS THEN v := 'N'; "
				+ "  END; "
				+ "  ? := v; "
				+ "END;");
	}
}
