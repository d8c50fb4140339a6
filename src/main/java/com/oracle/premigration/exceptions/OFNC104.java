/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class OFNC104 extends CommonException {
	public OFNC104(Throwable e) {
		super(e, null, null);
	}
}
