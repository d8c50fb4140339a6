/*
 * Renders the reflected field's list of string-keyed rows as a column-aligned text table. The
 * constructor ingests the rows into TextReportColumn objects, one per key of the first row, or
 * builds a one-cell "no data" placeholder when the list is null or empty. printText then fits the
 * column widths to the report width, prints label, headers, decoration and the rows, and records
 * in the shared report context which labels have printed real data, so a later placeholder table
 * with the same label is suppressed.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextValueHint;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * Table representation
 */
@ToString
@Data
@EqualsAndHashCode(callSuper = true)
@FieldDefaults(level = AccessLevel.PRIVATE)
public class TextReportTable extends TextReportField {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(TextReportTable.class.getName());

    private final Language lang = Language.getInstance();

    private List<TextReportColumn> columnList = new ArrayList<>();

    /**
     * Index into each column's values of the row currently being processed.
     */
    private int currentRow = 0;

    /**
     * Number of rows available in the columnList.
     */
    private int numberOfRows = 0;

    public TextReportTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
        List<Map<String, String>> tableValues = getMapValues();
        Map<String, TextValueHint> valueHints = getMapHints();

        ingestValue(tableValues, valueHints);
    }

    /**
     * Print table
     * @param section section being printed
     */
    @Override
    public void printText(final TextReportSection section) {
        PrintWriter w = reportContext.getPrintWriter();
        // Matches the placeholder that ingestValue builds for empty input: one column, one row,
        // whose trimmed text equals the translated NO_DATA_TABLE string.
        boolean isNoDataTable = columnList.size() == 1
                                && numberOfRows == 1
                                && columnList.get(0).getValues().get(0).getValue().trim().equals(lang.txt("NO_DATA_TABLE")) ;
        String labelKey = getLabelKey();
        boolean hasLabel = ! labelKey.equals("<none>");

        // Do not print a sparse (No Data) table if we have already filled up
        // at least one table for this label key.
        if (isNoDataTable) {
            // Suppression depends on print order: a placeholder is skipped only if an earlier
            // table with this label key already reached markLabelHasRealData; a placeholder
            // printed first still appears.
            if (reportContext.hasPrintedRealDataForLabel(labelKey)) {
                return;
            }
            if (hasLabel)
                w.println(section.getIndent() + lang.txt(labelKey));
            w.println(section.getIndent() + lang.txt("NO_DATA_TABLE"));
            return;
        }

        int rowCount = 0;
        // With no rows nothing is printed, not even the label.
        if (numberOfRows == 0) {
            return;
        }

        if (hasLabel)
            w.println(section.getIndent() + lang.txt(labelKey));

        // Widths are computed on each print because they depend on this section's indent as well
        // as the report width.
        computeColumnWidths(section);

        // Print the headers
        w.print(section.getIndent());
        for (TextReportColumn reportColumn : getColumnList()) {
            w.print(reportColumn.getHeader());
        }
        w.println();
        w.print(section.getIndent());
        for (TextReportColumn reportColumn : getColumnList()) {
            w.print(reportColumn.getHeaderDecoration());
        }
        w.println();

        // Rows past the section's limit are dropped; with 25 rows and a limit of 10, rows 0 to 9
        // print and the note at the end reports 15 more.
        int numRowsToPrint = Math.min(numberOfRows, section.getMaxRelevantDataRows());
        currentRow = 0;
        while (rowCount < numRowsToPrint) {
            // One logical row can span several printed lines: each pass prints the next piece of
            // every column's cell that fits its width, and the loop ends only when no column has
            // text left for this row, so getSomeText must move through the cell's text.
            while (rowHasDataRemaining(currentRow)) {
                w.print(section.getIndent());
                for (TextReportColumn column : getColumnList()) {
                    TextReportDisplayElement displayElement = column.getValues().get(getCurrentRow());
                    // The last column is neither padded nor followed by a separator; the single
                    // space between other columns matches the spaces reserved in
                    // computeColumnWidths.
                    boolean applyPadding = !(column.isLast());
                    w.print(displayElement.getSomeText(column.getWidth(), applyPadding));
                    if (!column.isLast()) {
                        w.print(" ");
                    }
                }
                w.println();
            }
            rowCount++;
            currentRow++;
        }

        // Record that real data has been printed for this label.
        reportContext.markLabelHasRealData(labelKey);

        // If we couldn't print all the rows we had, let the user know
        // how many were left out.
        if (rowCount < numberOfRows) {
            // For example, 25 rows with 10 printed passes 15 to the CHECK_TABLE_ROWS_NOT_PRINTED
            // message.
            Integer remainingRows = numberOfRows - rowCount;
            w.println(section.getIndent() + lang.txt("CHECK_TABLE_ROWS_NOT_PRINTED", remainingRows));
        }
    }

    /**
     * Is there data remaining to print from a row?
     * @param row row number
     * @return true/false
     */
    boolean rowHasDataRemaining(int row) {
        // True as soon as any column still has text for the row.
        for (TextReportColumn column : columnList) {
            if (column.hasDataRemaining(row)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get table values.
     * @return table values
     */
    public List<Map<String, String>> getMapValues() {
        // A null field value counts as no rows, so ingestValue builds the placeholder.
        if (value == null)
            return Collections.emptyList();

        // The field must hold a list of maps from header to cell text.
        return (List<Map<String, String>>) value;
    }

    /**
     * Get table hints.
     * @return map of table hints
     */
    public Map<String, TextValueHint> getMapHints() {
        // No hints are provided.
        return Collections.emptyMap();
    }

    /**
     * Assimilate the table values.
     * @param tableValues table values
     * @param valueHints table hints
     */
    public void ingestValue(List<Map<String, String>> tableValues, Map<String, TextValueHint> valueHints) {
        // Empty input becomes one unnamed, last column holding one natural-language NO_DATA_TABLE
        // cell, with numberOfRows set to 1, which is the shape printText detects as a placeholder.
        if (tableValues == null || tableValues.isEmpty()) {
            TextReportColumn singleColumn = new TextReportColumn("");
            singleColumn.setLast(true);
            columnList.add(singleColumn);

            TextReportDisplayElement emptyElement =
              new TextReportDisplayElement(lang.txt("NO_DATA_TABLE"),
                                           TextValueHint.NATURAL_LANGUAGE);
            singleColumn.addDisplayElement(emptyElement);
            numberOfRows = 1;
            return;
        }
        // Headers come from the first row's key order, but each row is read in its own entry
        // order, so every row needs the same keys in the same iteration order; a different key
        // count makes addRow throw.
        Map<String, String> firstRow = tableValues.get(0);

        TextReportColumn trc = null;
        for (String header : firstRow.keySet()) {
            trc = new TextReportColumn(header);
            addColumn(trc);
        }
        if (trc != null) {
            // Only the final column is marked last, which printText uses to skip its padding and
            // separator.
            trc.setLast(true);
        }

        for (Map<String, String> row : tableValues) {
            List<TextReportDisplayElement> rowData = new ArrayList<>();

            for (Map.Entry<String, String> entry : row.entrySet()) {
                TextValueHint valueHint = null;
                String header = entry.getKey();
                // getMapHints returns an empty map here, so every hint stays null.
                if (valueHints != null && !valueHints.isEmpty()) {
                    valueHint = valueHints.get(header);
                }
                TextReportDisplayElement displayElement = new TextReportDisplayElement(row.get(header), valueHint);
                rowData.add(displayElement);
            }
            addRow(rowData);
        }
    }

    /**
     * Add a column
     * @param textReportColumn column object
     */
    private void addColumn(TextReportColumn textReportColumn) {
        columnList.add(textReportColumn);
    }

    /**
     * Add a row
     * @param row row data in a list
     */
    void addRow(List<TextReportDisplayElement> row) {
        if (row.size() != columnList.size()) {
            throw new IllegalArgumentException("row/column size mismatch attempting to add row to table");
        }

        for (int i = 0; i < row.size(); i++) {
            columnList.get(i).addDisplayElement(row.get(i));
        }
        // Every row adds one element to each column, so the first column's length equals the row
        // count of all columns.
        numberOfRows = columnList.get(0).getValues().size();
    }

    /**
     * Compute column widths.
     * @param section document section
     */
    private void computeColumnWidths(TextReportSection section) {
        // Reserved space is one separator space between each pair of columns plus the section
        // indent.
        int spacesBetweenColumns = columnList.size() - 1;
        int reservedSpace = spacesBetweenColumns + section.getIndent().length();
        int totalWidth = reservedSpace;

        for (TextReportColumn reportColumn : columnList) {
            totalWidth += reportColumn.getWidestValue();
            reportColumn.setWidth(reportColumn.getWidestValue()); // the optimal width for every column
        }
        // If every column fits at its widest value, natural widths are kept.
        if (totalWidth <= reportContext.getReportWidth())
            return;

        int availableSpace = reportContext.getReportWidth() - reservedSpace;
        int numColumns = getColumnList().size();
        // Example: report width 80, indent 2, three columns with widest values 10, 40 and 50 give
        // reserved 4, total 104, available 76 and average 25; widths become 10, 25 and 25, leaving
        // 16.
        int averageNeeded = availableSpace / numColumns;

        // Set up neediest
        TextReportColumn neediestColumn = getColumnList().get(0);

        for (TextReportColumn reportColumn : columnList) {
            // The neediest column is the one with the widest value, with ties kept by the earlier
            // column.
            if (reportColumn.getWidestValue() > neediestColumn.getWidestValue()) {
                neediestColumn = reportColumn;
            }
            if (reportColumn.getWidth() > averageNeeded) {
                reportColumn.setWidth(averageNeeded);
            }
            availableSpace -= reportColumn.getWidth();
        }
        // Give remaining available space to neediest column
        if (availableSpace > 0) {
            // Continuing the example, the 50-wide column gets the 16 leftover spaces, so widths
            // 10, 25 and 41 plus the 4 reserved fill all 80.
            neediestColumn.setWidth(neediestColumn.getWidth() + availableSpace);
        }
    }
}
