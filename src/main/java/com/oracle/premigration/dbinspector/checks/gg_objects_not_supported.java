package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.MigrationMethodProp;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.FilterableCheck;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Generated;

public class gg_objects_not_supported extends FilterableCheck {
    @Generated
    private static final PremigrationLogger log = PremigrationLogger.getLogger(gg_objects_not_supported.class.getName());

    public gg_objects_not_supported() {

        getLockdownProfiles()
          .addAll(Arrays.asList(LockdownProfile.PAAS_ATPD,
                                LockdownProfile.ADW_ADWD,
                                LockdownProfile.OLTP_ATPS,
                                LockdownProfile.DWCS_ADWS,
                                LockdownProfile.ADB_UNSUPPORTED,
                                LockdownProfile.NONE,
                                LockdownProfile.NOT_AUTONOMOUS));

        getTargetCloud()
          .addAll(Arrays.asList(TargetCloud.ADWD,
                                TargetCloud.ADWS,
                                TargetCloud.ATPD,
                                TargetCloud.ATPS,
                                TargetCloud.DEFAULT));

        getMigrationMethods().add(MigrationMethod.GOLDENGATE);

        setScope(Scope.SCHEMA);
        setDeclarativeResult(CheckResult.WARNING);
        setGrouping(Group.MIGRATION_METHOD);
    }

