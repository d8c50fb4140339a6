package com.oracle.premigration.reports.filters.postfilter;

import lombok.Builder;
import lombok.Data;

/**
 * Represents an object that was excluded from a report due to post-execution filtering
 * Tracks which check produced the object and which filter rule excluded it
 */
@Data
@Builder
public class PostFilteredObject {

    /**
     * Any field not set on the builder is left null by Lombok.
     */
    private String checkName;

    private String owner;

    private String objectName;

    private String objectType;

    private String excludedByRule;
}
