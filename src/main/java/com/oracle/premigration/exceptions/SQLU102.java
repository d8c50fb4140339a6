/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class SQLU102 extends CommonException {
	public SQLU102(Throwable e) {
		super(e, null, null);
	}
}
