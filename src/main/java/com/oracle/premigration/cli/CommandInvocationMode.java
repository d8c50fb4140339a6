package com.oracle.premigration.cli;

/**
 * How the advisor was started. The command line is the only invocation this program has.
 */
public enum CommandInvocationMode {
  RUN_FROM_CLI
}
