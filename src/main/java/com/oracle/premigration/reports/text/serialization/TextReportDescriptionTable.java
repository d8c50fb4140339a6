/*
 * Base for tables whose rows each come from one description object. getMapValues scans every
 * object's fields into sections and picks the section named by textReportSectionName. Its labeled
 * values become a row keyed by label, and the hint for each label is recorded. Subclasses must set
 * descriptions and textReportSectionName before delegating, and getMapHints returns what the
 * latest getMapValues call built.
 */
package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.reports.text.TextReport;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
public abstract class TextReportDescriptionTable extends TextReportTable {

    // value hints per column label
    private Map<String, TextValueHint> valueHints;
    /**
     * Must be set before getMapValues runs; each element produces exactly one row.
     */
    protected List<?> descriptions;
    protected TextReportSectionName textReportSectionName;

    public TextReportDescriptionTable(TextReportContext reportContext, Field field, Object owningObject) {
        super(reportContext, field, owningObject);
    }

    @Override
    public List<Map<String, String>> getMapValues() {

        List<Map<String, String>> mapValues = new ArrayList<>();
        // Rebuilt on every call. When a label appears in several rows, the hint from the last row
        // wins.
        valueHints = new HashMap<>();

        // loop on descriptions and build sections
        for (Object resultDescription : descriptions) {

            // A new map for each description keeps one object's sections out of another's row.
            Map<TextReportSectionName, TextReportSection> checkResultSections = new EnumMap<>(TextReportSectionName.class);
            TextReport.scanFieldsToCreateSections(reportContext, checkResultSections, resultDescription);

            // Cells are keyed by label in natural String order, so labels "Value" and "Name" come
            // out as Name, then Value.
            Map<String, String> mapRow = new TreeMap<>();

            // Every description must yield a section with this name; the loop below reads it
            // without a null check.
            TextReportSection descriptionSection = checkResultSections.get(textReportSectionName);

            for (String key : descriptionSection.getFieldListKeySet()) {
                // Assumes every field in the section is a TextReportLabeledValue. A null value
                // shows as an empty cell.
                TextReportLabeledValue reportField = (TextReportLabeledValue) descriptionSection.getField(key);
                mapRow.put(reportField.getLabelText(), Objects.toString(reportField.getValue(), ""));
                valueHints.put(reportField.getLabelText(), reportField.getValueHint());
            }
            mapValues.add(mapRow);
        }
        return mapValues;
    }

    @Override
    public Map<String, TextValueHint> getMapHints() {
        // Null until getMapValues has run once.
        return valueHints;
    }
}
