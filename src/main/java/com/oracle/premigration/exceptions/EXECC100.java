/*
 * Wraps a cause and records the given SQL error code, which getSqlErrorCode returns.
 */
package com.oracle.premigration.exceptions;

public class EXECC100 extends CommonException {
	public EXECC100(Throwable e, int sqlErrorCode) {
		super(e, null, null, sqlErrorCode);
	}
}
