/*
 * Copies another CommonException in full, so its error name comes from ex and not from this class.
 */
package com.oracle.premigration.exceptions;

public class EXECC104 extends CommonException {

	public EXECC104(CommonException ex) {
		super(ex);
	}
}
