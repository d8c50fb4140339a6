/*
 * Raised without a cause, replacements or custom text, so only the error name derived from the
 * class is set.
 */
package com.oracle.premigration.exceptions;

public class SRCI104 extends CommonException {
	public SRCI104() {
		super(null, null, null);
	}
}
