/*
 * Wraps a cause and passes dir as the single message replacement.
 */
package com.oracle.premigration.exceptions;

public class OFNC100 extends CommonException {
	public OFNC100(Throwable e, String dir) {
		super(e, new String[] {dir}, null);
	}
}
