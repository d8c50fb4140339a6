/*
 * Reports, as INFORMATIONAL and only for the ATPD and ADWD targets, source features with recorded
 * usage in DBA_FEATURE_USAGE_STATISTICS. prepare only hands a fixed query to the base class.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;

import java.util.Arrays;

public class options_in_use_not_available_dedicated extends Check {

    public options_in_use_not_available_dedicated() {
        getLockdownProfiles().addAll(Arrays.asList(LockdownProfile.PAAS_ATPD, LockdownProfile.ADW_ADWD, LockdownProfile.OLTP_ATPS, LockdownProfile.DWCS_ADWS, LockdownProfile.ADB_UNSUPPORTED, LockdownProfile.NONE, LockdownProfile.NOT_AUTONOMOUS));
        getTargetCloud().addAll(Arrays.asList(TargetCloud.ATPD, TargetCloud.ADWD));
        getMigrationMethods().addAll(Arrays.asList(MigrationMethod.DATAPUMP, MigrationMethod.DATAPUMP_DBLINK, MigrationMethod.GOLDENGATE));
        setScope(Scope.INSTANCE);
        setDeclarativeResult(CheckResult.INFORMATIONAL);
        setGrouping(Group.SOURCE);

    }

    /**
     * Only the eight listed names with DETECTED_USAGES above zero are read, and the CASE maps each
     * to a display label. Both Database Replay entries become Real Application Testing and both
     * Multimedia entries become Oracle Multimedia, so DISTINCT collapses each pair to one row. The
     * rows are sorted by label.
     */
    private static final String SQL_QUERY = "SELECT DISTINCT (CASE NAME" +
            " WHEN 'Data Masking Pack' THEN 'Data Masking Pack'" +
            " WHEN 'Database Replay: Workload Capture' THEN 'Real Application Testing'" +
            " WHEN 'Database Replay: Workload Replay' THEN 'Real Application Testing'" +
            " WHEN 'Oracle Multimedia' THEN 'Oracle Multimedia'" +
            " WHEN 'Oracle Multimedia DICOM' THEN 'Oracle Multimedia'" +
            " WHEN 'Workspace Manager' THEN 'Oracle Workspace Manager'" +
            " WHEN 'Database Resident Connection Pooling (DRCP)' THEN 'Database Resident Connection Pooling'" +
            " WHEN 'Sharding Catalog' THEN 'Sharding Catalog'" +
            " ELSE NAME END) AS OPTIONS_IN_USE" +
            " FROM SYS.DBA_FEATURE_USAGE_STATISTICS" +
            " WHERE NAME IN ( 'Data Masking Pack', 'Database Replay: Workload Capture', 'Database Replay: Workload Replay', 'Oracle Multimedia', 'Oracle Multimedia DICOM', 'Workspace Manager',  'Database Resident Connection Pooling (DRCP)', 'Sharding Catalog')" +
            " AND DETECTED_USAGES > 0" +
            " ORDER BY OPTIONS_IN_USE";

    @Override
    public void prepare(ExecutionContext exeCtx) {
        // The query takes no input from the context, so every run uses the same text.
        setSqlQuery(SQL_QUERY);
    }

}
