/*
 * Wraps a cause and passes pdb as the single message replacement.
 */
package com.oracle.premigration.exceptions;

public class EXECC103 extends CommonException {
	public EXECC103(Throwable e, String pdb) {
		super(e, new String[] {pdb}, null);
	}
}
