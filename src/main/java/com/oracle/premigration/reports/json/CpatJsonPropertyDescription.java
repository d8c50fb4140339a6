package com.oracle.premigration.reports.json;

/**
 * This value is used to describe the value in the json schema within the generated JSON file. This value should not be a '.' sentence
 * like String, more like a word or as many words to describe it.
 */
public @interface CpatJsonPropertyDescription {
    /**
     * With no Retention annotation this is class-retained, so runtime reflection cannot read it.
     */
    String value();
}
