/*
 * Carries the writer and the settings shared by every section while one text report is written.
 * These are the width, the row limit, whether SQL is excluded, the result level, three prebuilt
 * rule lines, and the label keys already printed with real data. Instances come only from
 * createTextReportContext, which opens the report file and records its canonical path.
 */
package com.oracle.premigration.reports.text;

import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.commons.Constants;
import com.oracle.premigration.commons.enums.ResultLevel;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.TXTRPTC100;
import com.oracle.premigration.helpers.Utilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import lombok.Data;

/**
 * Contains state that flows through the text report.
 *
 */
@Data
public class TextReportContext
{
	private  PrintWriter printWriter;
	private  int reportWidth;
	/**
	 * Null from the command line becomes Integer.MAX_VALUE, meaning no row limit.
	 */
	private Integer maxRelevantDataRows;
	private boolean sqlExcluded;
	/**
	 * Label keys recorded through markLabelHasRealData, queried by hasPrintedRealDataForLabel.
	 */
	private  final Set<String> labelsWithRealData = new HashSet<>();

	/**
	 * filled out late. So not final.
	 */
	String textReportPath;
	private String dashedLine;
	private String solidLine;
	private String parallelDashedLine;
	private ResultLevel resultLevel;

	private TextReportContext(PrintWriter printWriter, int reportWidth, boolean isSqlInTextReport, Integer maxTextRows, ResultLevel resultLevel)
	{
		this.printWriter = printWriter;
		this.reportWidth = reportWidth;
		this.resultLevel = resultLevel;
		this.maxRelevantDataRows = maxTextRows == null ? Integer.MAX_VALUE : maxTextRows;
		this.sqlExcluded = !isSqlInTextReport;
		// The rule lines are built once from reportWidth; a later setReportWidth does not rebuild
		// them.
		this.dashedLine = Utilities.repeatCharacter(reportWidth, '~');
		this.solidLine = Utilities.repeatCharacter(reportWidth, '-');
		this.parallelDashedLine = Utilities.repeatCharacter(reportWidth, '=');
	}

	/**
	 * Create the Text Report Context
	 * @param cla Command Line Args
	 * @param textPath textPath
	 * @throws CommonException if unable to write the report.
	 */
	public static TextReportContext createTextReportContext(CommandLineArgs cla, String textPath) throws CommonException
	{
		try
		{
			File reportFile = new File(textPath);
			// FileWriter creates or truncates the file. Output is buffered and reaches disk only
			// on the flush and close in writeText.
			PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(reportFile)));

			TextReportContext reportContext = new TextReportContext(printWriter, Constants.TEXT_REPORT_WIDTH_DEFAULT, cla.isSqlInTextReport(),
					cla.getMaxTextRows(), cla.getResultLevel());
			// The canonical path is resolved after the file is opened, so it names an existing
			// file.
			reportContext.setTextReportPath(reportFile.getCanonicalPath());
			return reportContext;
		}
		catch (IOException e)
		{
			// Any IOException from opening the file or resolving its path becomes TXTRPTC100,
			// without the original cause.
			throw new TXTRPTC100();
		}
	}

	public boolean hasPrintedRealDataForLabel(String labelKey)
	{
		if (labelKey == null || labelKey.equals("<none>"))
			return false;

		return labelsWithRealData.contains(labelKey);
	}

	public void markLabelHasRealData(String labelKey)
	{
		if (labelKey == null || labelKey.equals("<none>"))
			return;

		labelsWithRealData.add(labelKey);
	}
}
