package com.oracle.premigration.reports.filters;

import com.oracle.premigration.helpers.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

/**
 * Defines a single report filter matching objects by owner, name and type.
 * 
 * @see FilterCriteria
 */
@Builder
@Getter
public final class Filter {

    /**
     * Name of the Filter object's components
     */
    public enum FilterComponent {
        objectOwner,
        objectName,
        objectType
    }

    private static final char COMPONENT_DELIMITER = ',';
    private static final char NAME_VALUE_DELIMITER = ':';
    /**
     * The lookahead lets a delimiter match only when an even number of double quotes follows it,
     * so commas and colons inside a quoted pattern never split.
     */
    private static final String REGEX_IGNORE_DELIM_IF_QUOTED = "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";

    private final Pattern objectOwner;
    private final Pattern objectName;
    private final String objectType;


    /**
     * Extract an instance from a property value.  The property value has the format:
     * <pre>objectOwner:owner-pattern,objectName:object-name-pattern,objectType:object-type</pre>
     * The patterns contain regular expressions for matching strings, and these expressions may contain commas and
     * colons.  Double quotes are used to denote and hide commas and colons within the regex.
     * @param propertyValue the raw filter property value
     * @return the parsed filter
     * @throws IllegalArgumentException if the property value is improperly formatted
     */
    public static Filter fromPropertyValue(String propertyValue) {
        // A limit of 4 makes an extra unquoted comma produce a fourth element and fail the length
        // check, instead of being folded into the third component.
        final String[] components = propertyValue.trim().split(COMPONENT_DELIMITER + REGEX_IGNORE_DELIM_IF_QUOTED, 4);
        if (components.length != 3) throw new IllegalArgumentException("Improperly formatted report filter property");

        // Each component defaults to "". If a name is given twice, the later value wins and the
        // name it displaced stays "", which matches only empty input.
        String schemaName = "";
        String objectName = "";
        String databaseType = "";

        for (String rawComponent : components) {
            final String component = rawComponent.trim();
            // A limit of 3 works the same way: "objectOwner:A:B" gives three parts and is
            // rejected, while "objectOwner:\"A:B\"" gives two.
            final String[] nameValuePair = component.split(NAME_VALUE_DELIMITER + REGEX_IGNORE_DELIM_IF_QUOTED, 3);
            if (nameValuePair.length != 2) throw new IllegalArgumentException("Improperly formatted report filter property");

            nameValuePair[0] = nameValuePair[0].trim(); // Name is alpha-numerics with no spaces
            nameValuePair[1] = nameValuePair[1].trim();

            // Remove patterns leading and trailing quotes
            nameValuePair[1] = nameValuePair[1].replaceAll("(^\")|(\"$)", "");

            // valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
            // so callers see the same exception type as for a format error.
            switch (FilterComponent.valueOf(nameValuePair[0])) {
                case objectOwner:
                    schemaName = nameValuePair[1];
                    break;
                case objectName:
                    objectName = nameValuePair[1];
                    break;
                case objectType:
                    databaseType = nameValuePair[1];
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected FilterComponent: " + nameValuePair[0]);
            }
        }

        return fromStrings(schemaName, objectName, databaseType);
    }


    public static Filter fromStrings(@NonNull String schemaName, @NonNull String objectName, @NonNull String databaseType) {
        return Filter.builder()
                .objectOwner(Pattern.compile(schemaName))
                .objectName(Pattern.compile(objectName))
                .objectType(databaseType)
                .build();
    }

    /**
     * Pattern does not override equals, so filters are compared by pattern source text. This lets
     * a Set drop duplicate filters.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Filter)) return false;
        Filter otherFilter = (Filter) other;

        return this.objectOwner.pattern().equals(otherFilter.objectOwner.pattern())
                && this.objectName.pattern().equals(otherFilter.objectName.pattern())
                && this.objectType.equals(otherFilter.objectType);
    }

    /**
     * Hashes the same pattern strings equals compares, keeping the two consistent for hash-based
     * sets.
     */
    @Override
    public int hashCode() {
        return Objects.hash(objectOwner.pattern(), objectName.pattern(), objectType);
    }


    /**
     * Produces the property format read by fromPropertyValue, e.g.
     * objectOwner:HR,objectName:.*,objectType:ALL.
     */
    @Override
    public String toString() {
        List<String> filterComponents = new ArrayList<>();
        filterComponents.add(stringifyNameValue(FilterComponent.objectOwner.name(), this.objectOwner.pattern()));
        filterComponents.add(stringifyNameValue(FilterComponent.objectName.name(), this.objectName.pattern()));
        filterComponents.add(stringifyNameValue(FilterComponent.objectType.name(), this.objectType));

        return Utilities.join(String.valueOf(COMPONENT_DELIMITER), filterComponents);
    }


    private static String stringifyNameValue(String name, String value) {
        // Only a value containing a colon or comma is quoted, e.g. "a:b" becomes objectName:"a:b".
        final String neededQuotes = (value.contains(String.valueOf(NAME_VALUE_DELIMITER))
                || value.contains(String.valueOf(COMPONENT_DELIMITER))) ? "\"" : "";
        return name + NAME_VALUE_DELIMITER + neededQuotes + value + neededQuotes;
    }
}
