/*
 * Raised without a cause, replacements or custom text, so only the error name derived from the
 * class is set.
 */
package com.oracle.premigration.exceptions;

public class HTMLR100 extends CommonException {

	public HTMLR100() {
		super(null, null, null);
	}
}
