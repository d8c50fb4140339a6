/*
 * Base class for this package's checked errors. Each instance holds an error name, optional custom
 * text, an optional SQL error code and message replacements stored as strings. Every constructor
 * leads to the five-argument one, which takes the name from getErrorBase unless a name is passed
 * in. getCustomCause then looks that name up in Language, together with the replacements.
 */
package com.oracle.premigration.exceptions;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.helpers.Utilities;

import java.util.Arrays;

import lombok.Getter;

public abstract class CommonException extends Exception {

	private static final long serialVersionUID = -1262821776197463720L;

	protected final Language lang = Language.getInstance();
	@Getter
	protected final String errorName;
	@Getter
	protected final String customMsg;
	protected final Object[] replacements;
	@Getter
	protected final Integer sqlErrorCode;

	protected CommonException(Throwable e, Object[] replacements, String customMsg) {
		this(e, replacements, customMsg, null, null);
	}
	
	protected CommonException(Throwable e, Object[] replacements, String customMsg, Integer sqlErrorCode) {
		this(e, replacements, customMsg, sqlErrorCode, null);
	}
	
	protected CommonException(Throwable throwable, Object[] replacements, String customMsg, Integer sqlErrorCode, String exceptionError) {
		// The message is left empty, and the readable text comes from getCustomCause.
		super("", throwable);
		this.sqlErrorCode = sqlErrorCode;
		this.errorName = exceptionError == null ? getErrorBase() : exceptionError;
		this.customMsg = customMsg;
		// A null array becomes an empty one, and null entries become empty strings, so {"x", null}
		// is stored as {"x", ""}.
		this.replacements = getReplacements(replacements);
	}
	
	/**
	 * Keeps the cause, the stack trace, the suppressed exceptions and every field of ex, so the
	 * wrapper reports the error name of ex rather than its own.
	 */
	protected CommonException(CommonException ex) {
		super(null, ex.getCause());
		setStackTrace(ex.getStackTrace());
		Arrays.stream(ex.getSuppressed()).forEach(this::addSuppressed);
		this.errorName = ex.errorName;
		this.sqlErrorCode = ex.sqlErrorCode;
		this.customMsg = ex.customMsg;
		this.replacements = ex.replacements;
	}

	private String[] getReplacements(Object[] replacements) {
		String[] replaceList;
		if (replacements != null)
			replaceList = Arrays.stream(replacements)
				.map(s -> s != null ? s.toString() : "")
				.toArray(String[]::new);
		else
			replaceList = new String[0];
		return replaceList;
	}

	public String getErrorBase() {
		return Utilities.getClassName(getClass());
	}

	public String getCustomCause(boolean isForReport) {
		return isForReport ? lang.entxt(errorName, replacements)
		                   : lang.txt(errorName, replacements);
	}

	public String[] getReplacements() {
		return Arrays.stream(replacements)
			.map(String::valueOf)
			.toArray(String[]::new);
	}
}
