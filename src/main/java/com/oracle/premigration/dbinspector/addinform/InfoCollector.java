/*
 * Static entry points that gather supplemental source-database information through the
 * ExecutionContext. Cloud-vendor and package detection build a fresh probe list each time, call
 * prepare on each probe and then test it, letting CommonException propagate. Most other methods
 * delegate to a component's static fetch and turn CommonException into a severe log entry plus a
 * fallback: an empty list for HCC tables, high-water marks and LOGON triggers, and null for the
 * rest. The redo, database-size and tablespace methods catch nothing here, because their delegates
 * declare no checked exception.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.addinform.dbsize.DatabaseSizeDetails;
import com.oracle.premigration.dbinspector.addinform.oee.DataGuard;
import com.oracle.premigration.dbinspector.addinform.oee.DatabaseOption;
import com.oracle.premigration.dbinspector.addinform.oee.DatabaseParameter;
import com.oracle.premigration.dbinspector.addinform.oee.InstanceState;
import com.oracle.premigration.dbinspector.addinform.oee.MemoryCPUInfo;
import com.oracle.premigration.dbinspector.addinform.oee.MpackMetrics;
import com.oracle.premigration.dbinspector.addinform.oee.NlsDatabaseParameter;
import com.oracle.premigration.dbinspector.addinform.oee.SupplementalLogging;
import com.oracle.premigration.dbinspector.addinform.supplemental.DatabaseTrigger;
import com.oracle.premigration.dbinspector.addinform.supplemental.HighWaterMarkStat;
import com.oracle.premigration.dbinspector.addinform.supplemental.HybridColumnarCompressionTable;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Collects Various Information in the Addin Form Section
 */
@NoArgsConstructor( access = AccessLevel.PRIVATE )
public class InfoCollector {

	private static final PremigrationLogger log = PremigrationLogger.getLogger(InfoCollector.class.getName());

	/**
	 * Probes run in list order and the first match is returned. Later probes are then never run,
	 * and null means no vendor matched. A query failure stops the search and propagates.
	 */
	public static CloudService detectCloudVendor( final ExecutionContext exeCtx ) throws CommonException {

		final List<CloudService> cloudServices = VendorsList.createVendorsList();

		for (final CloudService cloudService : cloudServices) {
			// prepare must come first, because it sets the query type and code that
			// determineResult executes.
			cloudService.prepare();

			if (cloudService.determineResult(exeCtx))
				return cloudService;
		}

		return null;
	}

	/**
	 * Every package whose check succeeds is kept, in list order. An exception from any check
	 * aborts the whole detection.
	 */
	public static List<InstalledPackage> detectPackageInstalled( final ExecutionContext exeCtx ) throws CommonException {
		final List<InstalledPackage> installedPackageList = PackagesList.createInstalledPackageList();
		final List<InstalledPackage> installedPackageInTheSource = new ArrayList<>();

		for( final InstalledPackage installedPackage : installedPackageList ) {
			installedPackage.prepare();

			if ( installedPackage.determineIfPackageIsInstalled( exeCtx ) ) {
				installedPackageInTheSource.add(installedPackage);
			}
		}
		
		// No detected package yields null rather than an empty list, so callers must null-check.
		return installedPackageInTheSource.isEmpty() ? null : installedPackageInTheSource;
	}

	/**
	 * Delegates directly; any failure handling happens inside RedoData, since this method catches
	 * nothing.
	 */
	public static RedoData getRedoData( final ExecutionContext exeCtx )  {
		return RedoData.getRedoData( exeCtx );
	}

	public static DatabaseSizeDetails getDatabaseSizeDetails( final ExecutionContext exeCtx )  {
		return DatabaseSize.getDatabaseSizeDetails( exeCtx );
	}
	
