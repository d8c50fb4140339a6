/*
 * Declares two analysis modes, FULL and SCHEMA, as plain constants with no fields or behaviour.
 */
package com.oracle.premigration.commons.enums;

public enum AnalysisMode {
  FULL,
  SCHEMA,
}
