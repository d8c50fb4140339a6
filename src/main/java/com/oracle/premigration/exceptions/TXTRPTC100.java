/*
 * Raised without a cause, replacements or custom text, so only the error name derived from the
 * class is set.
 */
package com.oracle.premigration.exceptions;

public class TXTRPTC100 extends CommonException {

	public TXTRPTC100() {
		super(null, null, null);
	}
}
