/*
 * Raised without a cause, replacements or custom text, so only the error name derived from the
 * class is set.
 */
package com.oracle.premigration.exceptions;

public class CDBSI100 extends CommonException {
	public CDBSI100() {
		super(null, null, null);
	}
}
