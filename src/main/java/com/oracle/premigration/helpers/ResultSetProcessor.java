package com.oracle.premigration.helpers;

import com.oracle.premigration.reports.filters.FilterCriteria;
import com.oracle.premigration.reports.filters.RelevantObjectFilter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/** This class processes the ResultSet objects to convert them to lists of maps. */
public class ResultSetProcessor {

    private ResultSetProcessor() {}

    /** Class to hold the inputs for processing. */
    @Builder
    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class RSProcessorInputs {

        /** The result set to be processed. */
        private final ResultSet resultSet;

        /** The maximum number of relevant objects to be returned by the ResultSet processor. */
        private final Integer maxRelevantObjects;

        /** Optional filter that will be used to assess whether each object is or is not relevant. */
        private final RelevantObjectFilter filter;

        /** Holds the criteria passed to the filter. */
        private final FilterCriteria filterCriteria;
    }

    /** Class to hold the outputs from processing. */
    @Builder
    @Getter
    @EqualsAndHashCode
    @ToString
    public static final class RSProcessorOutputs {

        /** Relevant objects. */
        private final List<Map<String, String>> relevantObjects;

        /**
         * Objects that do not pass the optional filter (only returned up to the cap set by {@link
         * RSProcessorInputs#maxRelevantObjects}).
         */
        private final List<Map<String, String>> filteredObjects;

        /**
         * The number of objects that did not pass the optional {@link RSProcessorInputs#filter} but were omitted from
         * the {@link #filteredObjects} object array as the maximum number of irrelevant objects set in {@link
         * RSProcessorInputs#maxRelevantObjects} has been reached.
         */
        private final Integer omittedFilteredObjectsCount;
    }

    /**
     * Process a result set and return the objects in an array of maps.
     *
     * @param inputs Inputs for processing.
     * @return Result of processing the result set.
     * @throws SQLException if there is an issue processing the result set.
     */
    public static RSProcessorOutputs processResultSet(RSProcessorInputs inputs) throws SQLException {

        /* Unpack the inputs. */
        final ResultSet rs = inputs.getResultSet();
        final FilterCriteria filterCriteria = inputs.getFilterCriteria();
        // Only consulted when filterCriteria is non-null, and then it must be non-null too.
        final RelevantObjectFilter filter = inputs.getFilter();
        // A null cap becomes -1. The list size is at least 1 when compared, so any negative cap
        // never matches and filtered objects are kept without limit.
        final int maxRelevantObjects =
                inputs.getMaxRelevantObjects() == null ? -1 : inputs.getMaxRelevantObjects();

        final ResultSetMetaData metaData = rs.getMetaData();
        final int columnCount = metaData.getColumnCount();
        final String[] columnName = new String[columnCount];
        for (int i = 1; i <= columnCount; i++) {
            // Labels rather than names are used, so column aliases become the map keys. If two
            // columns share a label, the later value overwrites the earlier one in each row map.
            columnName[i - 1] = metaData.getColumnLabel(i);
        }

        final List<Map<String, String>> relevantObjects = new ArrayList<>();
        final List<Map<String, String>> filteredObjects = new ArrayList<>();

        /*
         * If maxRelevantObjects is set to 0 then do not put any irrelevant objects in the returned
         * filteredObjects list, however do track the number of exclusions.
         */
        boolean filteredObjectCapReached = maxRelevantObjects == 0;
        int omittedFilteredObjectsCount = 0;

        // Main loop to process each row in the result set.
        while (rs.next()) {

            // Insertion order keeps the keys in column order.
            final Map<String, String> map = new LinkedHashMap<>();

            for (int i = 1; i <= columnCount; i++) {
                map.put(columnName[i - 1], rs.getString(i));

                // SQL nulls are stored as empty strings.
                if (rs.wasNull()) {
                    map.put(columnName[i - 1], "");
                }
            }

            /*
             * Check the filter to determine if this is in fact a relevant object - if not use the object to populate the
             * filteredObjects list.  Note that if no filter criteria have been provided everything will be treated as a
             * relevant object.
             */
            if (filterCriteria == null || filter.acceptRelevantObject(map, filterCriteria)) {
                relevantObjects.add(map);
            } else {
                if (!filteredObjectCapReached) {
                    filteredObjects.add(map);
                    // The cap is checked after adding, so with a cap of 3 the first three filtered
                    // rows are kept and every later one is only counted. Relevant objects are
                    // never capped.
                    filteredObjectCapReached = filteredObjects.size() == maxRelevantObjects;
                } else {
                    // Only rows that fail the filter after the cap is reached are counted here, so
                    // this plus the filtered list size gives the total that failed.
                    omittedFilteredObjectsCount++;
                }
            }
        }
        return RSProcessorOutputs.builder()
                .relevantObjects(relevantObjects)
                .filteredObjects(filteredObjects)
                .omittedFilteredObjectsCount(omittedFilteredObjectsCount)
                .build();
    }
}
