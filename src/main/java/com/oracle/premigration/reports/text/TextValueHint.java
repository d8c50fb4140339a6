/*
 * Kinds of value a report field can be tagged with.
 */
package com.oracle.premigration.reports.text;

public enum TextValueHint {
    METADATA,
    NATURAL_LANGUAGE,
    SQL_TEXT,
    INLINED,
    TABLE,
    DURATION_SECONDS
}
