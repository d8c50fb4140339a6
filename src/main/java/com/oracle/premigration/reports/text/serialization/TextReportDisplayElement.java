package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.text.TextValueHint;

import java.text.BreakIterator;

import lombok.Data;

/**
 * Utility to partition the text data for a field based on the display section and also to determine
 * style hints to further break up the text (eg. SQL, natural language, etc.)
 */
@Data
public class TextReportDisplayElement {
  private static final PremigrationLogger log =
      PremigrationLogger.getLogger(TextReportDisplayElement.class.getName());

  /**
   * Holds the text not yet returned. Each getSomeText call removes its chunk from the front, so an
   * element can be read through only once.
   */
  private String value;
  private TextValueHint valueTypeHint;

  /**
   * @param value         the field value to be displayed
   * @param valueTypeHint hint about the type of value: SQL, duration, etc. which can be used for
   *                      formatting the field
   */
  public TextReportDisplayElement(String value, TextValueHint valueTypeHint) {
    // Newlines in SQL become spaces so the statement wraps as one stream. The value must not be
    // null for this hint.
    this.value = valueTypeHint == TextValueHint.SQL_TEXT ? value.replace("\n", " ") : value;
    this.valueTypeHint = valueTypeHint;
  }

  /**
   * Callers loop on this until every chunk has been printed.
   */
  public boolean hasDataRemaining() {
    return value.length() > 0;
  }

  public String getSomeText(int amountOfText) {
    return getSomeText(amountOfText, false);
  }

  /**
   * @param amountOfText the size of the current section remaining for displaying the field value
   * @return a chunk of text from the field value
   */
  public String getSomeText(int amountOfText, boolean applyPadding) {
    String text;

    // When nothing is left, padding still yields a full-width blank so column layouts stay
    // aligned.
    if (!hasDataRemaining()) {
      if (applyPadding) {
        return Utilities.padRight("", amountOfText);
      }
      return "";
    }

    // get a substring of the field value depending on the value type

    if (valueTypeHint == TextValueHint.NATURAL_LANGUAGE && value.contains("\n") &&
        value.indexOf("\n") <= amountOfText) {
      // A newline within the width ends the chunk, and the newline is dropped and skipped. For
      // example, "ab\ncd" gives "ab" and leaves "cd".
      text = value.substring(0, value.indexOf("\n") + 1).replace("\n", "");
      value = value.substring(text.length() + 1);
    } else if (valueTypeHint == TextValueHint.NATURAL_LANGUAGE && value.length() > amountOfText) {
      BreakIterator wbi = BreakIterator.getWordInstance();
      wbi.setText(value);

      if (wbi.isBoundary(amountOfText)) {
        text = value.substring(0, amountOfText);
      } else {
        // Cut one character before the preceding boundary: "hello world foo" at width 10 has
        // boundary 6 and yields "hello". A boundary below 2 means no usable word break, so the cut
        // falls exactly at amountOfText.
        int preceding = wbi.preceding(amountOfText);
        if (preceding < 2) {
          preceding = amountOfText + 1;
        }
        text = value.substring(0, preceding - 1);
      }

      // Rescan the chunk backwards so it does not end on an opening paren or split ")," across
      // lines.
      wbi.setText(text);

      int start = wbi.first();
      int previous = wbi.last();
      while (start < previous && previous > 0) {
        char testChar = text.charAt(previous - 1);
        if (testChar == '(') {
          // just before a paren, back up so we dont display just a paren on next line
          previous--;
          break;
        } else if (testChar == ')') {
          // just after a closing paren
          if (previous == text.length() &&
              previous < value.length() &&
              value.charAt(previous) == ',') {
            // last char of the chunk and a comma follows: back up one character
            previous--;
          } else if (previous < text.length() && text.charAt(previous) == ',') {
            // if we are on a comma, include it
            previous++;
            break;
          }
        }
        // Stops at the first boundary that starts with whitespace. DONE (-1) ends the loop through
        // its condition.
        previous = wbi.preceding(previous);
        if (previous != BreakIterator.DONE) {
          if (Character.isWhitespace(text.charAt(previous))) {
            break;
          }
        }
      }

      // Only a positive break point shortens the chunk; otherwise the earlier cut stands.
      if (previous > 0) {
        text = value.substring(0, previous);
      }
      // trim surrounding whitespace after breaking due to a paren or comma
      value = value.substring(text.length()).trim();
    } else {
      // amountOfText must not be negative, or substring throws.
      text = value.substring(0, Math.min(value.length(), amountOfText));
      if (value.length() >= amountOfText) {
        BreakIterator bi = BreakIterator.getWordInstance();
        bi.setText(value);
        // Same cut as above, one character before the boundary, kept as a hard cut when no
        // boundary lies past index 1.
        if (!bi.isBoundary(amountOfText)) {
          int preceding = bi.preceding(amountOfText);
          if (preceding > 1) {
            text = value.substring(0, preceding - 1);
          }
        }
      }
      value = value.substring(text.length());
    }

    if (applyPadding && amountOfText > text.length()) {
      text = Utilities.padRight(text, amountOfText);
    }
    return text;
  }
}
