package com.oracle.premigration.dbinspector.addinform.tablespace;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.DTFL100;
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Generated;
import lombok.Getter;

@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataFiles {
    @Generated
    private  static final PremigrationLogger log = PremigrationLogger.getLogger(DataFiles.class.getName());

    @TextProperty(labelKey = "SRC_DB_DF_FILE_NAME", section = TextReportSectionName.DATAFILE_DETAILS
            , serializationClass = TextReportLabeledValue.class
            , valueHint = TextValueHint.NATURAL_LANGUAGE
    )
    @HtmlProperty(labelKey = "SRC_DB_DF_FILE_NAME", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Name of the database file.")
    private String fileName;

    @TextProperty(labelKey = "SRC_DB_DF_FILE_ID", section = TextReportSectionName.DATAFILE_DETAILS
            , serializationClass = TextReportLabeledValue.class
            , valueHint = TextValueHint.NATURAL_LANGUAGE
    )
    @HtmlProperty(labelKey = "SRC_DB_DF_FILE_ID", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Absolute file number of the database file .")
    private Integer fileId;

    @TextProperty(labelKey = "SRC_DB_TBS_TABLESPACE_NAME", section = TextReportSectionName.DATAFILE_DETAILS
            , serializationClass = TextReportLabeledValue.class
            , valueHint = TextValueHint.NATURAL_LANGUAGE
    )
    @HtmlProperty(labelKey = "SRC_DB_TBS_TABLESPACE_NAME", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Name of the tablespace to which the file belongs.")
    private String tablespaceName;

    @TextProperty(labelKey = "SRC_DB_DF_BYTES", section = TextReportSectionName.DATAFILE_DETAILS
            , serializationClass = TextReportLabeledValue.class
            , valueHint = TextValueHint.NATURAL_LANGUAGE
    )
    @HtmlProperty(labelKey = "SRC_DB_DF_BYTES", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Size of the file in GB.")
    private Double currentSizeGB;

    @HtmlProperty(labelKey = "SRC_DB_DF_BLOCKS", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Size of the file in Oracle blocks.")
    private Double blocks;

    @HtmlProperty(labelKey = "SRC_DB_DF_STATUS", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("File status: AVAILABLE or INVALID (INVALID means that the file number is not in use, for example, a file in a tablespace that was dropped).")
    private String status;

    @HtmlProperty(labelKey = "SRC_DB_DF_AUTO_EXTENSIBLE", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Indicates whether data file is auto extensible.")
    private String autoExtensible;

    @HtmlProperty(labelKey = "SRC_DB_DF_MAX_BYTES", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Maximum file size in bytes.")
    private Double maxBytes;

    @HtmlProperty(labelKey = "SRC_DB_DF_MAX_BLOCKS", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Maximum file size in blocks")
    private Double maxBlocks;

    @HtmlProperty(labelKey = "SRC_DB_DF_INCREMENT_BY", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Number of Oracle blocks used as autoextension increment.")
    private Double incrementBy;

    @HtmlProperty(labelKey = "SRC_DB_DF_USER_BYTES", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("The size of the file available for user data. The actual size of the file minus the USER_BYTES value is used to store file related metadata.")
    private Double userBytes;

    @HtmlProperty(labelKey = "SRC_DB_DF_USER_BLOCKS", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Number of blocks which can be used by the data.")
    private Double userBlocks;

    @HtmlProperty(labelKey = "SRC_DB_DF_ONLINE_STATUS", isClassInfo = false, section = HtmlReportSectionName.SRC_TABLESPACE_INFORMATION)
    @CpatJsonPropertyDescription("Online status of the file.")
    private String onlineStatus;

    public static List<DataFiles> getDataFiles(ExecutionContext exeCtx) throws CommonException {

        final List<DataFiles> dataFiles = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String dataFilesQuery = "SELECT " +
                "  FILE_NAME, " +
                "  FILE_ID, " +
                "  TABLESPACE_NAME, " +
                "  CASE " +
                // Adaptive number of decimal places for the size in GB
                "    WHEN ROUND(BYTES / 1024 / 1024 / 1024, 1) > 0 THEN ROUND(BYTES / 1024 / 1024 / 1024, 1) " +
                "    WHEN ROUND(BYTES / 1024 / 1024 / 1024, 2) > 0 THEN ROUND(BYTES / 1024 / 1024 / 1024, 2) " +
                "    WHEN ROUND(BYTES / 1024 / 1024 / 1024, 3) > 0 THEN ROUND(BYTES / 1024 / 1024 / 1024, 3) " +
                "    WHEN ROUND(BYTES / 1024 / 1024 / 1024, 4) > 0 THEN ROUND(BYTES / 1024 / 1024 / 1024, 4) " +
                "    ELSE ROUND(BYTES / 1024 / 1024 / 1024, 5) " +
                "  END AS GBYTES, " +
                "  BLOCKS, " +
                "  STATUS, " +
                "  AUTOEXTENSIBLE, " +
                "  MAXBYTES, " +
                "  MAXBLOCKS, " +
                "  INCREMENT_BY, " +
                "  USER_BYTES, " +
                "  USER_BLOCKS, " +
                "  ONLINE_STATUS " +
                "FROM SYS.DBA_DATA_FILES";

        log.fine("Fetching data files details with query: " + dataFilesQuery);
        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, dataFilesQuery);
            rs = stmt.executeQuery();

            while (rs.next()) {
            	dataFiles.add(DataFiles.builder()
                        .fileName(rs.getString("FILE_NAME"))
                        .fileId(rs.getInt("FILE_ID"))
                        .tablespaceName(rs.getString("TABLESPACE_NAME"))
                        .currentSizeGB(rs.getDouble("GBYTES"))
                        .blocks(rs.getDouble("BLOCKS"))
                        .status(rs.getString("STATUS"))
                        .autoExtensible(rs.getString("AUTOEXTENSIBLE"))
                        .maxBytes(rs.getDouble("MAXBYTES"))
                        .maxBlocks(rs.getDouble("MAXBLOCKS"))
                        .incrementBy(rs.getDouble("INCREMENT_BY"))
                        .userBytes(rs.getDouble("USER_BYTES"))
                        .userBlocks(rs.getDouble("USER_BLOCKS"))
                        .onlineStatus(rs.getString("ONLINE_STATUS"))
                        .build());
            }

            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));
        } catch (SQLException e) {
            throw new DTFL100(e);
        } finally {
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }

        return dataFiles;
    }
}
