package com.oracle.premigration.dbinspector;

import com.oracle.premigration.helpers.ResultSetProcessor;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.filters.FilterCriteria;
import com.oracle.premigration.reports.filters.RelevantObjectFilter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * This class implements an abstract class to be extended by Checks that employ filtration.
 * It implements an interface for accepting / rejecting a relevant object in the result set,
 * based on its owner, name and type, as described by the filtration metadata.
 */
public abstract class FilterableCheck extends Check implements RelevantObjectFilter {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(FilterableCheck.class.getName());

    /**
     * This runs before a subclass's own field initializers and constructor body, so
     * implementations must not depend on those fields.
     */
    protected FilterableCheck() {
        initFiltrationMetadata();
    }

    public abstract void initFiltrationMetadata();

    /**
     * @param relevantObject a Map representing the relevant object
     * @param filterCriteria the FilterCriteria object [specified by the user]
     * @return relevant object validation result, with regard to filtering.
     * (null owner, name or type -> IllegalArgumentException; otherwise -> filters result)
     */
    @Override
    public boolean acceptRelevantObject(Map<String, String> relevantObject, FilterCriteria filterCriteria) {
        String owner = relevantObject.get(this.getFiltrationMetadata().getSchemaOwnerColumn());
        String name = relevantObject.get(this.getFiltrationMetadata().getObjectNameColumn());
        // A non-empty fixed object type overrides the per-row type column. The fixed value must
        // not be null, because length() is called on it.
        String dataType = this.getFiltrationMetadata().getObjectTypeFixed().length() != 0
                ? this.getFiltrationMetadata().getObjectTypeFixed()
                : relevantObject.get(this.getFiltrationMetadata().getObjectTypeColumn());

        // A missing owner, name or type fails the whole call rather than silently excluding the
        // row.
        if (owner == null || name == null || dataType == null) {
            String errorText = "Unexpected null value in acceptRelevantObject: "
                    + relevantObject.toString() + ", filtrationMetadata: " + this.getFiltrationMetadata().toString();
            log.severe(errorText);
            throw new IllegalArgumentException(errorText);
        }

        return filterCriteria.include(owner, name, dataType);
    }

    /**
     * Converts a ResultSet into a List of Maps for easier processing.
     *
     * @param rs      the query's ResultSet
     * @param exeCtx  the execution context
     *
     * @return The collected objects, as a List of Maps, as returned from the Check's query.
     * @throws SQLException when unable to read from the result set
     */
    @Override
    public List<Map<String, String>> resultSetToListMap(ResultSet rs, ExecutionContext exeCtx) throws SQLException {
        // This check is passed in as the filter, together with the user's filter criteria and the
        // row cap taken from the parsed arguments.
        ResultSetProcessor.RSProcessorInputs inputs = ResultSetProcessor.RSProcessorInputs.builder()
                .resultSet(rs)
                .maxRelevantObjects(exeCtx.getParsedArgs().getMaxRelevantObjects())
                .filter(this)
                .filterCriteria(exeCtx.getFilterCriteria())
                .build();
        ResultSetProcessor.RSProcessorOutputs outputs = ResultSetProcessor.processResultSet(inputs);
        // The filtering results are stored on the check before the relevant rows are returned, so
        // callers can read them after this call.
        setOmittedFilteredObjectsCount(outputs.getOmittedFilteredObjectsCount());
        setFilteredObjectsData(outputs.getFilteredObjects());
        return outputs.getRelevantObjects();
    }
}
