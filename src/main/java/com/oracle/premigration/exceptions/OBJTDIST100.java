/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class OBJTDIST100 extends CommonException {

	public OBJTDIST100(Throwable e) {
		super(e, null, null);
	}
}
