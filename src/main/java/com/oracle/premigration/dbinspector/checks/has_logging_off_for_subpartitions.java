/*
 * Lists table subpartitions whose effective logging mode is NO. It falls back to the tablespace's
 * LOGGING when the subpartition's own value is null, and it leaves out tablespaces with force
 * logging.
 */
package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.CheckFiltrationMetadata;

public class has_logging_off_for_subpartitions extends has_logging_off {

  @Override
  public void initFiltrationMetadata() {
    this.setFiltrationMetadata(CheckFiltrationMetadata.builder()
      .schemaOwnerColumn("TABLE_OWNER")
      .objectNameColumn("TABLE_NAME")
      .objectTypeFixed("TABLE")
      .build());
  }

  @Override
  public void prepare(ExecutionContext exeCtx) {
    // Lets the parent skip on database force logging before any query is built.
    super.prepare(exeCtx);

    if (!this.isSkipExecution()) {

      String whereClause = SqlUtils.createWhereClauseForColumn(exeCtx, "TABLE_OWNER");
      // The where clause has to open the predicate list, because every later condition starts with
      // AND. The join on TABLESPACE_NAME pairs each subpartition with its tablespace's LOGGING and
      // FORCE_LOGGING values.
      String sqlQuery = "" +
        "SELECT " +
        " SP.TABLE_OWNER, SP.TABLE_NAME, SP.SUBPARTITION_NAME " +
        " FROM SYS.DBA_TAB_SUBPARTITIONS SP, SYS.DBA_TABLESPACES TS " +
        whereClause + " " +
        " AND NVL(SP.LOGGING, " +
        "      (CASE TS.LOGGING " +
        "        WHEN 'LOGGING' THEN 'YES' " +
        "        WHEN 'NOLOGGING' THEN 'NO' " +
        "        ELSE NULL " +
        "       END) " +
        "    ) = 'NO'  " +
        " AND SP.TABLESPACE_NAME = TS.TABLESPACE_NAME  " +
        " AND NOT NVL(TS.FORCE_LOGGING, 'NO') = 'YES' " +
        " ORDER BY 1,2,3";

      setSqlQuery(sqlQuery);
    }
  }
}
