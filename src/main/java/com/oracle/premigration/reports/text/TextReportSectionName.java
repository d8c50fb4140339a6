/*
 * Defines every section of the text report with the part it belongs to, its position inside that
 * part, and how its header is drawn. getOrderForPart gathers the sections of one part sorted by
 * that position, so callers print them in a fixed sequence. getSectionHeader builds a header
 * string from localized text looked up by the constant's name and, for full-width styles, lines
 * taken from the report context. Positions need to be unique only within one part.
 */
package com.oracle.premigration.reports.text;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.helpers.Utilities;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public enum TextReportSectionName {

    /**
     * MAIN sections are numbered 0 to 16 here, while each child part restarts its own numbering at
     * 1; the number only matters relative to other sections of the same part.
     */
    REPORT_DETAILS(Part.MAIN, 0, HeaderDecoration.UNDERLINED),
    PDB_SUMMARY(Part.PDB_LIST, 1, HeaderDecoration.UNDERLINED),
    SRC_DATABASE_DETAILS(Part.MAIN, 2, HeaderDecoration.UNDERLINED),
    ANALYSIS_NOTES(Part.MAIN, 3, HeaderDecoration.UNDERLINED),
    VERSION_INFORMATION(Part.MAIN, 4, HeaderDecoration.UNDERLINED),
    PATCH_INFORMATION(Part.MAIN, 5, HeaderDecoration.UNDERLINED),
    CHECK_SUMMARY(Part.MAIN, 6, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    CHECK_LIST(Part.MAIN, 7, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    /**
     * A SUPPRESSED header makes getSectionHeader return an empty string, so a check's title and
     * details print with no heading of their own.
     */
    CHECK_TITLE(Part.CHECK_LIST, 1, HeaderDecoration.SUPPRESSED ),
    CHECK_DETAILS(Part.CHECK_LIST, 2, HeaderDecoration.SUPPRESSED),

    /**
     * REPORT_LEGEND is both a MAIN section and the name of a Part; the two constants that follow
     * belong to that Part and form its subsections. REDO_INFO, SOURCE_DB_SUMMARY, SCHEMA_INFO and
     * TABLESPACE_INFO follow the same pattern.
     */
    REPORT_LEGEND(Part.MAIN, 8, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    RESULT_LEGEND(Part.REPORT_LEGEND, 1, HeaderDecoration.UNDERLINED),
    REPORT_NOTES(Part.REPORT_LEGEND, 2, HeaderDecoration.UNDERLINED),

    REDO_INFO(Part.MAIN, 9, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    REDO_LOG_MODE(Part.REDO_INFO, 1, HeaderDecoration.SUPPRESSED),
    REDO_SIZE(Part.REDO_INFO, 2, HeaderDecoration.UNDERLINED),
    REDO_HISTORY(Part.REDO_INFO, 3, HeaderDecoration.UNDERLINED),
    REDO_LOGS(Part.REDO_INFO, 4, HeaderDecoration.UNDERLINED),
    REDO_STD_LOGS(Part.REDO_INFO, 5, HeaderDecoration.UNDERLINED),

    SOURCE_DB_SUMMARY(Part.MAIN, 10, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    HIGH_WATER(Part.SOURCE_DB_SUMMARY, 1, HeaderDecoration.UNDERLINED),
    HCC_INFO(Part.SOURCE_DB_SUMMARY, 2, HeaderDecoration.UNDERLINED),
    LOGON_TRIGGER_INFO(Part.SOURCE_DB_SUMMARY, 3, HeaderDecoration.UNDERLINED),

    SCHEMA_INFO(Part.MAIN, 11, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    APPLICATION_SCHEMA(Part.SCHEMA_INFO, 1, HeaderDecoration.UNDERLINED),
    OBJECT_DISTRIBUTION_SCHEMA(Part.SCHEMA_INFO, 2, HeaderDecoration.UNDERLINED),
    COLUMN_DISTRIBUTION_SCHEMA(Part.SCHEMA_INFO, 3, HeaderDecoration.UNDERLINED),
    INVALID_OBJECTS_SCHEMA(Part.SCHEMA_INFO, 4, HeaderDecoration.UNDERLINED),
    LARGEST_TABLES_SCHEMA(Part.SCHEMA_INFO, 5, HeaderDecoration.UNDERLINED),
    LARGEST_OBJECTS_SCHEMA(Part.SCHEMA_INFO, 6, HeaderDecoration.UNDERLINED),
    OWNER_TABLE_SEG_SCHEMA(Part.SCHEMA_INFO, 7, HeaderDecoration.UNDERLINED),
    OWNER_INDEX_SEG_SCHEMA(Part.SCHEMA_INFO, 8, HeaderDecoration.UNDERLINED),
    OWNER_LOB_SEG_SCHEMA(Part.SCHEMA_INFO, 9, HeaderDecoration.UNDERLINED),
    RESERVED_TBS_SEG_SCHEMA(Part.SCHEMA_INFO, 10, HeaderDecoration.UNDERLINED),
    SECURE_FILES_SCHEMA(Part.SCHEMA_INFO, 11, HeaderDecoration.UNDERLINED),

    TABLESPACE_INFO(Part.MAIN, 12, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    TABLESPACE_DETAILS(Part.TABLESPACE_INFO, 1, HeaderDecoration.UNDERLINED),
    DATAFILE_DETAILS(Part.TABLESPACE_INFO, 2, HeaderDecoration.UNDERLINED),

    SOURCE_OPTIONS_INFO(Part.MAIN, 13, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    SOURCE_PARAMETER_INFO(Part.MAIN, 14, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    NLS_PARAMETER_INFO(Part.MAIN, 15, HeaderDecoration.SOLID_LINE_FULL_WIDTH),
    INSTANCE_INFO(Part.MAIN, 16, HeaderDecoration.SOLID_LINE_FULL_WIDTH);


    /**
     * Groups sections for getOrderForPart; a Part named like a MAIN section collects that
     * section's subsections.
     */
    public enum Part {
        MAIN,
        CHECK_LIST,
        PDB_LIST,
        REPORT_LEGEND,
        REDO_INFO,
        SCHEMA_INFO,
        SOURCE_DB_SUMMARY,
        TABLESPACE_INFO
    }

    private final Part part;
    private final int order;
    private final HeaderDecoration headerDecoration;
    /**
     * Each constant keeps the instance returned by Language.getInstance() when the enum is
     * initialized, and uses it for every header lookup.
     */
    private final Language lang = Language.getInstance();

    private TextReportSectionName(Part part, int order, HeaderDecoration decoration) {
        this.order = order;
        this.part = part;
        this.headerDecoration = decoration;
    }

    /**
     * The report context is only read for the two full-width styles. For example, UNDERLINED with
     * a 9-character header text gives a newline, the text, a newline, nine '~' characters and a
     * newline. The full-width styles put the text between two context lines, and SUPPRESSED gives
     * "".
     */
    public String getSectionHeader(TextReportContext reportContext) {

        StringBuilder builder = new StringBuilder();
        String headerText;
        String NL = System.lineSeparator();
        String line;

        switch (headerDecoration) {
            case SUPPRESSED:
                break;
            case UNDERLINED:
                headerText = getSectionHeaderText();
                builder.append(NL).append(headerText).append(NL).append(Utilities.repeatCharacter(headerText.length(), '~')).append(NL);
                break;
            case SOLID_LINE_FULL_WIDTH:
            case DASHED_LINE_FULL_WIDTH:
                headerText = getSectionHeaderText();
                line = (headerDecoration == HeaderDecoration.SOLID_LINE_FULL_WIDTH) ? reportContext.getSolidLine() : reportContext.getDashedLine();
                builder.append(NL).append(line).append(NL).append(headerText).append(NL).append(line).append(NL);
                break;
            default:
                builder.append(getSectionHeaderText()).append(NL);
                break;
        }
        return builder.toString();
    }

    /**
     * The lookup key is the constant name plus a suffix; REDO_SIZE, for example, looks up
     * "REDO_SIZE_HEADER".
     */
    private String getSectionHeaderText() {
        return lang.txt(this.name() + "_HEADER");
    }

    /**
     * The TreeMap sorts by order number, so Part.REDO_INFO yields REDO_LOG_MODE, REDO_SIZE,
     * REDO_HISTORY, REDO_LOGS, REDO_STD_LOGS. If two sections of one part share a number, the
     * later constant replaces the earlier one. A part with no sections gives an empty collection.
     */
    public static Collection<TextReportSectionName> getOrderForPart(Part part) {
        Map<Integer, TextReportSectionName> orderedSectionNames = new TreeMap<>();

        for (TextReportSectionName name : TextReportSectionName.values()) {
            if (name.part == part) {
                orderedSectionNames.put(name.order, name);
            }
        }
        return orderedSectionNames.values();
    }

    /**
     * Selects the branch taken in getSectionHeader; each constant fixes its own decoration when it
     * is declared.
     */
    private enum HeaderDecoration {
        SUPPRESSED,
        UNDERLINED,
        SOLID_LINE_FULL_WIDTH,
        DASHED_LINE_FULL_WIDTH
    }
}
