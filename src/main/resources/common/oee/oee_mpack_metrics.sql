DECLARE
  -- OEE metrics (--gatherdetails oee_full). The program runs this file
  -- as one anonymous PL/SQL block and writes the DBMS_OUTPUT lines, one CSV row each, unchanged to
  -- <prefix>mpack_metrics.csv. The row layout is DBID,INST_ID,METRIC_NAME,METRIC_VALUE. INST_ID is empty
  -- for database-wide metrics. Counters from GV$SYSSTAT are cumulative since instance startup
  -- (see UPTIME_SECONDS). No bind markers, SQL*Plus commands or JDBC escapes may appear here.
  v_dbid NUMBER;

  PROCEDURE put_row(p_inst_id NUMBER, p_name VARCHAR2, p_value VARCHAR2) IS
  BEGIN
    DBMS_OUTPUT.PUT_LINE(v_dbid || ',' || p_inst_id || ',' || p_name || ',"' || REPLACE(p_value, '"', '""') || '"');
  END;
BEGIN
  SELECT DBID INTO v_dbid FROM V$DATABASE;
  DBMS_OUTPUT.PUT_LINE('DBID,INST_ID,METRIC_NAME,METRIC_VALUE');

  FOR r IN (SELECT NAME, LOG_MODE, PLATFORM_NAME FROM V$DATABASE) LOOP
    put_row(NULL, 'DB_NAME', r.NAME);
    put_row(NULL, 'LOG_MODE', r.LOG_MODE);
    put_row(NULL, 'PLATFORM_NAME', r.PLATFORM_NAME);
  END LOOP;

  FOR r IN (SELECT INST_ID, INSTANCE_NAME, HOST_NAME, VERSION,
                   ROUND((SYSDATE - STARTUP_TIME) * 86400) UPTIME_SECONDS
              FROM GV$INSTANCE ORDER BY INST_ID) LOOP
    put_row(r.INST_ID, 'INSTANCE_NAME', r.INSTANCE_NAME);
    put_row(r.INST_ID, 'HOST_NAME', r.HOST_NAME);
    put_row(r.INST_ID, 'VERSION', r.VERSION);
    put_row(r.INST_ID, 'UPTIME_SECONDS', TO_CHAR(r.UPTIME_SECONDS));
  END LOOP;

  FOR r IN (SELECT INST_ID, STAT_NAME, VALUE FROM GV$OSSTAT
             WHERE STAT_NAME IN ('NUM_CPUS', 'NUM_CPU_CORES', 'NUM_CPU_SOCKETS', 'PHYSICAL_MEMORY_BYTES', 'LOAD')
             ORDER BY INST_ID, STAT_NAME) LOOP
    put_row(r.INST_ID, 'OS_' || r.STAT_NAME, TO_CHAR(r.VALUE));
  END LOOP;

  FOR r IN (SELECT INST_ID, NAME, VALUE FROM GV$PARAMETER
             WHERE NAME IN ('cpu_count', 'sga_target', 'sga_max_size', 'pga_aggregate_target', 'memory_target',
                            'inmemory_size', 'db_block_size', 'cluster_database')
             ORDER BY INST_ID, NAME) LOOP
    put_row(r.INST_ID, 'PARAM_' || UPPER(r.NAME), r.VALUE);
  END LOOP;

  FOR r IN (SELECT INST_ID, NAME, VALUE FROM GV$SYSSTAT
             WHERE NAME IN ('DB time', 'CPU used by this session', 'user calls', 'execute count', 'user commits',
                            'logons cumulative', 'redo size', 'physical read total IO requests',
                            'physical write total IO requests', 'physical read total bytes', 'physical write total bytes')
             ORDER BY INST_ID, NAME) LOOP
    put_row(r.INST_ID, 'STAT_' || UPPER(REPLACE(r.NAME, ' ', '_')), TO_CHAR(r.VALUE));
  END LOOP;

  FOR r IN (SELECT (SELECT NVL(SUM(BYTES), 0) FROM V$DATAFILE) DATAFILE_BYTES,
                   (SELECT NVL(SUM(BYTES), 0) FROM V$TEMPFILE) TEMPFILE_BYTES,
                   (SELECT NVL(SUM(BYTES), 0) FROM DBA_SEGMENTS) SEGMENT_BYTES
              FROM DUAL) LOOP
    put_row(NULL, 'DATAFILE_BYTES', TO_CHAR(r.DATAFILE_BYTES));
    put_row(NULL, 'TEMPFILE_BYTES', TO_CHAR(r.TEMPFILE_BYTES));
    put_row(NULL, 'SEGMENT_BYTES', TO_CHAR(r.SEGMENT_BYTES));
  END LOOP;
END;
