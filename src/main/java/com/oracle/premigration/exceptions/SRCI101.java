/*
 * Raised without a cause; a fixed default properties resource path is the single replacement.
 */
package com.oracle.premigration.exceptions;

public class SRCI101 extends CommonException {

	public SRCI101() {
		super(null, new String[] {"common/defaultProperties/default.properties"}, null);
	}
}
