/*
 * Gathers the data an HTML report is built from into one mutable holder, filled through setters
 * and read through getters that Lombok's @Data generates. Fields take two forms: generic lists and
 * maps of string-keyed rows, and typed objects describing the source database. No field is
 * initialised, so any field never set reads as null.
 */
package com.oracle.premigration.reports.html;

import com.oracle.premigration.dbinspector.addinform.RedoData;
import com.oracle.premigration.dbinspector.addinform.SchemaSummary;
import com.oracle.premigration.dbinspector.addinform.TablespaceData;
import com.oracle.premigration.dbinspector.addinform.oee.DatabaseOption;
import com.oracle.premigration.dbinspector.addinform.oee.DatabaseParameter;
import com.oracle.premigration.dbinspector.addinform.oee.InstanceState;
import com.oracle.premigration.dbinspector.addinform.oee.NlsDatabaseParameter;
import com.oracle.premigration.dbinspector.addinform.supplemental.DatabaseTrigger;
import com.oracle.premigration.dbinspector.addinform.supplemental.HighWaterMarkStat;
import com.oracle.premigration.dbinspector.addinform.supplemental.HybridColumnarCompressionTable;
import com.oracle.premigration.reports.AnalysisNotes;
import com.oracle.premigration.reports.CheckResultDescription;
import com.oracle.premigration.reports.html.sections.HtmlSection;
import com.oracle.premigration.reports.text.ReportNotes;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public final class HtmlReportData {

	private List< Map< String, String > > checkSummaryData;

	/**
	 * Each string key maps to its own list of rows, and each row maps column names to string
	 * values.
	 */
	private Map< String, List< Map< String, String > > > reportDetailsData;

	private List< Map< String, String > > sourceDatabaseDetailsData;

	private List< AnalysisNotes > reportAnalysisNotesData;

	private Map< String, List< Map< String, String > > > sourceDatabaseVersionData;

	private List< Map< String, String > > sourceDatabasePatchInformationData;

	private RedoData sourceDatabaseRedoData;

	private List< HighWaterMarkStat > sourceHighWaterMarkStats;

	private List< DatabaseTrigger > sourceTriggerData;

	private List< HybridColumnarCompressionTable > sourceHCCTableData;

	private SchemaSummary sourceSchemaSummary;

	private List< DatabaseOption > sourceDatabaseOptionsData;

	private List< NlsDatabaseParameter > sourceNLSDatabaseParameterData;

	private TablespaceData sourceDatabaseTablespaceData;

	private List< InstanceState > sourceInstanceData;

	private List< DatabaseParameter > sourceDatabaseParameterData;

	private List< CheckResultDescription > checkResultDescriptions;

	private List< ReportNotes > reportNotes;

	/**
	 * Rows here hold Object values rather than String, so entries need not be text.
	 */
	private List< Map< String, Object > > checkList;

	private List< Map< String, Object > > reportResultsOverview;

	private List< Map< String, Object > > reportResults;

	/**
	 * Holds HtmlSection objects rather than raw rows.
	 */
	private List< HtmlSection > sectionList;
}
