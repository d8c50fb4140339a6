package com.oracle.cie.common.util.logging;

/**
 * Constants used for logging
 * 
 *
 */
public class LogConstants 
{
	/**
	 * Unique session ID for this user session
	 */
    public static final String LOG_SESSION_ID = "LOG_SESSION_ID";
	
	/**
	 * Name of the command
	 */
    public static final String COMMAND_NAME = "COMMAND_NAME";
    
	/**
	 * The Logging Level 
	 */
    public static final String LOG_LEVEL = "LOG_LEVEL" ;
    
    /**
    * UNIX File permission to set for log file.
    */
    public static final String UNIX_LOG_FILE_PERMISSION = "UNIX_LOG_FILE_PERMISSION";
    
    /**
    * UNIX File permission to set for log directory.
    */
    public static final String UNIX_LOG_DIR_PERMISSION = "UNIX_LOG_DIR_PERMISSION";
    
    /**
     * Default UNIX File permission to set for log file.
     */
     public static final String UNIX_DEFAULT_LOG_FILE_PERMISSION = "640";
     
     /**
      * Default UNIX Directory permission to set for log dir.
      */
      public static final String UNIX_DEFAULT_LOG_DIR_PERMISSION = "750";	
	
	  /**
	   * GLCM Start Up Directory
	   */
	  public static final String GLCM_HOME = "GLCM_HOME";
	  
	  /**
	   * GLCM Base(default logging ) Directory
	   */
	  public static final String LOG_BASE_DIRECTORY = "LOG_BASE_DIRECTORY";  
	
	
}
