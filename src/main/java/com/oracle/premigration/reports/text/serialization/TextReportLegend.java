/*
 * Prints the report legend as a sequence of sub-tables, each preceded by its section header. The
 * constructor builds one table per legend section from the same field and owning object. printText
 * then walks the section order defined for the REPORT_LEGEND part and prints each table it holds.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextReportSectionName;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Manages the report serialization for the report legend
 * (see {@code TextReportSection} and  {@code TextProperty})
 */
@EqualsAndHashCode(callSuper = true)
public class TextReportLegend extends TextReportField {

  private final Map<TextReportSectionName, TextReportField> reportDescriptionTables
      = new EnumMap<TextReportSectionName, TextReportField>(TextReportSectionName.class);

  /**
   * {@inheritDoc}
   */
  public TextReportLegend(@NonNull TextReportContext reportContext,
                          @NonNull Field field,
                          @NonNull Object owningObject) {
    super(reportContext, field, owningObject);
    // Both tables wrap the same field and owner, so each reads the same value; the EnumMap key
    // links a table to its section header.
    reportDescriptionTables.put(TextReportSectionName.RESULT_LEGEND,
        new TextReportResultDescriptionTable(reportContext, field, owningObject));
    reportDescriptionTables.put(TextReportSectionName.REPORT_NOTES,
        new TextReportNotesTable(reportContext, field, owningObject));
  }

  @Override
  /**
   * {@inheritDoc}
   */
  public void printText(TextReportSection section) {
    Collection<TextReportSectionName> orderedSectionNames
        = TextReportSectionName.getOrderForPart(TextReportSectionName.Part.REPORT_LEGEND);
    // Output order follows getOrderForPart, not the map's order; a section name with no table here
    // is skipped without printing its header.
    for (TextReportSectionName sectionName : orderedSectionNames) {
      TextReportField reportSection = reportDescriptionTables.get(sectionName);
      if (reportSection != null) {
        reportContext.getPrintWriter().print(sectionName.getSectionHeader(reportContext));
        reportSection.printText(section);
      }
    }
  }
}
