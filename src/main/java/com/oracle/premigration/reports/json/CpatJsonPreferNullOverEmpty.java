package com.oracle.premigration.reports.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation identifies a preference exists to include 'null' as the json value of the name within the generated JSON file.
 * This is different from CpatJsonIgnoreIfNull in that we want to preserve the key-value pair, except that our preferred value is
 * null instead of the normal preference to convert null to an empty string.
 */

@Retention(RetentionPolicy.RUNTIME) 
public @interface CpatJsonPreferNullOverEmpty {
    // Marker only
}
