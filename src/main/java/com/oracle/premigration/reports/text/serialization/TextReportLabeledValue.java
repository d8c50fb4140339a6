package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextValueHint;

import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Value;

/**
 * Renders a simple labeled value in a text report, where the label is padded to line up
 * the values.  If the value mapped to the label is too long to fit on one
 * line, the padding is displayed as a prefix on the wrapped lines.
 */
@Value
@EqualsAndHashCode(callSuper = true)
public final class TextReportLabeledValue extends TextReportField {

  /**
   * Built once after the superclass constructor has set value. printText consumes it, so a second
   * call prints nothing.
   */
  private final Language lang = Language.getInstance();
  private final String labelText = lang.txt(getLabelKey());
  private final int labelWidth = labelText != null ? labelText.length() : 0;
  private final TextReportDisplayElement displayElement =
      new TextReportDisplayElement(formatFieldAsString(), getValueHint());

  public TextReportLabeledValue(TextReportContext reportContext,
                                Field field,
                                Object owningObject) {
    super(reportContext, field, owningObject);
  }

  @Override
  /**
   * {@inheritDoc}
   */
  public void printText(TextReportSection section) {
    // When SQL is excluded, the whole line is omitted, label included.
    if (getDisplayElement().getValueTypeHint() == TextValueHint.SQL_TEXT
        && getReportContext().isSqlExcluded()) {
      return;
    }

    PrintWriter w = reportContext.getPrintWriter();

    String indent = section.getIndent();
    int labelPadding = section.getWidestLabelWidth() + 1;
    String indentedPaddedLabel = section.getIndent() + Utilities.padRight(labelText, labelPadding);
    // For example, a 23-character padded label in an 80-wide report leaves 57 columns for each
    // value line.
    int spaceForValue = reportContext.getReportWidth() - indentedPaddedLabel.length();
    // An empty value prints no line at all, not even the label.
    while (displayElement.hasDataRemaining()) {
      w.println(indentedPaddedLabel + displayElement.getSomeText(spaceForValue));
      indentedPaddedLabel = indent + Utilities.padRight("", labelPadding);
    }
  }

  /**
   * Return the string representation for the field's value
   *
   * @return a string representation for the value
   */
  @SuppressWarnings("unchecked")
  private String formatFieldAsString() {
    // Null shows as empty, which suppresses the label too.
    if (value == null) {
      return "";
    }
    Class<?> clazz = value.getClass();
    // These are exact class checks, so a Date subclass falls through to toString.
    if (clazz == String.class) {
      return (String) value;
    } else if (clazz == Date.class) {
      return Utilities.getISODateTimeString(value);
    } else if (clazz == Long.class && getValueHint() == TextValueHint.DURATION_SECONDS) {
      // Seconds become milliseconds, e.g. 90 becomes 90000. Other Longs use toString.
      return Utilities.formatTimeInterval((Long) value * 1000L);
      // allow list of strings to be formatted all on the same line
    } else if (List.class.isAssignableFrom(clazz)) {
      Type genericType = getField().getGenericType();
      if (genericType instanceof ParameterizedType) {
        ParameterizedType pType = (ParameterizedType) genericType;
        Type typeArg = pType.getActualTypeArguments()[0];
        if (typeArg.toString().startsWith(String.class.getCanonicalName())) {
          List<String> vals = (List<String>) value;
          return listToString(vals);
        }
      }
      return listToString((List<String>) value);
    } else {
      return value.toString();
    }
  }

  private String listToString(List<String> list) {
    return Utilities.join(", ", list);
  }

}