    @Override
    public void initFiltrationMetadata() {
        setFiltrationMetadata(CheckFiltrationMetadata.builder()
                .schemaOwnerColumn("OWNER")
                .objectNameColumn("OBJECT_NAME")
                .objectTypeFixed("TABLE")
                .build());
    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
            final boolean is19cOrHigher =
                Version.V19_1_0_0.compare(exeCtx.getDatabaseVersion()) <= 0;

            final String baseQuery;

        if (is19cOrHigher)
            baseQuery =
                  "with GGSM as  (select unsupp.owner owner, unsupp.table_name object_name, "
                + "   (    case "
                + "      when (unsupp.gensby = 3) then "
                + "     'NONE' "
                + "    when (unsupp.gensby = 2) then "
                + "     'PLSQL' "
                + "    when (unsupp.gensby = 0) then "
                + "     'ID KEY' "
                + "    else 'FULL' "
                + "   end "
                + "   ) support_mode "
                + "   from SYS.\"_DBA_OGG_ALL_TABLES\" unsupp, "
                + "   sys.obj$ o, "
                + "   sys.dba_users u,  "
                + "   sys.tab$ t "
                + "   where o.owner# = u.user_id and o.obj# = t.obj# and o.name = unsupp.table_name and "
                + "       u.username = unsupp.owner and unsupp.gensby != -1 "
                + "       /* These schemas are special to OGG */ "
                + "       and unsupp.owner not in "
                + "           ('AURORA$JIS$UTILITY$', "
                + "            'AURORA$ORB$UNAUTHENTICATED', "
                + "            'DSSYS', "
                + "            'OSE$HTTP$ADMIN', "
                + "            'PERFSTAT', "
                + "            'REPADMIN', "
                + "            'TRACESVR', "
                + "            'VECSYS', "
                + "       /* exclude internal schemas from "
                + "           system.logstdby$skip_support where action = 0 */ "
                + "            'ANONYMOUS', "
                + "            'APPQOSSYS', "
                + "            'AUDSYS', "
                + "            'BI', "
                + "            'CTXSYS', "
                + "            'DBSFWUSER', "
                + "            'DBSNMP', "
                + "            'DIP', "
                + "            'DMSYS', "
                + "            'DVF', "
                + "            'DVSYS', "
                + "            'EXDSYS', "
                + "            'EXFSYS', "
                + "            'GGSYS', "
                + "            'GSMADMIN_INTERNAL', "
                + "            'GSMCATUSER', "
                + "            'GSMROOTUSER', "
                + "            'GSMUSER', "
                + "            'LBACSYS', "
                + "            'MDSYS', "
                + "            'MGMT_VIEW', "
                + "            'MTSSYS', "
                + "            'ODM', "
                + "            'ODM_MTR', "
                + "            'OJVMSYS', "
                + "            'OLAPSYS', "
                + "            'ORACLE_OCM', "
                + "            'ORDDATA', "
                + "            'ORDPLUGINS', "
                + "            'ORDSYS', "
                + "            'OUTLN', "
                + "            'REMOTE_SCHEDULER_AGENT', "
                + "            'SI_INFORMTN_SCHEMA', "
                + "            'SPATIAL_CSW_ADMIN', "
                + "            'SPATIAL_CSW_ADMIN_USR', "
                + "            'SPATIAL_WFS_ADMIN', "
                + "            'SPATIAL_WFS_ADMIN_USR', "
                + "            'SYS', "
                + "            'SYS$UMF', "
                + "            'SYSBACKUP', "
                + "            'SYSDG', "
                + "            'SYSKM', "
                + "            'SYSMAN', "
                + "            'SYSRAC', "
                + "            'SYSTEM', "
                + "            'TSMSYS', "
                + "            'WKPROXY', "
                + "            'WKSYS', "
                + "            'WK_TEST', "
                + "            'WMSYS', "
                + "            'XDB', "
                + "            'XS$NULL', "
                + "            'XTISYS') "
                + "       /* exclude internal tables */ "
                + "       and unsupp.table_name not like 'AQ$%' "
                + "       and unsupp.table_name not like 'DR$%$%' "
                + "       and unsupp.table_name not like 'M%_%$$' "
                + "       and unsupp.table_name not like 'MLOG$%' "
                + "       and unsupp.table_name not like 'OGGQT$%' "
                + "       and unsupp.table_name not like 'OGG$%' "
                + "       and unsupp.table_name not like 'RUPD$%' "
                + "       and unsupp.table_name not like 'SYS_C%' "
                + "       and unsupp.table_name not like 'MDR%_%$' "
                + "       and unsupp.table_name not like 'SYS_IMPORT_TABLE%' "
                + "       and unsupp.table_name not like 'ET$%' "
                + "       and unsupp.table_name not like 'CMP%$%' "
                + "       and unsupp.table_name not like 'DBMS_TABCOMP_TEMP_%' "
                + "       and unsupp.table_name not like 'SCHEDULER$_%_ARG' "
                + "       and unsupp.table_name not like 'MDXT_%$%' "
                + "        and unsupp.table_name not like 'VECTOR$%' "
                + "       /* Excluding DT$_ tables */ "
                + "       and unsupp.table_name not like 'DT$_%' "
                + "       /* Exclude DM$ tables */ "
                + "      and t.obj# not in (select obj# from sys.modeltab$ where t.obj#=obj#)) "
                + "SELECT GGSM.owner, GGSM.object_name, GGSM.support_mode  FROM GGSM";

        else
            baseQuery = "SELECT GGSM.OWNER, GGSM.OBJECT_NAME, GGSM.SUPPORT_MODE " +
                         " FROM SYS.DBA_GOLDENGATE_SUPPORT_MODE GGSM";


        final String flashbackQuery =
                exeCtx.getAnalysisProperty(MigrationMethodProp.FLASHBACKQUERY.getKey(),
                                           "false").toLowerCase();

        final List<String> unsupportedModes = new ArrayList<String>();

        unsupportedModes.add("NONE");
        unsupportedModes.add("INTERNAL");

        if (!"true".equals(flashbackQuery))
            unsupportedModes.add("ID KEY");

        final String supportModeClause = SqlUtils.createAndClause("SUPPORT_MODE", true, unsupportedModes);

        final String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        final String sqlQuery = baseQuery + whereClause + supportModeClause;

        this.setSqlQuery(sqlQuery);
    }
}
