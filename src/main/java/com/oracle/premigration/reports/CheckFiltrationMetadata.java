package com.oracle.premigration.reports;

import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * A metadata entity describing the important columns to interrogate
 * to determine if objects should be excluded or allowed.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@EqualsAndHashCode
@ToString
public final class CheckFiltrationMetadata {

    /**
     * @return Indicates which 'column' in relevantObjectsData represents the owner of the object.  E.g.,
     * it could be the 'OWNER', 'TABLE_OWNER', 'USERNAME', or some other value.
     */
    @NonNull
    @CpatJsonPropertyDescription("Indicates which 'column' in relevantObjectsData represents the owner of the object. E.g.," +
            " it could be the 'OWNER', 'TABLE_OWNER', 'USERNAME', or some other value.")
    private final String schemaOwnerColumn;


    /**
     * @return Indicates which 'column' in relevantObjectsData represents the name of the object.  E.g. it could be
     * 'TABLE_NAME', 'SYNONYM_NAME', 'DIRECTORY_NAME', or 'OBJECT_NAME', or some other value.
     */
    @NonNull
    @CpatJsonPropertyDescription("Indicates which 'column' in relevantObjectsData represents the name of the object." +
            " E.g. it could be 'TABLE_NAME', 'SYNONYM_NAME', 'DIRECTORY_NAME', or 'OBJECT_NAME'," +
            " or some other value.")
    private final String objectNameColumn;

    /**
     * @return Indicates which 'column' in relevantObjectsData represents the type of the object.  E.g.
     * it could be 'OBJECT_TYPE', some other value, or the empty string which indicates that all the rows
     * in relevantObjectData are the same type and that type is specified by the 'objectTypeFixed' value.
     */
    @NonNull
    @Builder.Default
    @CpatJsonPropertyDescription("When possible, indicates which 'column' in relevantObjectsData represents the type of the object. E.g." +
            " it could be 'OBJECT_TYPE', some other value, or the empty string which indicates that all the rows" +
            " in relevantObjectData are the same type and that type is specified by the 'objectTypeFixed' value.")
    private final String objectTypeColumn = "";

    /**
     * @return When objectTypeColumn is empty this Indicates which 'column' in relevantObjectsData represents
     * the type of the object.
     * If the value for 'objectTypeColumn' is not empty then the value for this property will be empty.
     */
    @CpatJsonPropertyDescription("When objectTypeColumn is empty this Indicates which 'column' in relevantObjectsData represents" +
            " the type of the object.  If the value for 'objectTypeColumn' is not empty then the value for this property will be empty.")
    private final String objectTypeFixed;

    /**
     * Convenience function for getting a null filled objectTypeFixed as an empty string instead
     * @return objectTypeFixed value or empty string instead of null.
     */
    public String getObjectTypeFixed() {
        // Lombok's @Getter does not generate a getter for this field because one is written here,
        // so callers never receive null from it. The builder may leave the field null, since it
        // has neither @NonNull nor a default, and a null value is reported the same as an explicit
        // empty string. Lombok's equals, hashCode and toString read fields through their getters
        // by default, so two instances that differ only by null versus "" here compare equal.
        return objectTypeFixed == null ? "" : objectTypeFixed;
    }

}
