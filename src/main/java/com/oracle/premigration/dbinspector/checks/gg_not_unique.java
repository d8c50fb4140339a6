/*
 * Reports tables that have neither a qualifying unique B-tree index nor a qualifying constraint,
 * and whose estimated daily hours from update and delete rates outweigh the hours estimated from
 * table and index size. prepare tests the database version, builds one query from a chain of WITH
 * clauses and passes it to setSqlQuery. The shared base class fixes where the check applies and
 * which result columns name the reported objects. The version test here is the exact complement of
 * the one in the two bad-column checks, so for any database only one side builds a query.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.Version;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.SqlUtils;

/**
 * Daily update and delete rates are the dba_tab_modifications totals divided by the days since
 * last analysis. When that age is under 7 days, including -1 for a table never analysed, the safe
 * estimate uses 1% of the row count in place of the rate. Tables with no index are absent from
 * inddata and reach gglines with nokeyinds and indsszgb of 0. That switches the per-change factor
 * to tabszgb*ggwoind/1000 instead of ggwind/1000000. A table whose impexphr is 0 gets both ratios
 * set to 0 and is never flagged.
 */
public class gg_not_unique extends gg_not_unique_base {
    /**
     * Builds no query, because the SQL depends on the database version and is only built once
     * prepare receives an ExecutionContext.
     */
    public gg_not_unique() {
        super();
        // Declares WARNING, as gg_not_unique_bad_col_no does; gg_not_unique_bad_col_yes declares
        // BLOCKER instead.
        setDeclarativeResult(CheckResult.WARNING);
    }

