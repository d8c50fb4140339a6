package com.oracle.premigration.reports.text.serialization;

import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.json.CpatJsonIgnoreIfNull;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportContext;
import com.oracle.premigration.reports.text.TextReportSection;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import lombok.Data;
import lombok.NonNull;

/**
 * Each field to be printed in a human-readable text report is represented by instances of
 * this object.
 * <p>
 * All fields in the report's object graph to be printed are
 * decorated with the
 * {@code TextProperty} annotation, which declares how it is
 * serialized in the report, including the kind of {@code TextReportField} instance used to
 * represent the field value
 */
@Data
public abstract class TextReportField {
  private static final PremigrationLogger log =
      PremigrationLogger.getLogger(TextReportField.class.getName());

  /**
   * The value is read once at construction, so later changes on the owning object are not seen.
   */
  protected TextReportContext reportContext;
  protected Field field;
  protected Object value;

  protected TextReportField(@NonNull TextReportContext reportContext,
                            @NonNull Field field,
                            @NonNull Object owningObject) {
    this.reportContext = reportContext;
    this.field = field;
    this.value = getValue(field, owningObject);
  }

  public abstract void printText(TextReportSection section);

  public TextValueHint getValueHint() {
    return getTextValueHint(field);
  }

  public TextReportSectionName getSectionName() {
    // getAnnotation returns null for unannotated fields, so these accessors require @TextProperty.
    // The factory checks for it before constructing.
    return field.getAnnotation(TextProperty.class).section();
  }

  // If a field on an object has the @TextProperty annotation on it, return the value of
  // labelKey unless it is the empty string, in which case return the name of the field.
  public String getLabelKey() {
    String labelKey = field.getAnnotation(TextProperty.class).labelKey();
    return labelKey.isEmpty() ? field.getName() : labelKey;
  }

  /**
   * Returns the current value of the {@code field} on {@code owningObject}.
   * <p>
   * This method is used to extract the current value of field coming from the model that is
   * backing the serialization, which is done using introspection per the Java Reflection API
   *
   * @param field       the field to retrieve the value from
   * @param owningObject the object that owns the field
   * @return the value of the field
   */
  public static Object getValue(Field field, Object owningObject) {
    try {
      // setAccessible lets private model fields be read. An access failure is logged and rethrown
      // as an unchecked exception.
      field.setAccessible(true);
      return field.get(owningObject);
    } catch (IllegalAccessException e) {
      log.severe("Field not accessible", e);
      throw new IllegalArgumentException("Field not accessible", e);
    }
  }

  /**
   * Return the {@code TextValueHint} declared on the
   * {@code TextProperty} annotation that decorates the field
   *
   * @return {@code TextValueHint} indicated on the annotation
   */
  public static TextValueHint getTextValueHint(Field field) {
    return field.getAnnotation(TextProperty.class).valueHint();
  }

  /**
   * Factory that produces an instance of the {@code TextReportField}-derived object based on
   * the {@code serializationClass} element in the {@code field}'s
   * {@code TextProperty} annotation
   */
  public static class TextReportFieldFactory {

    /**
     * Only static factory methods, so this class is not instantiated.
     */
    private TextReportFieldFactory() {
    }

    /**
     * @param field       the field to create an instance for
     * @param owningObject the object to which the field being processed belongs
     * @return an instance of the {@code TextReportField}-derived object appropriate for
     * {@code field}, or {@code null} if none is created
     */
    public static TextReportField createTextReportField(TextReportContext reportContext, Field field, Object owningObject) {
      // Returns null for unannotated fields and for null fields marked CpatJsonIgnoreIfNull.
      if (field.isAnnotationPresent(TextProperty.class) &&
          !ignoreFieldWhenNull(field, owningObject)) {
        Class<? extends TextReportField> serializationClass
            = field.getAnnotation(TextProperty.class).serializationClass();
        try {
          // The serialization class must declare a public (TextReportContext, Field, Object)
          // constructor, since getConstructor finds only public ones.
          Constructor<?> constructor = serializationClass.
              getConstructor(TextReportContext.class, Field.class, Object.class);
          return (TextReportField) constructor.newInstance(reportContext, field, owningObject);
        } catch (NoSuchMethodException
            | InstantiationException
            | InvocationTargetException
            | IllegalAccessException e) {
          // Construction failures, including exceptions thrown by the subclass constructor and
          // wrapped as InvocationTargetException, are logged and return null, the same as a
          // skipped field.
          log.severe("Error instantiating TextReportField: "
              + serializationClass.getName(), e);
        }
      }
      return null;
    }

    /**
     * Returns whether or not the contribution of the {@code field} to the report should be
     * ignored because the {@code field} is annotated with {@code CpatJsonIgnoreIfNull} and
     * the value of {@code field} for {@code owningObject} is {@code null}.
     *
     * @param field       the field to be checked
     * @param owningObject the object that owns the field
     * @return {@code true} if the field should be ignored, otherwise {@code false}
     */
    private static boolean ignoreFieldWhenNull(Field field, Object owningObject) {
      // Without the annotation a null field is never skipped and is passed on to the serialization
      // class.
      if (!field.isAnnotationPresent(CpatJsonIgnoreIfNull.class)) {
        return false;
      } else {
        Object value = getValue(field, owningObject);
        return value == null;
      }
    }
  }
}
