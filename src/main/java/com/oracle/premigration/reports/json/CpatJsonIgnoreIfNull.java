package com.oracle.premigration.reports.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation specifies that if the associated object - call it X - is null, then its key should not be included in the output
 * JSON.
 */
@Retention(RetentionPolicy.RUNTIME) 
public @interface CpatJsonIgnoreIfNull {
    // Marker only
}
