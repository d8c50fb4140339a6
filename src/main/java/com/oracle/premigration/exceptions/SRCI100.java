/*
 * Wraps a cause and stores customCause as the custom text.
 */
package com.oracle.premigration.exceptions;

public class SRCI100 extends CommonException {
	public SRCI100(Throwable e, String customCause) {
		super(e, null, customCause);
	}
}
