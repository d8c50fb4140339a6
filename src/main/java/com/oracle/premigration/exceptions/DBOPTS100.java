/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class DBOPTS100 extends CommonException {
	public DBOPTS100(Throwable e) {
		super(e, null, null);
	}
}
