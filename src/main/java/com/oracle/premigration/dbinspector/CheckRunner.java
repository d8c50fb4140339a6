package com.oracle.premigration.dbinspector;

import com.oracle.premigration.dbinspector.fixups.Fixable;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import lombok.Generated;

/**
 * Runner for checks and fixups.
 */
public class CheckRunner {
  @Generated
  private static final PremigrationLogger log = PremigrationLogger.getLogger(
    CheckRunner.class.getName()
  );

  private CheckRunner() {
    // no-op
  }

  public static void runCheck(
    ExecutionContext exeCtx,
    Check check,
    List<String> reportAnalysisNotes
  ) throws CommonException {
    String checkName = check.getName();

    if (check.isSkipExecution()) {
      log.info(
        "Skipping Execution of Check: " +
        checkName +
        ".  Skip reason: " +
        check.getErrorMessage()
      );
      return;
    }

    log.info("Running: " + check);
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
      long start = System.currentTimeMillis();
      conn = exeCtx.getConnection();
      log.fine(
        "Elapsed time obtaining a connection: " +
        Utilities.formatTimeInterval(System.currentTimeMillis() - start)
      );

      String sql = check.getSqlQuery();
      check.setExecutedSQL(sql);

      start = System.currentTimeMillis();
      stmt = SqlUtils.createPreparedStatement(conn, sql);
      log.fine(
        "Elapsed time preparing statement: " +
        Utilities.formatTimeInterval(System.currentTimeMillis() - start)
      );

      start = System.currentTimeMillis();
      rs = stmt.executeQuery();
      log.fine(
        "Elapsed time executing query: " +
        Utilities.formatTimeInterval(System.currentTimeMillis() - start)
      );

      rs.setFetchSize(500);

      start = System.currentTimeMillis();
      List<Map<String, String>> relevantObjects = check.resultSetToListMap(
        rs,
        exeCtx
      );
      log.fine(
        "Elapsed time producing " +
        relevantObjects.size() +
        " relevant data objects: " +
        Utilities.formatTimeInterval(System.currentTimeMillis() - start)
      );

      // The same list is later trimmed in place by trimRelevantObjects().
      check.setRelevantObjectsData(relevantObjects);

      generateFixupForCheck(check, exeCtx);

      Integer maxRelevantObjects = exeCtx
        .getParsedArgs()
        .getMaxRelevantObjects();
      trimRelevantObjects(maxRelevantObjects, relevantObjects, check);

      List<String> notesMessages = check.fetchNotesMessages(exeCtx);
      if (notesMessages != null) {
        reportAnalysisNotes.addAll(notesMessages);
      }
    } catch (SQLException e) {
      check.setRelevantObjectsData(Collections.emptyList());
      check.setResult(CheckResult.FATAL);
      String sqlForLog = check.getExecutedSQL() == null
        ? check.getSqlQuery()
        : check.getExecutedSQL();
      log.warning("Error executing query: " + sqlForLog);
      String checkFailMsg = Utilities.getPremigrationErrorText(
        "ERROR2000",
        e,
        checkName
      );
      check.setErrorMessage(checkFailMsg);
      Utilities.printAndLogErrorMessage(checkFailMsg, exeCtx.getEnvCtx(), Level.SEVERE, e);
    } finally {
      exeCtx.closeIfNotNull(rs, stmt, conn);
    }
  }

  private static void trimRelevantObjects(
    Integer maxRelevantObjects,
    List<Map<String, String>> relevantObjects,
    Check check
  ) {
    if (maxRelevantObjects == null) {
      return;
    }

    int omittedObjectCount = 0;

    if (maxRelevantObjects == 0) {
      omittedObjectCount = relevantObjects.size();
      relevantObjects.clear();
    } else {
      while (relevantObjects.size() > maxRelevantObjects) {
        omittedObjectCount++;
        relevantObjects.remove(relevantObjects.size() - 1);
      }
    }

    check.setOmittedRelevantObjectsCount(omittedObjectCount);
  }

  private static void generateFixupForCheck(
    Check check,
    ExecutionContext exeCtx
  ) {
    if (
      exeCtx.getParsedArgs().isGenFixups() &&
      check.getResult() != CheckResult.PASS &&
      check instanceof Fixable
    ) {
      Fixable fixableCheck = (Fixable) check;
      try {
        fixableCheck.generateFixups(exeCtx);
      } catch (Exception e) {
        String errorMessage = Utilities.getPremigrationErrorText(
          "ERROR3000",
          e
        );
        log.severe(errorMessage);
        check.setErrorMessage(errorMessage);
      }

      if (exeCtx.getParsedArgs().isGenZipFile() && check.getFixups() != null) {
        for (Fixup fixup : check.getFixups()) {
          exeCtx.getZipContents().add(fixup);
        }
      }
    }
  }
}
