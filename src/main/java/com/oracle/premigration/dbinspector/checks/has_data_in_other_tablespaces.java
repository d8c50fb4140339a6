/*
 * Abstract base for checks that find segments of the migrating schemas stored in tablespaces other
 * than the ones the migration method maps. prepare builds an AnalysisPropHelper from the context,
 * skips with PASS when the mapping covers all tablespaces, and otherwise joins DBA_SEGMENTS to
 * DBA_OBJECTS. Subclasses add target clouds and may rebuild the query from the protected SQL
 * fragments and clauses that prepare leaves behind.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.AnalysisPropHelper;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;
import java.util.Collections;

/**Abstract class containing all the common logic to check if
 * any tables/indexes etc defined in a user's default_tablespace (and associated with the migrating schemas)
 * is using other tablespaces
 */
public abstract class has_data_in_other_tablespaces extends FilterableCheck {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_data_in_other_tablespaces.class.getName());

    /**
     * The two views are listed without a join condition; COMMON_PREDICATES supplies the join by
     * name and owner.
     */
    protected static final String SELECT_FROM = "SELECT S.TABLESPACE_NAME, O.OWNER, O.OBJECT_NAME, O.OBJECT_TYPE " +
        "FROM DBA_SEGMENTS S, DBA_OBJECTS O ";
    protected static final String COMMON_PREDICATES = " AND S.SEGMENT_NAME=O.OBJECT_NAME AND S.OWNER = O.OWNER ";
    /**
     * Grouping collapses several segments of one object in one tablespace, such as partitions,
     * into one row per tablespace and object.
     */
    protected static final String GROUP_AND_ORDER = " GROUP BY S.TABLESPACE_NAME, O.OWNER, O.OBJECT_NAME, O.OBJECT_TYPE " +
        "ORDER BY S.TABLESPACE_NAME, O.OWNER, O.OBJECT_NAME, O.OBJECT_TYPE ";
    
    /**
     * Set only by prepare; subclasses that read these three fields must call super.prepare first.
     */
    protected AnalysisPropHelper propHelper;
    protected String andClause;
    protected String whereClause;

    protected has_data_in_other_tablespaces() {
        //Initialise Check in constructor
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,LockdownProfile.ADW_ADWD, LockdownProfile.NONE,LockdownProfile.ADB_UNSUPPORTED,LockdownProfile.NOT_AUTONOMOUS));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP,MigrationMethod.DATAPUMP_DBLINK,MigrationMethod.GOLDENGATE));
        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.BLOCKER);
        setGrouping(Check.Group.MIGRATION_METHOD);

    }
    
    @Override
    public void initFiltrationMetadata() {
        // Unlike the sibling checks, object type comes from a column because rows may be tables,
        // indexes or other segment owners.
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("OBJECT_NAME")
                .objectTypeColumn("OBJECT_TYPE")
                .build());
    }
    
    @Override
    public void prepare(ExecutionContext exeCtx) {
        
        //Check-specific initialisation
        //Skip check if the migration method tablespace mapping covers all tablespaces
        propHelper = new AnalysisPropHelper(exeCtx, Collections.singletonList("DATA"), Collections.singletonList("TABLESPACE_NAME"));
        
        // When the migration method maps every tablespace, no data can sit in an unmapped one, so
        // the check is recorded as PASS with a localized reason.
        if(propHelper.isMigrationMethodMappingAll()) {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_MIGRATION_METHOD_TABLESPACE_MAPPING_ALL",getName()),CheckResult.PASS);
        }

        // Owners are filtered on the segment side, S.OWNER; the join then ties O.OWNER to it.
        whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "S.OWNER");
        andClause = propHelper.getTablespaceAndClause();
        
        // The fragments are joined in a fixed order, WHERE then tablespace AND clause then join
        // predicates then GROUP/ORDER, because each later piece starts with AND or GROUP and needs
        // the WHERE before it.
        StringBuilder sqlQuery = new StringBuilder()
            .append(SELECT_FROM).append(whereClause)
            .append(andClause)
            .append(COMMON_PREDICATES)
            .append(GROUP_AND_ORDER);
        
        setSqlQuery(sqlQuery.toString());
    }
}
