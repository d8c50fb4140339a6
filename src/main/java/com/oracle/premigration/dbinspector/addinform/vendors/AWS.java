package com.oracle.premigration.dbinspector.addinform.vendors;

import com.oracle.premigration.dbinspector.addinform.CloudService;

/**
 * Amazon RDS for Oracle: the RDS administration package RDSADMIN.RDSADMIN_UTIL is present.
 */
public class AWS extends CloudService
{
	@Override
	public void prepare()
	{
		setCloudVendor("Amazon Web Services");
		setServiceType("Relational Database Service");
		// DBA_OBJECTS exists on every database, so the query cannot fail; no row gives "".
		setQueryType(QueryType.SINGLE_QUERY);
		setCode("SELECT 'Y' IS_RDS FROM DBA_OBJECTS WHERE OWNER = 'RDSADMIN' AND OBJECT_NAME = 'RDSADMIN_UTIL' AND ROWNUM = 1");
	}
}
