/*
 * Wraps one Check so it prints as its own block inside the check list. The constructor picks the
 * class level whose fields are scanned and hands it to TextReport.scanFieldsToCreateSections,
 * which fills checkSections. printText later prints those sections in CHECK_LIST order, puts a
 * dashed line before each one and a blank line after the block.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.reports.text.TextReport;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public class TextReportCheck extends TextReportField {

    /**
     * Holds only the sections the scan actually produced; printText skips any CHECK_LIST section
     * that is absent.
     */
    private final Map<TextReportSectionName, TextReportSection> checkSections = new EnumMap<>(TextReportSectionName.class);

    public TextReportCheck(TextReportContext reportContext, Field field, Object owningObj, Check check) {
        super(reportContext, field, owningObj);

        // walk up the class hierarchy of the instantiated object until Check is reached
        Class<?> clazz = check.getClass();

        // The loop climbs superclasses and stops once it reaches Check, or at the last class below
        // Object. For MyCheck extends Check, clazz becomes Check; if the object's own class
        // directly extends Object, clazz stays that class.
        while (clazz.getSuperclass() != null && !clazz.getSuperclass().getName().equals(Object.class.getName())) {
            clazz = clazz.getSuperclass();
            clazz.getCanonicalName();
            if (clazz.getName().equals(Check.class.getName())) {
                break;
            }
        }
        TextReport.scanFieldsToCreateSections(reportContext, checkSections, check, clazz);
    }

    @Override
    public void printText(TextReportSection section ) {
        Collection<TextReportSectionName> orderedSectionNames = TextReportSectionName.getOrderForPart(TextReportSectionName.Part.CHECK_LIST);
        for (TextReportSectionName sectionName : orderedSectionNames) {
            TextReportSection reportSection = checkSections.get(sectionName);
            if (reportSection != null) {
                reportContext.getPrintWriter().println(reportContext.getDashedLine());
                // The context's row limit is copied onto each section before it prints, so every
                // section of the check uses the same limit.
                reportSection.setMaxRelevantDataRows(reportContext.getMaxRelevantDataRows());
                reportSection.printSection(reportContext);
            }
        }
        reportContext.getPrintWriter().println();
    }
}
