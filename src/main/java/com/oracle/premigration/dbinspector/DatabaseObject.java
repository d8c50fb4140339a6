package com.oracle.premigration.dbinspector;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * This class implements a record for a database object.
 */
@Builder
@EqualsAndHashCode
@Getter
@ToString
public final class DatabaseObject {
    /**
     * Built through the generated builder; any field left unset stays null, and equality compares
     * all four fields.
     */
    private final String schema;
    private final String table;
    private final String view;
    private final String column;
}
