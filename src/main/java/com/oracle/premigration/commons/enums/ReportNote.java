/*
 * Defines report notes whose text is looked up by key through the shared Language instance, and
 * turns them into a numbered list of ReportNotes. The lookup happens in toString on every call.
 */
package com.oracle.premigration.commons.enums;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.reports.text.ReportNotes;

import java.util.ArrayList;
import java.util.List;

public enum ReportNote {
  RELEVANT_OBJECT("CHECK_RELEVANT_OBJECT_LEGEND"),
  ;

  private final static Language lang;

  static {
    lang = Language.getInstance();
  }

  private final String textKey;

  ReportNote(String textKey) {
    this.textKey = textKey;
  }

  @Override
  public String toString() {
    return lang.txt(this.textKey);
  }

  /**
   * Numbers the notes from 1 in declaration order and passes each number as a string. With the
   * single RELEVANT_OBJECT constant, the list holds one entry numbered "1" with its looked-up
   * text.
   */
  public static List<ReportNotes> toReportNotesList() {
    List<String> noteTexts = new ArrayList<>();
    List<ReportNotes> notesList = new ArrayList<>();
    for (ReportNote reportNote : ReportNote.values()) {
      noteTexts.add(reportNote.toString());
    }
    int numeration = 0;
    for (String note : noteTexts) {
      numeration++;
      String numerationStr = "" + numeration;
      notesList.add(new ReportNotes(numerationStr, note));
    }
    return notesList;
  }
}
