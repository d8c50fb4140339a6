/*
 * A plain checked exception that holds only a message and does not extend CommonException.
 */
package com.oracle.premigration.exceptions;

public class AccessDeniedException extends Exception {
   public AccessDeniedException(String msg) {
      super(msg);
   }
}
