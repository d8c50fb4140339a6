/*
 * Stores message as the custom text, and the error name still comes from the class.
 */
package com.oracle.premigration.exceptions;

public class TestingException extends CommonException {

	public TestingException(String message) {
		super(null, null, message);
	}
}
