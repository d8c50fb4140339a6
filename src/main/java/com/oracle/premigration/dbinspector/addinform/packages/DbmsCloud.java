/*
 * Configures a package check named DBMS_CLOUD whose query returns one 'Y' row when any object
 * called DBMS_CLOUD exists, of any object type.
 */
package com.oracle.premigration.dbinspector.addinform.packages;

import com.oracle.premigration.dbinspector.addinform.InstalledPackage;

public class DbmsCloud extends InstalledPackage
{
	@Override
	public void prepare() 
	{
		setPackageName("DBMS_CLOUD");
		setSqlQuery
		(
			"SELECT 'Y' IS_DBMS_CLOUD_PKG_INSTALLED FROM DBA_OBJECTS WHERE OBJECT_NAME = 'DBMS_CLOUD' AND ROWNUM = 1"
		);
	}
}
