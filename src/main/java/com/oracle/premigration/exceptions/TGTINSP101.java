/*
 * Raised without a cause, replacements or custom text, so only the error name derived from the
 * class is set.
 */
package com.oracle.premigration.exceptions;

public class TGTINSP101 extends CommonException {
	public TGTINSP101() {
		super(null, null, null);
	}
}
