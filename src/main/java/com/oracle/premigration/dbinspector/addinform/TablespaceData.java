/*
 * Reads tablespace and data file details from the source database and keeps them as a pair of
 * lists that are reported in text, HTML and JSON form. getTablespaceData fetches both lists and
 * logs how long that took. Unlike the schema and source database summaries, it turns a
 * CommonException into a warning instead of passing it on.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.dbinspector.addinform.tablespace.DataFiles;
import com.oracle.premigration.dbinspector.addinform.tablespace.TablespaceDetails;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportResultDescriptionTable;

import java.util.List;
import java.util.logging.Level;

import lombok.Value;

@Value()
public class TablespaceData {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(TablespaceData.class.getName());

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.TABLESPACE_DETAILS, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_TBS_DETAILS_INFO", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription(value = "Tablespace Information")
    private List<TablespaceDetails> tablespaceDetails;

    @TextProperty(labelKey = "<none>", section = TextReportSectionName.DATAFILE_DETAILS, serializationClass = TextReportResultDescriptionTable.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_DATA_FILES_DETAILS_INFO", section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription(value = "Data File Information")
    private List<DataFiles> dataFilesDetails;

    public static TablespaceData getTablespaceData(ExecutionContext exeCtx) {
        // This stays null when either fetch throws CommonException, so callers receive null rather
        // than a half-filled object and must check for it. If the data file query fails after the
        // tablespace query succeeds, the tablespace rows are discarded as well.
        TablespaceData tablespaceData = null;
        long startFetchingTablespaceInfo = System.currentTimeMillis();
        try {
            List<TablespaceDetails> tablespaceDetails = TablespaceDetails.getTablespaceDetails(exeCtx);
            List<DataFiles> dataFilesDetails = DataFiles.getDataFiles(exeCtx);
            tablespaceData = new TablespaceData(tablespaceDetails, dataFilesDetails);
        } catch (CommonException e) {
            // The failure is reported at WARNING level with the exception attached, and the method
            // then carries on to the timing log instead of rethrowing.
            String errorMessage = Utilities.getPremigrationErrorText("ERROR2011");
            Utilities.printAndLogErrorMessage(errorMessage, exeCtx.getEnvCtx(), Level.WARNING, e);
        }
        // Logged both after success and after a caught failure, with the time measured from before
        // the first query.
        log.info("Elapsed time fetching tablespace information: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startFetchingTablespaceInfo));
        return tablespaceData;
    }

}
