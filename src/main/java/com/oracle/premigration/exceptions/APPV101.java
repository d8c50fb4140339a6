/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class APPV101 extends CommonException {

	public APPV101(Throwable e) {
		super(e, null, null);
	}
}
