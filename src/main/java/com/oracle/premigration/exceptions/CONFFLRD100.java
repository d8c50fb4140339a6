/*
 * Raised without a cause; confFile becomes the single message replacement for the error text.
 */
package com.oracle.premigration.exceptions;

public class CONFFLRD100 extends CommonException {
	public CONFFLRD100(String confFile) {
		super(null, new String[] {confFile}, null);
	}
}
