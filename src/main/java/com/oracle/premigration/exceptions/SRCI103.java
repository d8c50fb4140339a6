/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class SRCI103 extends CommonException {
	public SRCI103(Throwable e) {
		super(e, null, null);
	}
}
