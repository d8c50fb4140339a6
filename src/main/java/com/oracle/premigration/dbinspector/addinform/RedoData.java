/*
 * Gathers redo information from the source database into one immutable value for the text, HTML
 * and JSON reports. getRedoData reads the log mode from V$DATABASE, then has RedoHistory,
 * RedoSize, RedoLogs and StandByLogs fetch their rows, all through the same ExecutionContext. The
 * value is built only if every one of those fetches succeeds. The field annotations place each
 * part in its own text report section, and all parts under the same HTML redo section.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.addinform.redo.RedoHistory;
import com.oracle.premigration.dbinspector.addinform.redo.RedoLogs;
import com.oracle.premigration.dbinspector.addinform.redo.RedoSize;
import com.oracle.premigration.dbinspector.addinform.redo.StandByLogs;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;
import com.oracle.premigration.reports.text.serialization.TextReportResultDescriptionTable;

import java.util.List;
import java.util.logging.Level;

import lombok.Value;

@Value
public class RedoData {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(RedoData.class.getName());

    @TextProperty(labelKey = "SRC_LOG_MODE",
            valueHint = TextValueHint.NATURAL_LANGUAGE,
            serializationClass = TextReportLabeledValue.class,
            section = TextReportSectionName.REDO_LOG_MODE)
    @HtmlProperty(labelKey = "SRC_LOG_MODE",
            isClassInfo = false,
            section = HtmlReportSectionName.SRC_REDO_INFORMATION)
    @CpatJsonPropertyDescription("The LOG_MODE from V$DATABASE; typically ARCHIVELOG or NOARCHIVELOG")
    String logMode;

    /**
     * This and the other three list fields are written as result description tables, each into its
     * own text report section.
     */
    @TextProperty(labelKey = "<none>",
            valueHint = TextValueHint.NATURAL_LANGUAGE,
            serializationClass = TextReportResultDescriptionTable.class,
            section = TextReportSectionName.REDO_SIZE)
    @HtmlProperty(labelKey = "SRC_REDO_SIZE_INFO",
            isClassInfo = false,
            section = HtmlReportSectionName.SRC_REDO_INFORMATION)
    @CpatJsonPropertyDescription("GV$SYSSTAT Redo size information")
    List<RedoSize> sysStatRedoSize;

    @TextProperty(labelKey = "<none>",
            valueHint = TextValueHint.NATURAL_LANGUAGE,
            serializationClass = TextReportResultDescriptionTable.class,
            section = TextReportSectionName.REDO_HISTORY)
    @HtmlProperty(labelKey = "SRC_REDO_HISTORY_INFO",
            isClassInfo = false,
            section = HtmlReportSectionName.SRC_REDO_INFORMATION)
    @CpatJsonPropertyDescription("Redo history data")
    List<RedoHistory> redoHistory;

    @TextProperty(labelKey = "<none>",
            valueHint = TextValueHint.NATURAL_LANGUAGE,
            serializationClass = TextReportResultDescriptionTable.class,
            section = TextReportSectionName.REDO_LOGS)
    @HtmlProperty(labelKey = "SRC_REDO_LOGS_INFO",
            isClassInfo = false,
            section = HtmlReportSectionName.SRC_REDO_INFORMATION)
    @CpatJsonPropertyDescription("Redo logs data")
    List<RedoLogs> redoLogs;

    @TextProperty(labelKey = "<none>",
            valueHint = TextValueHint.NATURAL_LANGUAGE,
            serializationClass = TextReportResultDescriptionTable.class,
            section = TextReportSectionName.REDO_STD_LOGS)
    @HtmlProperty(labelKey = "SRC_STANDBY_LOGS_INFO",
            isClassInfo = false,
            section = HtmlReportSectionName.SRC_REDO_INFORMATION)
    @CpatJsonPropertyDescription("Stand By logs data")
    List<StandByLogs> standByLogs;

    /**
     * Returns null rather than a partial object when any of the five fetches throws
     * CommonException; that failure is reported as a warning with message ERROR2011, so callers
     * must handle a null result.
     */
    public static RedoData getRedoData(final ExecutionContext exeCtx) {
        RedoData redoData = null;
        // Start time in milliseconds, used for the elapsed-time log line after the try block.
        long startFetchingRedoInfo = System.currentTimeMillis();
        try {
            String logMode = SqlUtils.getSingleString("SELECT LOG_MODE FROM V$DATABASE", exeCtx);
            List<RedoHistory> redoHistory = RedoHistory.getRedoHistory(exeCtx);
            List<RedoSize> redoSizes = RedoSize.getRedoSizeData(exeCtx);
            List<RedoLogs> redoLogs = RedoLogs.getRedoLogs(exeCtx);
            List<StandByLogs> standByLogs = StandByLogs.getStandByLogs(exeCtx);
            // Arguments follow field order, not fetch order: redo sizes go second, after the log
            // mode, even though redo history is fetched first.
            redoData = new RedoData(
                    logMode,
                    redoSizes,
                    redoHistory,
                    redoLogs,
                    standByLogs
            );
        } catch (CommonException e) {
            String errorMessage = Utilities.getPremigrationErrorText("ERROR2011");
            Utilities.printAndLogErrorMessage(errorMessage, exeCtx.getEnvCtx(), Level.WARNING, e);
        }
        // Reached after both success and a caught CommonException, so the elapsed time is logged
        // either way; any other exception propagates and skips this line.
        log.info("Elapsed time fetching Redo information: "
                + Utilities.formatTimeInterval(System.currentTimeMillis() - startFetchingRedoInfo));

        return redoData;
    }

}
