/*
 * Raised without a cause; s becomes the single message replacement.
 */
package com.oracle.premigration.exceptions;

public class OFNC105 extends CommonException {
	public OFNC105(String s) {
		super(null, new String[] {s}, null);
	}
}
