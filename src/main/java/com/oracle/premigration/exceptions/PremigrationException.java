/*
 * A general error whose name is supplied by the caller instead of being derived from the class.
 * Its constructors pair that name with an optional cause, optional custom text or optional string
 * replacements, and the SQL error code is always left null.
 */
package com.oracle.premigration.exceptions;

public class PremigrationException extends CommonException {
	public PremigrationException(String errorNameConstant) {
		super(null, null, null, null,errorNameConstant);
	}
	public PremigrationException(String errorNameConstant, String customCause) {
		super(null, null, customCause, null, errorNameConstant);
	}
    public PremigrationException(String errorNameConstant, Throwable e, String customCause) {
        super(e, null, customCause, null, errorNameConstant);
    }
	public PremigrationException(String errorNameConstant, Throwable e, String... replacements) {
		super(e, replacements, null, null, errorNameConstant);
	}
}
