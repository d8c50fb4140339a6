package com.oracle.cie.common.util.logging;

import java.util.Arrays;

/**
 * Simple abstraction to store, query information about external commands
 */
public class CommandExecutionResult
{
	/**
	 * Construct
	 * 
	 * @param commands the commands that were executed
	 */
	public CommandExecutionResult(String[] commands)
	{
		// The commands array is kept as given, not copied, and the return code stays 0 until it is
		// set.
		_commands = commands;
	}

	/**
	 * Construct
	 * 
	 * @param returnCode the return code
	 */
	public CommandExecutionResult(int returnCode)
	{		
		_returnCode = returnCode;
	}
		
	/**
	 * Construct
	 * @param execution  the source command execution result
	 */
	public CommandExecutionResult(CommandExecutionResult execution )
	{
		// The commands array is shared with the source, so changing its elements shows in both
		// results.
		_commands = execution._commands;
		_errorMessage = execution._errorMessage;
		_message = execution._message;
		_returnCode = execution._returnCode;
	}
	
	/**
	 * @return the commands that were executed
	 */
	public String[] getCommand()
	{
		// Returns the stored array itself, so callers can change what this result holds.
		return _commands;
	}

	/**
	 * @return the error message, if available. 
	 */
	public String getErrorMessage()
	{
		return _errorMessage;
	}

	/**
	 * @return the console message, if available. 
	 */
	public String getMessage()
	{
		return _message;
	}

	/**
	 * @return the return code
	 */
	public int getReturnCode()
	{
		return _returnCode;
	}

	/**
	 * @param message the error message to set 
	 */
	public void setErrorMessage(String message)
	{
		_errorMessage = message;
	}

	/**
	 * @param message the console message to set 
	 */
	public void setMessage(String message)
	{
		_message = message;
	}

	/**
	 * @param returnCode the return code 
	 */
	protected void setReturnCode(int returnCode)
	{
		_returnCode = returnCode;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return
			"ExecutionResult [" +
			"Commands=" + Arrays.toString(_commands) +
			", ErrorMessage=" + _errorMessage +
			", Message=" + _message +
			", ReturnCode=" + _returnCode +
			"]";
	}

	protected String[] _commands;
	protected String _errorMessage;
	protected String _message;
	protected int _returnCode;
}
