package com.oracle.premigration.reports.json;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation identifies that a getter should be ignored during processing of JSON.
 */

@Retention(RetentionPolicy.RUNTIME) 
public @interface CpatJsonIgnore {
}
