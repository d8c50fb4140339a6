/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class COLTDIST100 extends CommonException {
	public COLTDIST100(Throwable e) {
		super(e, null, null);
	}
}
