package com.oracle.premigration.exceptions;

import java.util.Objects;

/**
 * An unchecked error whose constructor rejects a null message with a NullPointerException.
 */
public class ConfigurationError extends RuntimeException {
	
	public ConfigurationError(String message) {
		super(Objects.requireNonNull(message));
	}
}
