/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class SQLU101 extends CommonException {
	public SQLU101(Throwable e) {
		super(e, null, null);
	}
}
