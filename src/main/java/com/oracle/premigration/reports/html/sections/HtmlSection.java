/*
 * Lombok generates a builder, accessors, equals and hashCode for this section holder; expanded is
 * kept as a String, not a boolean.
 */
package com.oracle.premigration.reports.html.sections;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public final class HtmlSection {
    private String sectionName;
    private String idSection;
    private String expanded;
    private List<String> columns;
}
