/*
 * Runtime-visible field marker giving each field a label key, a report section and a class-info
 * flag, readable by reflection.
 */
package com.oracle.premigration.reports.html.sections;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlProperty {
    /**
     * None of the three elements has a default, so each use must set all of them.
     */
    String labelKey();
    HtmlReportSectionName section();
    boolean isClassInfo();
}
