/*
 * Raised without a cause and with dir as the single replacement; the second constructor also sets
 * custom text.
 */
package com.oracle.premigration.exceptions;

public class OFNC103 extends CommonException {
	public OFNC103(String dir) {
		super(null, new String[] {dir}, null);
	}

	public OFNC103(String dir, String customText) {
		super(null, new String[] {dir}, customText);
	}
}
