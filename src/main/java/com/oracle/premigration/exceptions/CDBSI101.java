/*
 * Raised without a cause; cdb becomes the single message replacement for the error text.
 */
package com.oracle.premigration.exceptions;

public class CDBSI101 extends CommonException {
	public CDBSI101(String cdb) {
		super(null, new String[] {cdb}, null);
	}
}
