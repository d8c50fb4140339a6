/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class APPSCHOB100 extends CommonException {
	public APPSCHOB100(Throwable e) {
		super(e, null, null);
	}
}
