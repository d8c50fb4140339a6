/*
 * Wraps a cause with no replacements or custom text; its error name comes from getErrorBase.
 */
package com.oracle.premigration.exceptions;

public class CDBSI102 extends CommonException {
	public CDBSI102(Throwable e) {
		super(e, null, null);
	}
}
