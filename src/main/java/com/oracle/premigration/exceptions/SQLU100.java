/*
 * Wraps a cause, keeps error as the custom text and records the SQL error code.
 */
package com.oracle.premigration.exceptions;

public class SQLU100 extends CommonException {
    public SQLU100(Throwable e, String error, Integer sqlErrorCode) {
        super(e, null, error, sqlErrorCode);
    }
}
