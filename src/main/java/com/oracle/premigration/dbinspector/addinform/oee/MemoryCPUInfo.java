/*
 * Collects a one-row snapshot of database memory settings, host CPU and memory, instance count and
 * In-Memory Area size for the source database details report. The static factory takes a
 * connection from the execution context and runs one query over the cluster-wide GV$ views. It
 * copies the resulting row into a builder-made instance whose fields carry HTML label keys and
 * JSON descriptions for the report writers. SQL failures are rethrown as MEMCPUI100, and the
 * result set, statement and connection are released through the context in a finally block.
 */
package com.oracle.premigration.dbinspector.addinform.oee;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.MEMCPUI100;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Instances come only from the Lombok builder, since the all-arguments constructor is private, and
 * are read through the generated getters; the factory method below is where they are filled.
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class MemoryCPUInfo {

    /**
     * Each CTE is an aggregate without GROUP BY, so each yields exactly one row and the comma
     * cross join returns one row. SUM over GV$ views adds the value from every instance, so on a
     * cluster the parameters, CPU counts and host memory are totals across instances. Byte values
     * are divided by 1024^3 and rounded to 4 places: an sga_target of 8589934592 gives SGA_GB 8.0.
     * The type is AMM when memory_target > 0, else ASMM when sga_target > 0, else MANUAL; a NULL
     * memory_target fails the first test and falls through.
     */
    private static final String MEM_CPU_QUERY = "WITH   system_params AS (    SELECT       SUM(CASE WHEN name = 'memory_target' THEN value END) AS memory_target,      SUM(CASE WHEN name = 'sga_target' THEN value END) AS sga_target,      SUM(CASE WHEN name = 'pga_aggregate_target' THEN value END) AS pga_target,      SUM(CASE WHEN name = 'vector_memory_size' THEN value END) AS vector_memory_size    FROM       GV$SYSTEM_PARAMETER2  ),  os_statistics AS (    SELECT       SUM(CASE WHEN stat_name = 'NUM_CPU_CORES' THEN value END) AS cpu_core_count,      SUM(CASE WHEN stat_name = 'NUM_CPUS' THEN value END) AS cpu_count,      SUM(CASE WHEN stat_name = 'PHYSICAL_MEMORY_BYTES' THEN value END) AS physical_memory_bytes    FROM       GV$OSSTAT  ),  instance_info AS (    SELECT       COUNT(*) AS instance_count    FROM       GV$INSTANCE  ),  in_memory_size AS (    SELECT       SUM(value) AS total_in_memory_size    FROM       GV$SGA    WHERE       name = 'In-Memory Area'  ) SELECT   ii.instance_count as INSTANCE_COUNT,  ROUND((sp.sga_target + sp.pga_target) / POWER(1024, 3), 4) AS DATABASE_MEMORY_GB,  ROUND(sp.sga_target / POWER(1024, 3), 4) AS SGA_GB,  ROUND(sp.pga_target / POWER(1024, 3), 4) AS PGA_GB,  ROUND(sp.vector_memory_size / POWER(1024, 3), 4) AS VECTOR_MEM_GB,  CASE     WHEN sp.memory_target > 0 THEN 'AMM'     ELSE CASE       WHEN sp.sga_target > 0 THEN 'ASMM'       ELSE 'MANUAL'     END   END AS MEMORY_MANAGEMENT_TYPE,  os.cpu_core_count,  os.cpu_count,  ROUND(os.physical_memory_bytes / POWER(1024, 3), 4) AS PHYSICAL_MEMORY_GB,  ROUND(ims.total_in_memory_size / POWER(1024, 3), 4) AS IN_MEMORY_SIZE_GB FROM   system_params sp,  os_statistics os,  instance_info ii,  in_memory_size ims";

    private static final PremigrationLogger log = PremigrationLogger.getLogger(MemoryCPUInfo.class.getName());

    /**
     * Row count of GV$INSTANCE, so 1 for a single instance and the number of instances listed
     * there on a cluster.
     */
    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_INSTCNT_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Number of instances in the database.")
    private Long instanceCount;

    /**
     * One of AMM, ASMM or MANUAL, as picked by the nested CASE in the query.
     */
    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_MGMTTYPE_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Type of memory management used by the database (e.g., AMM, ASMM, MANUAL).")
    private String memoryManagementType;

    /**
     * sga_target plus pga_aggregate_target in GB; if either is NULL the sum is NULL and the field
     * gets 0.0, because JDBC getDouble maps SQL NULL to 0.
     */
    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_DBMEMGB_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Total amount of memory allocated to the database in GB.")
    private Double databaseMemoryGB;

    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_PHYSMEMGB_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Amount of physical memory available on the host machine in GB.")
    private Double physicalMemoryGB;

    /**
     * Sum of the In-Memory Area rows of GV$SGA; with no such rows the SUM is NULL and this becomes
     * 0.0.
     */
    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_INMEMGB_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Size of the in-memory area in GB.")
    private Double inMemorySizeGB;

    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_SGAGB_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Size of the System Global Area (SGA) in GB.")
    private Double sgaGB;

    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_PGAGB_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Size of the Program Global Area (PGA) in GB.")
    private Double pgaGB;

    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_VECMEMGB_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Vector memory size in GB.")
    private Double vectorMemorySizeGB;

    /**
     * Summed NUM_CPU_CORES from GV$OSSTAT; read with getInt, so a missing statistic yields 0
     * rather than null.
     */
    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_CORECNT_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Number of CPU cores available on the host machine.")
    private Integer cpuCoreCount;

    @HtmlProperty(labelKey = "SRC_DB_MEMORY_CPU_CPUCNT_LABEL", section = HtmlReportSectionName.SRC_DATABASE_DETAILS, isClassInfo = false)
    @CpatJsonPropertyDescription("Number of CPUs available on the host machine.")
    private Integer cpuCount;

    /**
     * Runs the query once and returns the filled instance, or null if the result set has no row,
     * so callers must allow for a null result.
     */
    public static MemoryCPUInfo getMemoryCPUInfo(ExecutionContext exeCtx) throws CommonException {

        MemoryCPUInfo memCpuInfo = null;
        long startTime = System.currentTimeMillis();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String memCpuQuery = "WITH   system_params AS (    SELECT       SUM(CASE WHEN name = 'memory_target' THEN value END) AS memory_target,      SUM(CASE WHEN name = 'sga_target' THEN value END) AS sga_target,      SUM(CASE WHEN name = 'pga_aggregate_target' THEN value END) AS pga_target,      SUM(CASE WHEN name = 'vector_memory_size' THEN value END) AS vector_memory_size    FROM       GV$SYSTEM_PARAMETER2  ),  os_statistics AS (    SELECT       SUM(CASE WHEN stat_name = 'NUM_CPU_CORES' THEN value END) AS cpu_core_count,      SUM(CASE WHEN stat_name = 'NUM_CPUS' THEN value END) AS cpu_count,      SUM(CASE WHEN stat_name = 'PHYSICAL_MEMORY_BYTES' THEN value END) AS physical_memory_bytes    FROM       GV$OSSTAT  ),  instance_info AS (    SELECT       COUNT(*) AS instance_count    FROM       GV$INSTANCE  ),  in_memory_size AS (    SELECT       SUM(value) AS total_in_memory_size    FROM       GV$SGA    WHERE       name = 'In-Memory Area'  ) SELECT   ii.instance_count as INSTANCE_COUNT,  ROUND((sp.sga_target + sp.pga_target) / POWER(1024, 3), 4) AS DATABASE_MEMORY_GB,  ROUND(sp.sga_target / POWER(1024, 3), 4) AS SGA_GB,  ROUND(sp.pga_target / POWER(1024, 3), 4) AS PGA_GB,  ROUND(sp.vector_memory_size / POWER(1024, 3), 4) AS VECTOR_MEM_GB,  CASE     WHEN sp.memory_target > 0 THEN 'AMM'     ELSE CASE       WHEN sp.sga_target > 0 THEN 'ASMM'       ELSE 'MANUAL'     END   END AS MEMORY_MANAGEMENT_TYPE,  os.cpu_core_count,  os.cpu_count,  ROUND(os.physical_memory_bytes / POWER(1024, 3), 4) AS PHYSICAL_MEMORY_GB,  ROUND(ims.total_in_memory_size / POWER(1024, 3), 4) AS IN_MEMORY_SIZE_GB FROM   system_params sp,  os_statistics os,  instance_info ii,  in_memory_size ims";

        // Logs the class constant, which is the text prepared and executed below.
        log.fine("Fetching Memory and CPU Info with query: " + MEM_CPU_QUERY);

        try{
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, MEM_CPU_QUERY);
            rs = stmt.executeQuery();

            // Only the first row is read; the unaliased cpu_core_count and cpu_count columns are
            // looked up in upper case, as Oracle reports unquoted identifiers.
            if (rs.next()) {
                memCpuInfo = MemoryCPUInfo.builder()
                    .instanceCount(rs.getLong("INSTANCE_COUNT"))
                    .databaseMemoryGB(rs.getDouble("DATABASE_MEMORY_GB"))
                    .sgaGB(rs.getDouble("SGA_GB"))
                    .pgaGB(rs.getDouble("PGA_GB"))
                    .vectorMemorySizeGB(rs.getDouble("VECTOR_MEM_GB"))
                    .memoryManagementType(rs.getString("MEMORY_MANAGEMENT_TYPE"))
                    .physicalMemoryGB(rs.getDouble("PHYSICAL_MEMORY_GB"))
                    .inMemorySizeGB(rs.getDouble("IN_MEMORY_SIZE_GB"))
                    .cpuCoreCount(rs.getInt("CPU_CORE_COUNT"))
                    .cpuCount(rs.getInt("CPU_COUNT"))
                    .build();
            }
            // The elapsed time covers connecting, preparing, executing and mapping; it is not
            // logged when the query fails.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } 
        catch(SQLException e){
            // Wraps the SQLException so callers only handle CommonException; the finally block
            // still closes the resources.
            throw new MEMCPUI100(e);
        }
        finally{
            // Resources are passed in reverse order of opening; any of them may still be null if
            // an earlier step failed before creating it.
            exeCtx.closeIfNotNull(rs,stmt,conn);
        }
    
        return memCpuInfo;
    }
}
