/*
 * Configures a package check named APEX whose query returns a single 'Y' row when the WWV_FLOW
 * package exists in DBA_OBJECTS.
 */
package com.oracle.premigration.dbinspector.addinform.packages;

import com.oracle.premigration.dbinspector.addinform.InstalledPackage;

public class APEX extends InstalledPackage
{
	@Override
	public void prepare() 
	{
		setPackageName("APEX");
		setSqlQuery("SELECT 'Y' IS_APEX_INSTALLED FROM DBA_OBJECTS WHERE OBJECT_NAME = 'WWV_FLOW' AND OBJECT_TYPE = 'PACKAGE' AND ROWNUM = 1");
	}
}
