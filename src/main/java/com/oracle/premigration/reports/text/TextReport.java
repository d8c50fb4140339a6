/*
 * Writes a complete text report to the context's writer: a title banner, the sections, then a
 * closing rule line. Report data is walked reflectively. Each declared field of the root object
 * becomes a TextReportField, grouped into a TextReportSection by its section name. Fields hinted
 * INLINED are descended into, so their contents join the same sections. Sections print in the MAIN
 * part's order. The writer is closed at the end, so a context serves a single report.
 */
package com.oracle.premigration.reports.text;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.reports.text.serialization.TextReportField;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.CustomLog;

@CustomLog
public class TextReport
{
	private TextReport(){}
	
	/**
	 * Write the text report.
	 * 
	 * @param reportData the top of the JavaBean report data to be written to the text report
	 * @param reportContext the reporting context
	 * @return the path to the text report that was created.
	 */
	public static String writeText(Object reportData, TextReportContext reportContext)
	{		
		// The title goes first because sections print straight after it on the same writer.
		writeReportTitle(reportContext);
		
		// Iteration order of this map is not used; printing order comes from getOrderForPart
		// instead.
		Map<TextReportSectionName, TextReportSection> reportSections = new EnumMap<>(TextReportSectionName.class);
		scanFieldsToCreateSections(reportContext, reportSections, reportData);
		Collection<TextReportSectionName> orderedSectionNames = TextReportSectionName.getOrderForPart(TextReportSectionName.Part.MAIN);
		
		for (TextReportSectionName sectionName : orderedSectionNames)
		{
			TextReportSection reportSection = reportSections.get(sectionName);
			// A section is only created when a field maps to it, so names with no fields are
			// skipped here.
			if (reportSection != null)
			{
				reportSection.printSection(reportContext);
			}
		}

		writeReportFooter(reportContext);
		// PrintWriter never throws IOException, so checkError after close is the only way to learn
		// whether any write, flush or close failed.
		reportContext.getPrintWriter().flush();
		reportContext.getPrintWriter().close();
		if (reportContext.getPrintWriter().checkError())
			throw new IllegalStateException("Error writing text report " + reportContext.getTextReportPath());
				
		Utilities.throwExceptionForTesting("cpat.lrg.forceWriteErrorTest","Forced Exception Test TXT");
		
		return reportContext.getTextReportPath();
	}
	
	public static void scanFieldsToCreateSections(TextReportContext reportContext, Map<TextReportSectionName, TextReportSection> reportSections, Object reportData)
	{
		// A null object, such as an INLINED field holding null, adds nothing to the report.
		if (reportData == null)
			return;

		Class<?> clazz = reportData.getClass();

		scanFieldsToCreateSections(reportContext, reportSections, reportData, clazz);
	}
	
	public static void scanFieldsToCreateSections(TextReportContext reportContext, Map<TextReportSectionName, TextReportSection> reportSections, Object reportData, Class<?> clazz)
	{
		// getDeclaredFields covers only this class, not its superclasses; its order is
		// unspecified, but sections re-sort fields by label key.
		for (Field field : clazz.getDeclaredFields())
		{
			// Needed so private fields, such as those in ReportNotes, can be read.
			field.setAccessible(true);

			// An INLINED field is not printed itself; its value is scanned by its runtime class,
			// adding its fields to the same section map.
			if (field.isAnnotationPresent(TextProperty.class) && (TextReportField.getTextValueHint(field) == TextValueHint.INLINED))
			{
				scanFieldsToCreateSections(reportContext, reportSections, TextReportField.getValue(field, reportData));
				continue;
			}

			TextReportField textReportField = TextReportField.TextReportFieldFactory.createTextReportField(reportContext, field, reportData);
			// Fields for which the factory returns null are left out of the report.
			if (textReportField == null)
				continue;

			TextReportSectionName sectionName = textReportField.getSectionName();
			TextReportSection section = reportSections.get(sectionName);
			// A section is built on the first field that names it, with the builder's default row
			// limit and indent.
			if (section == null)
			{
				section = TextReportSection.builder()
						.sectionName(sectionName)
						.build();
				reportSections.put(textReportField.getSectionName(), section);
			}

			section.addField(textReportField);
		}
	}
	
	/**
	 * Write the title part of the text report: the banner text between two parallel dashed lines.
	 * @param reportContext the reporting context
	 */
	private static void writeReportTitle(TextReportContext reportContext)
	{
		Language				lang	= Language.getInstance();
		PrintWriter 	w 		= reportContext.getPrintWriter();
		
		w.println(reportContext.getParallelDashedLine());

		w.println(lang.txt("REPORT_BANNER_TEXT"));
		
		w.println(reportContext.getParallelDashedLine());
	}
	
	/**
	 * Write the footer part of the text report.
	 * @param reportContext the reporting context
	 */
	private static void writeReportFooter(TextReportContext reportContext)
	{
		PrintWriter 	w 		= reportContext.getPrintWriter();
		
		// Closes the report with the same rule line that frames the banner.
		w.println(reportContext.getParallelDashedLine());
	}

}
