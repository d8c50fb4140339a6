/*
 * Raised without a cause, replacements or custom text, so only the error name derived from the
 * class is set.
 */
package com.oracle.premigration.exceptions;

public class OFNC102 extends CommonException {
	public OFNC102() {
		super(null, null, null);
	}
}
