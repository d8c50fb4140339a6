/*
 * Carries the invocation mode, output stream, error writer, database connection and quiet flag as
 * one immutable value, with Lombok-generated getters, equals, hashCode and toString.
 */
package com.oracle.premigration.commons;

import com.oracle.premigration.cli.CommandInvocationMode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;

import lombok.AllArgsConstructor;
import lombok.Value;

@AllArgsConstructor
@Value
public class EnvironmentContext {
    CommandInvocationMode commandInvocationMode;
    PrintStream printStream;
    PrintWriter errWriter;
    Connection connection;
    boolean quietMode;

    /**
     * Leaves quietMode false, the same as calling the five-argument form with false.
     */
    public EnvironmentContext(final CommandInvocationMode commandInvocationMode,
                              final PrintStream printStream,
                              final PrintWriter errWriter,
                              final Connection connection) {
        this.commandInvocationMode = commandInvocationMode;
        this.printStream = printStream;
        this.errWriter = errWriter;
        this.connection = connection;
        this.quietMode = false;
    }
}
