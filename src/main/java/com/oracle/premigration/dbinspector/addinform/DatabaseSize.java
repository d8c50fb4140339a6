/*
 * Static wrapper that fetches DatabaseSizeDetails and turns a CommonException into a severe log
 * entry.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.addinform.dbsize.DatabaseSizeDetails;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.logger.PremigrationLogger;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access= AccessLevel.PRIVATE)
public class DatabaseSize {

	private static final PremigrationLogger log = PremigrationLogger.getLogger(DatabaseSize.class.getName());

	/**
	 * Returns null when the fetch fails, so callers must handle a missing size rather than catch
	 * an exception.
	 */
	public static DatabaseSizeDetails getDatabaseSizeDetails( final ExecutionContext exeCtx ) {
		DatabaseSizeDetails dbSizeDetails;
		try {
			dbSizeDetails = DatabaseSizeDetails.getDatabaseSizeDetails( exeCtx );
		} catch(CommonException e) {
			dbSizeDetails = null;
			log.severe("Error obtaining Database Size Details", e);
		}
		return dbSizeDetails;
	}
	
}
