/*
 * Holds one column of a text table: its header, one display element per row, and layout values.
 * addDisplayElement tracks the widest value so the caller can choose a width, and getHeader and
 * getHeaderDecoration lay out to that width. Every column except the last gets one trailing
 * separator space.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
class TextReportColumn {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(TextReportColumn.class.getName());
    private final String headerText;
    private final List<TextReportDisplayElement> values = new ArrayList<>();
    private int widestValue;
    private int width;
    private boolean last;

    public TextReportColumn(String headerText) {
        this.headerText = headerText;
        // The column starts as wide as its header text: with header "NAME" and values "AB" and
        // "ABCDEF", widestValue ends at 6.
        widestValue = headerText.length();
        last = false;
    }
    /**
     * rowIndex must be below the number of elements added, otherwise List.get throws.
     */
    boolean hasDataRemaining(int rowIndex) {
        return values.get(rowIndex).hasDataRemaining();
    }

    void addDisplayElement(TextReportDisplayElement displayElement) {
        if (displayElement.getValue().length() > widestValue) {
            widestValue = displayElement.getValue().length();
        }
        values.add(displayElement);
    }

    String getHeader() {
        if (last) {
            return headerText;
        }
        // The target of width+1 matches the decoration's width dashes plus its trailing space, so
        // the header and the dashes line up.
        return Utilities.padRight(headerText, width+1);
    }

    String getHeaderDecoration() {
        // the last column gets no trailing space after its decoration
        String decoration = Utilities.repeatCharacter(width, '-');
        if (last) {
            return decoration;
        }
        return decoration + " ";
    }
}
