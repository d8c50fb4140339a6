package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextValueHint;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Renders a {@code Map} to the text report, with the label on one line followed
 * by one map key/value pair per line where the map's key is used as the
 * label text and padding inserted to line up the values.  If the value of the map entry is
 * too long to fit on one line, the padding is displayed as a prefix on subsequent
 * lines.
 * <p>
 * For example, if the map has a label "Map With Long Key Names" with 2 entries, the
 * rendering might be:
 * <p>
 * Map With Long Key Names
 * Long Key Name1:    value
 * LongKeyName2:      this value is more than
 * will fit on one line
 */
@Data
@EqualsAndHashCode(callSuper = true)
public final class TextReportLabeledMap extends TextReportField {

  /**
   * Field initializers run after the superclass constructor, so value, field and the annotation
   * lookups are already available here.
   */
  private final Language lang = Language.getInstance();
  private final String labelText = lang.txt(getLabelKey());
  private final int labelWidth = labelText != null ? labelText.length() : 0;
  private final TextValueHint mapHint = getValueHint();

  /**
   * The cast is unchecked. A non-String map value throws ClassCastException when its entry is
   * read, and a null map fails at entrySet.
   */
  @SuppressWarnings("unchecked")
  private final Map<?, String> map = (Map<?, String>) value;

  public TextReportLabeledMap(TextReportContext reportContext,
                              Field field,
                              Object owningObject) {
    super(reportContext, field, owningObject);
  }

  @Override
  public void printText(TextReportSection section) {
    PrintWriter w = reportContext.getPrintWriter();
    // The extra column keeps at least one space between the widest label and its value.
    int labelPadding = section.getWidestLabelWidth() + 1;
    String indent = section.getIndent();
    w.println(section.getIndent() + Utilities.padRight(labelText, labelPadding));
    indent += "  "; // nesting the map values under the label
    // Shrink the key column by the added indent so entry values line up with the section's other
    // values.
    labelPadding -= "  ".length();
    // for each entry in a map, display the Key as the "label" and the value wrapped from the
    // right edge minus the indent.
    for (Map.Entry<?, String> mapEntry : map.entrySet()) {
      String indentedPaddedLabel = indent
          + Utilities.padRight(mapEntry.getKey().toString() + ":", labelPadding);
      TextReportDisplayElement displayElement = new TextReportDisplayElement(mapEntry.getValue(), mapHint);
      int spaceForValue = reportContext.getReportWidth() - indentedPaddedLabel.length();
      while (displayElement.hasDataRemaining()) {
        w.println(indentedPaddedLabel + displayElement.getSomeText(spaceForValue));
        // Continuation lines replace the key with blanks of the same width.
        indentedPaddedLabel = indent + Utilities.padRight("", labelPadding);
      }
    }
  }
}