	/**
	 * On failure this returns an empty list, which callers cannot tell apart from a database that
	 * has no such tables.
	 */
	public static List<HybridColumnarCompressionTable> getHCCTableData( final ExecutionContext exeCtx){
		try {
			return HybridColumnarCompressionTable.getHCCTableData( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching HCC Table Data", e);
			return Collections.emptyList();
		}
	}
	
	public static List<HighWaterMarkStat> getHighWaterMarkData( final ExecutionContext exeCtx){
		try {
			return HighWaterMarkStat.getHighWaterMarkData( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching HWM statistics", e);
			return Collections.emptyList();
		}
	}
	
	public static List<DatabaseTrigger> getLogonTriggerData( final ExecutionContext exeCtx ) {
		try {
			return DatabaseTrigger.getLogonTriggerData(exeCtx);
		} catch(CommonException e) {
			log.severe("Unexpected error fetching LOGON triggers", e);
			return Collections.emptyList();
		}
	}

	/**
	 * Null here signals a failed fetch; the error is only logged.
	 */
	public static SchemaSummary getSchemaSummaryData( final ExecutionContext exeCtx ) {
		try {
			return SchemaSummary.getSchemaSummaryData( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching Schema Summary Data", e);
			return null;
		}
	}
	
	public static SourceDatabaseSummary getSourceDatabaseSummary( final ExecutionContext exeCtx ) {
		try {
			return SourceDatabaseSummary.getSourceDatabaseSummary( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching Source Database Summary", e);
			return null;
		}
	}

	public static DataGuard getDataGuardInfo( final ExecutionContext exeCtx ) {
		try {
			return DataGuard.getDataGuard( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching Database Options", e);
			return null;
		}
	}
	
	public static SupplementalLogging getSupplementalLoggingSettings( final ExecutionContext exeCtx ){
		try {
			return SupplementalLogging.getSupplementalLoggingSettings( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching Supplemental Logging Settings", e);
			return null;
		}
	}

	/**
	 * Delegates without a catch, because TablespaceData.getTablespaceData declares no checked
	 * exception.
	 */
	public static TablespaceData getTablespaceInfo( final ExecutionContext exeCtx ){
		return TablespaceData.getTablespaceData( exeCtx );
	}

	/**
	 * The list-returning methods from here on fall back to null, not an empty list, unlike the
	 * HCC, high-water-mark and trigger methods above.
	 */
	public static List<DatabaseParameter> getDatabaseParameters( final ExecutionContext exeCtx ){
		try {
			return DatabaseParameter.getDatabaseParameters( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching Database Parameters", e);
			return null;
		}
	}

	public static List<NlsDatabaseParameter> getNlsDatabaseParameters( final ExecutionContext exeCtx ){
		try {
			return NlsDatabaseParameter.getNlsDatabaseParameters( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching NLS Database Parameters", e);
			return null;
		}
	}
	
	public static List<InstanceState> getInstanceState( final ExecutionContext exeCtx ){
		try {
			return InstanceState.getInstanceState( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching Instance State", e);
			return null;
		}
	}

	public static List<DatabaseOption> getDatabaseOptions( final ExecutionContext exeCtx ){
		try {
			return DatabaseOption.getDatabaseOptions( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching Database Options", e);
			return null;
		}
	}
	
	public static MemoryCPUInfo getMemoryCPUInfo( final ExecutionContext exeCtx ){
		try {
			return MemoryCPUInfo.getMemoryCPUInfo( exeCtx );
		} catch(CommonException e) {
			log.severe("Unexpected error fetching Memory and CPU information", e);
			return null;
		}
	}
	
	/**
	 * Returns null on failure; the logged message warns that the resulting file may be inaccurate.
	 */
	public static MpackMetrics getMpackMetrics( final ExecutionContext exeCtx ) {		
		try {
			return MpackMetrics.getMpackMetrics( exeCtx );
		}catch(CommonException e) {
			log.severe("Unexpected error fetching MPACK metrics. Resulting file may not present accurate information", e);
			return null;
		}
	}
	
}
