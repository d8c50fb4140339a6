/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class SRCI102 extends CommonException {
	public SRCI102(Throwable e) {
		super(e, null, null);
	}
}
