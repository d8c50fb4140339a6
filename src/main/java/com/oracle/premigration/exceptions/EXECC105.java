/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class EXECC105 extends CommonException {
	public EXECC105(Throwable e) {
		super(e, null, null);
	}
}
