/*
 * Field annotation giving a report field's label key, section, serializer class and value hint;
 * runtime retention lets TextReport detect it reflectively.
 */
package com.oracle.premigration.reports.text;

import com.oracle.premigration.reports.text.serialization.TextReportField;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface TextProperty
{
	String labelKey();

	TextReportSectionName section();

	Class<? extends TextReportField> serializationClass();

	TextValueHint valueHint();
}
