/*
 * Wraps an SQLException as the cause, with no replacements or custom text.
 */
package com.oracle.premigration.exceptions;

import java.sql.SQLException;

public class SQLU104 extends CommonException {
	public SQLU104(SQLException e) {
		super(e, null, null);
	}
}
