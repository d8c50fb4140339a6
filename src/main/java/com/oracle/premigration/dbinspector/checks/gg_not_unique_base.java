/*
 * Provides shared setup for the three table-key checks. The constructor registers the lockdown
 * profiles, target clouds and migration method under which a subclass applies, with schema scope
 * and source grouping. initFiltrationMetadata tells report filtering which result columns hold the
 * owner and the object name.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.Check;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.Arrays;

public abstract class gg_not_unique_base extends FilterableCheck {

    protected gg_not_unique_base(){

        super();

        this.getLockdownProfiles().addAll(Arrays.asList(
                LockdownProfile.PAAS_ATPD,
                LockdownProfile.ADW_ADWD,
                LockdownProfile.OLTP_ATPS,
                LockdownProfile.DWCS_ADWS,
                LockdownProfile.ADB_UNSUPPORTED,
                LockdownProfile.NONE,
                LockdownProfile.NOT_AUTONOMOUS));

        this.getTargetCloud().addAll(Arrays.asList(
           TargetCloud.ADWD,
           TargetCloud.ADWS,
           TargetCloud.ATPD,
           TargetCloud.ATPS,
           TargetCloud.DEFAULT));

        // GOLDENGATE is the only migration method this constructor adds.
        this.getMigrationMethods().add(MigrationMethod.GOLDENGATE);
        setScope(Check.Scope.SCHEMA);
        setGrouping(Check.Group.SOURCE);
    }

    @Override
    public void initFiltrationMetadata() {
        // Every subclass query must therefore return columns named OWNER and TABLE_NAME, and each
        // reported object is typed TABLE whatever the row holds.
        this.setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("TABLE_NAME")
                .objectTypeFixed("TABLE")
                .build());
    }
}
