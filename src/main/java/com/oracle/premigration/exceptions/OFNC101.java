/*
 * Raised without a cause; max is converted to text and used as the single replacement.
 */
package com.oracle.premigration.exceptions;

public class OFNC101 extends CommonException {
	public OFNC101(int max) {
		super(null, new String[] {String.valueOf(max)}, null);
	}
}