    /**
     * The WITH chain runs in order: candidate tables from the catalog, then row counts and days
     * since analysis, then per-table rows, size and change rates, then index count and size, then
     * fixed constants, hour estimates, ratios and two flags. Sizes come from partition segments
     * where partitions exist and from the table or index segment otherwise. They are divided by
     * 1024*1024*1024 and stay -1 when no segment matches. When days since analysis is 0, the
     * modification join fails its since_analysis != 0 condition, so the rates are null and count
     * as 0 in updplusdelperday.
     */
    @Override
    public void prepare(ExecutionContext exeCtx) {

        // The check continues only when V19_1_0_0.compare returns zero or less for the database
        // version; the bad-column checks use > 0 on the same call, so each version reaches exactly
        // one side. Instead of reading SYS.DBA_GOLDENGATE_NOT_UNIQUE as those checks do, this
        // query derives OWNER, TABLE_NAME and BAD_COLUMN itself in its
        // mod_dba_goldengate_not_unique clause.
        boolean is19cOrHigher = Version.V19_1_0_0.compare(exeCtx.getDatabaseVersion()) <= 0;

        // The gate is on the database version, which is separate from the compatible value that
        // redo_compat reads inside the query. Skipping here reports PASS, while the bad-column
        // checks report INFORMATIONAL or WARNING when the object they read is missing.
        if (!is19cOrHigher) {

            // The message key receives the check name plus "19c" and "higher"; the bad-column
            // checks pass "18c" and "lower" to the same key.
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_UNSUPPORTED_VERSION", getName(), "19c", "higher"), CheckResult.PASS);
            // Returning here means this method never calls setSqlQuery for a skipped check.
            return;
        }
        // The returned text is spliced straight after "FROM gglinescalc4", with no space, and
        // straight before " AND calcflag+safeflag > 0". The query therefore only parses if the
        // text begins with whitespace and opens a WHERE condition. gglinescalc4 still carries the
        // OWNER column of the candidate list for such a condition to use.
        String whereClause = SqlUtils.createWhereClauseForOwnerColumn(exeCtx);

        String sqlQuery = "WITH redo_compat as\n" +
                "       (select p.value compat from v$parameter p\n" +
                "         where p.name = 'compatible'), mod_dba_goldengate_not_unique AS\n" +
                "(select * from\n" +
                "(select owner, name table_name,\n" +
                "            decode((select count(c.obj#)\n" +
                "                from sys.col$ c\n" +
                "                where c.obj# = l.obj#\n" +
                "                and ((c.type# in (8,                             /* LONG */\n" +
                "                                  24,                        /* LONG RAW */\n" +
                "                                  58,                             /* XML */\n" +
                "                                  112,                           /* CLOB */\n" +
                "                                  113,                           /* BLOB */\n" +
                "                                  121,                            /* ADT */\n" +
                "                                  123                     /* Named Array */\n" +
                "                     ))\n" +
                "                or (c.type# in (1,23) and bitand(c.property, 128) = 128))),\n" +
                "                /* 32k varchar */\n" +
                "                0, 'N', 'Y') bad_column\n" +
                " from\n" +
                "(\n" +
                "   select u.owner, u.name, u.type#, u.obj#, u.gensby\n" +
                "   from sys.ogg_support_tab_11_2 u, redo_compat c\n" +
                "   where c.compat like '11.2%' and c.compat not like '11.2.0.3%'\n" +
                "                               and c.compat not like '11.2.0.4%'\n" +
                "   UNION ALL\n" +
                "   select u.owner, u.name, u.type#, u.obj#, u.gensby\n" +
                "   from sys.ogg_support_tab_11_2b u, redo_compat c\n" +
                "   where c.compat like '11.2.0.3%' or c.compat like '11.2.0.4%'\n" +
                "   UNION ALL\n" +
                "   select u.owner, u.name, u.type#, u.obj#, u.gensby\n" +
                "   from sys.ogg_support_tab_12_1 u, redo_compat c\n" +
                "   where c.compat like '12.0%' or c.compat like '12.1%'\n" +
                "   UNION ALL\n" +
                "   select u.owner, u.name, u.type#, u.obj#, u.gensby\n" +
                "   from sys.ogg_support_tab_12_2 u, redo_compat c\n" +
                "   where c.compat like '12.2%' and c.compat not like '12.2.0.2%'\n" +
                "   UNION ALL\n" +
                "   select u.owner, u.name, u.type#, u.obj#, u.gensby\n" +
                "   from sys.ogg_support_tab_12_2_0_2 u, redo_compat c\n" +
                "   where c.compat like '12.2.0.2%' or c.compat like '18.0%'\n" +
                "         or c.compat like '18.1%'\n" +
                "   UNION ALL\n" +
                "   select u.owner, u.name, u.type#, u.obj#, u.gensby\n" +
                "   from sys.ogg_support_tab_19 u,  redo_compat c\n" +
                "   where c.compat like '19.%' or c.compat like '2%'\n" +
                " ) l, sys.tab$ t,\n" +
                "(select i.bo# obj# from sys.ind$ i, sys.icol$ ic, sys.col$ c\n" +
                "        where 1=1\n" +
                "         and ic.obj# = i.obj#\n" +
                "         and c.col# = ic.col#\n" +
                "         and c.obj# = i.bo#\n" +
                "         and i.type# = 1                                          /* Btree */\n" +
                "         and bitand(i.property, 1) = 1                           /* Unique */\n" +
                "         and bitand(c.property, 8) = 0                      /* not virtual */\n" +
                "         and not exists (select null\n" +
                "           from sys.icol$ icol2, sys.col$ col2\n" +
                "           where\n" +
                "             icol2.obj# = i.obj# and\n" +
                "             icol2.bo#  = col2.obj# and\n" +
                "             icol2.intcol# = col2.intcol# and\n" +
                "             (bitand(col2.property, 1192) != 0 and        /* 1024+128+32+8 */\n" +
                "              bitand(col2.property, 4503599627370496) = 0))\n" +
                "union\n" +
                "select cd.obj# from sys.cdef$ cd                       /*       bit 0x4: sys validated */\n" +
                "       where 1=1              /*       bit 0x20: rely         */\n" +
                "         and cd.type# = 2\n" +
                "         and bitand(cd.defer, 37) in (4, 32, 36)\n" +
                "         and not exists (select null\n" +
                "           from sys.ccol$ ccol3, sys.col$ col3\n" +
                "           where ccol3.con# = cd.con# and\n" +
                "                 ccol3.obj# = cd.obj# and\n" +
                "                 ccol3.obj# = col3.obj# and\n" +
                "                 ccol3.intcol# = col3.intcol# and\n" +
                "                 (bitand(col3.property, 1192) != 0 and    /* 1024+128+32+8 */\n" +
                "                  bitand(col3.property, 4503599627370496) = 0))) uniqobj\n" +
                " where gensby in (0,1,2)\n" +
                "   and l.type# = 2\n" +
                "   and l.obj# = t.obj#\n" +
                "   and (bitand(t.property, 4097) != 1) /* 0x1 & ~0x1000 => TT w/sys-gen OID */\n" +
                "                                           /* Typed tables with sys-gen OID */\n" +
                "                                                 /* always have a valid key */\n" +
                "   and l.obj# = uniqobj.obj#(+)\n" +
                "   and uniqobj.obj# IS NULL /* this, with the above outer join is equivalent to NOT EXISTS */\n" +
                "       /* These schemas are special to OGG and not returned by above query*/\n" +
                "       and owner not in\n" +
                "               ('AURORA$JIS$UTILITY$',\n" +
                "               'AURORA$ORB$UNAUTHENTICATED',\n" +
                "               'DSSYS',\n" +
                "               'OSE$HTTP$ADMIN',\n" +
                "               'PERFSTAT',\n" +
                "               'REPADMIN',\n" +
                "               'TRACESVR',\n" +
                "               'VECSYS',\n" +
                "               /* exclude internal schemas from system.logstdby$skip_support where action = 0 */\n" +
                "               'ANONYMOUS',\n" +
                "               'APPQOSSYS',\n" +
                "               'AUDSYS',\n" +
                "               'BI',\n" +
                "               'CTXSYS',\n" +
                "               'DBSFWUSER',\n" +
                "               'DBSNMP',\n" +
                "               'DIP',\n" +
                "               'DMSYS',\n" +
                "               'DVF',\n" +
                "               'DVSYS',\n" +
                "               'EXDSYS',\n" +
                "               'EXFSYS',\n" +
                "               'GGSYS',\n" +
                "               'GSMADMIN_INTERNAL',\n" +
                "               'GSMCATUSER',\n" +
                "               'GSMROOTUSER',\n" +
                "               'GSMUSER',\n" +
                "               'LBACSYS',\n" +
                "               'MDSYS',\n" +
                "               'MGMT_VIEW',\n" +
                "               'MTSSYS',\n" +
                "               'ODM',\n" +
                "               'ODM_MTR',\n" +
                "               'OJVMSYS',\n" +
                "               'OLAPSYS',\n" +
                "               'ORACLE_OCM',\n" +
                "               'ORDDATA',\n" +
                "               'ORDPLUGINS',\n" +
                "               'ORDSYS',\n" +
                "               'OUTLN',\n" +
                "               'REMOTE_SCHEDULER_AGENT',\n" +
                "               'SI_INFORMTN_SCHEMA',\n" +
                "               'SPATIAL_CSW_ADMIN',\n" +
                "               'SPATIAL_CSW_ADMIN_USR',\n" +
                "               'SPATIAL_WFS_ADMIN',\n" +
                "               'SPATIAL_WFS_ADMIN_USR',\n" +
                "               'SYS',\n" +
                "               'SYS$UMF',\n" +
                "               'SYSBACKUP',\n" +
                "               'SYSDG',\n" +
                "               'SYSKM',\n" +
                "               'SYSMAN',\n" +
                "               'SYSRAC',\n" +
                "               'SYSTEM',\n" +
                "               'TSMSYS',\n" +
                "               'WKPROXY',\n" +
                "               'WKSYS',\n" +
                "               'WK_TEST',\n" +
                "               'WMSYS',\n" +
                "               'XDB',\n" +
                "               'XS$NULL',\n" +
                "               'XTISYS')\n" +
                "       /* exclude internal tables*/\n" +
                "       and name not like 'AQ$%'\n" +
                "       and name not like 'DR$%$%'\n" +
                "       and name not like 'M%_%$$'\n" +
                "       and name not like 'MLOG$%'\n" +
                "       and name not like 'OGGQT$%'\n" +
                "       and name not like 'OGG$%'\n" +
                "       and name not like 'RUPD$%'\n" +
                "       and name not like 'SYS_C%'\n" +
                "       and name not like 'MDR%_%$'\n" +
                "       and name not like 'SYS_IMPORT_TABLE%'\n" +
                "       and name not like 'ET$%'\n" +
                "       and name not like 'CMP%$%'\n" +
                "       and name not like 'DBMS_TABCOMP_TEMP_%'\n" +
                "       and name not like 'SCHEDULER$_%_ARG'\n" +
                "       and name not like 'MDXT_%$%'\n" +
                "       and name not like '%IOT_OVER%'\n" +
                "       and name not like 'DT$_%'\n" +
                "       /* Exclude DM$ tables */\n" +
                "       and t.obj# not in (select obj# from sys.modeltab$)) where rownum > 0),\n" +
                "nonuniqtabs AS\n" +
                "(SELECT tab.* FROM\n" +
                "mod_dba_goldengate_not_unique g,\n" +
                "(SELECT t.owner, t.table_name, t.num_rows,\n" +
                "  nvl(sysdate - last_analyzed, -1) AS since_analysis\n" +
                "  FROM dba_tables t where rownum > 0) tab\n" +
                "WHERE tab.owner = g.owner\n" +
                "AND tab.table_name = g.table_name),\n" +
                "tabdata AS\n" +
                "(SELECT * FROM (select t.owner, t.table_name,\n" +
                "sum(nvl(p.num_rows,t.num_rows)) nokeyrows,\n" +
                "nvl(sum(nvl(sp.bytes,st.bytes))/(1024*1024*1024),-1) tabszgb,\n" +
                "any_value(t.since_analysis) days_since_analysis,\n" +
                "any_value(m.ins/t.since_analysis)  ins,\n" +
                "any_value(m.upd/t.since_analysis) upd,\n" +
                "any_value(m.del/t.since_analysis) del\n" +
                "from\n" +
                "nonuniqtabs t, (select * from dba_segments where rownum > 0) st, (select * from dba_tab_partitions where rownum > 0) p,\n" +
                "(select * from dba_segments where rownum > 0) sp, (select * from (select table_owner, table_name, sum(inserts) ins, sum(updates) upd,\n" +
                "   sum(deletes) del, 0 disallowed\n" +
                "   from dba_tab_modifications group by table_owner, table_name) where rownum > 0) m\n" +
                "where 1=1\n" +
                "and t.table_name = m.table_name(+)\n" +
                "and t.owner = m.table_owner(+)\n" +
                "and since_analysis != m.disallowed(+)\n" +
                "and st.segment_name(+) = t.table_name\n" +
                "and st.owner(+) = t.owner\n" +
                "and st.segment_type(+) != 'TABLE PARTITION'\n" +
                "and p.table_name(+) = t.table_name\n" +
                "and p.table_owner(+) = t.owner\n" +
                "and sp.owner(+) = p.table_owner\n" +
                "and sp.segment_name(+) = p.table_name\n" +
                "and sp.partition_name(+) = p.partition_name\n" +
                "and sp.segment_type(+) = 'TABLE PARTITION'\n" +
                "and t.owner NOT IN ('CTXSYS','DVSYS', 'LBACSYS','MDSYS','ORDSYS','SYS','SYSTEM')\n" +
                "and t.table_name not like '%$%'\n" +
                "group by t.owner, t.table_name) WHERE ROWNUM > 0)," +
                "inddata AS\n" +
                "(SELECT * FROM (select t.owner, t.table_name,\n" +
                "count(distinct t.owner||','||i.index_name) nokeyinds,\n" +
                "sum(nvl(p.num_rows,i.num_rows)) nokeyrows,\n" +
                "nvl(sum(nvl(sp.bytes,st.bytes))/(1024*1024*1024),-1) nokeyindszgb\n" +
                "from\n" +
                "(select * from mod_dba_goldengate_not_unique where rownum > 0) g,\n" +
                "dba_tables t, (select * from dba_indexes where rownum > 0) i, (select * from dba_segments where rownum > 0) st, (select * from dba_ind_partitions where rownum > 0) p,\n" +
                "(select * from dba_segments where rownum > 0) sp\n" +
                "where\n" +
                "g.table_name = t.table_name\n" +
                "and g.owner = t.owner\n" +
                "and t.owner = i.table_owner\n" +
                "and t.table_name = i.table_name\n" +
                "and st.segment_name(+) = i.index_name\n" +
                "and st.owner(+) = i.owner\n" +
                "and st.segment_type(+) != 'INDEX PARTITION'\n" +
                "and p.index_name(+) = i.index_name\n" +
                "and p.index_owner(+) = i.owner\n" +
                "and sp.owner(+) = p.index_owner\n" +
                "and sp.segment_name(+) = p.index_name\n" +
                "and sp.partition_name(+) = p.partition_name\n" +
                "and sp.segment_type(+) = 'INDEX PARTITION'\n" +
                "and t.owner NOT IN ('CTXSYS','DVSYS', 'LBACSYS','MDSYS','ORDSYS','SYS','SYSTEM')\n" +
                "and t.table_name not like '%$%'\n" +
                "group by t.owner, t.table_name) WHERE ROWNUM > 0),\n" +
                "gglines as\n" +
                "(SELECT t.owner, t.table_name, t.nokeyrows, t.tabszgb,\n" +
                "t.days_since_analysis,\n" +
                "(NVL(t.upd,0)+NVL(t.del,0)) updplusdelperday,\n" +
                "nvl(i.nokeyinds, 0) nokeyinds,\n" +
                " nvl(i.nokeyindszgb,0) indsszgb FROM tabdata t, inddata i\n" +
                "where t.owner = i.owner(+) AND t.table_name = i.table_name(+)),\n" +
                "ggparams as\n" +
                "(select 160.375 impexpsecpergb, 270.833 indimpsecpergb, 102.5 ggwind,\n" +
                "       54.582 ggwoind, 7 safedayssince, 0.01 fracsaferows, 1 targetratio,\n" +
                "       100 minggcutoversec from dual),\n" +
                "gglinescalc as\n" +
                "(select ggl.*, (p.impexpsecpergb*greatest(ggl.TABSZGB,0)+\n" +
                "               p.indimpsecpergb*greatest(ggl.INDSSZGB,0))/3600 impexphr,\n" +
                "       ggl.UPDPLUSDELPERDAY*DECODE(ggl.NOKEYINDS,0,\n" +
                "                                    ggl.TABSZGB*p.ggwoind/1000,\n" +
                "                                    p.ggwind/1000000)/3600 ggcalchrperday,\n" +
                "       (CASE WHEN DAYS_SINCE_ANALYSIS < safedayssince\n" +
                "               THEN ggl.NOKEYROWS*p.fracsaferows\n" +
                "       ELSE ggl.UPDPLUSDELPERDAY END)*DECODE(ggl.NOKEYINDS,0,\n" +
                "                                    ggl.TABSZGB*p.ggwoind/1000,\n" +
                "                                    p.ggwind/1000000)/3600 ggsafehrperday,\n" +
                "       p.targetratio, p.safedayssince, p.minggcutoversec\n" +
                "                       FROM gglines ggl, ggparams p),\n" +
                "gglinescalc2 as\n" +
                "(select ggl.*, DECODE(impexphr,0,0,ggcalchrperday/impexphr) ggratiocalc,\n" +
                "       DECODE(impexphr,0,0,ggsafehrperday/impexphr) ggratiosafe\n" +
                "       from gglinescalc ggl),\n" +
                "gglinescalc3 as\n" +
                "(select ggl.*, CASE WHEN (ggratiocalc > targetratio\n" +
                "                         AND ggratiocalc >= ggratiosafe\n" +
                "                          AND ggcalchrperday*3600 > minggcutoversec)\n" +
                "               THEN 1 ELSE 0 END calcflag\n" +
                "       from gglinescalc2 ggl),\n" +
                "gglinescalc4 as\n" +
                "(select ggl.*, CASE WHEN (calcflag = 0\n" +
                "               AND ggratiosafe > targetratio\n" +
                "               AND ggsafehrperday*3600 > minggcutoversec)\n" +
                "       THEN 1 ELSE 0 END safeflag\n" +
                "from gglinescalc3 ggl),\n" +
                "ggsummary as\n" +
                "(SELECT 'summary_of' owner, count(*)||'_gg_nonuniq_tables' table_name,\n" +
                "       sum(calcflag) calctables, sum(safeflag) safetables,\n" +
                "       sum(DECODE(calcflag,1,impexphr,0)) calccutoverhrs,\n" +
                "       sum(DECODE(safeflag,1,impexphr,0)) safecutoverhrs,\n" +
                "       sum(impexphr) all_empexphr,\n" +
                "       sum(CASE WHEN (calcflag=0 and safeflag=0)\n" +
                "               THEN greatest(ggcalchrperday,ggsafehrperday)\n" +
                "               ELSE 0 END) gghrsperday,\n" +
                "       9999 ggworstratio,\n" +
                "       9999 days_since_analysis,\n" +
                "       sum(TABSZGB+INDSSZGB) tab_plus_ind_sz_gb,\n" +
                "       sum(NOKEYROWS) NOKEYROWS,\n" +
                "       sum(updplusdelperday) calc_dmlperday\n" +
                "        from gglinescalc4)\n" +
                "SELECT owner, table_name FROM gglinescalc4" + whereClause + " AND calcflag+safeflag > 0  ORDER BY 1, 2";

        // A row is flagged by calcflag or safeflag, never both, since safeflag requires calcflag =
        // 0. Example with no indexes, 10 GB, 5000 updates plus deletes a day and last analysis 10
        // days ago: impexphr = 160.375*10/3600 ≈ 0.446 and ggcalchrperday =
        // 5000*(10*54.582/1000)/3600 ≈ 0.758. That gives a ratio ≈ 1.70 > 1 and 0.758*3600 ≈ 2729
        // s > 100. Because 10 is not under 7, the safe figures equal these, so calcflag is 1. At
        // 1000 a day the ratio is about 0.34 and neither flag is set.
        setSqlQuery(sqlQuery);
    }
}
