/*
 * Reads every row of SYS.NLS_DATABASE_PARAMETERS through the connection supplied by an
 * ExecutionContext and turns each row into an immutable name/value pair, whose field annotations
 * feed the text, HTML and JSON reports. The static fetch method opens a statement, walks the
 * result set in parameter-name order, builds one instance per row and returns them as a list.
 * Instances can be created only through the Lombok builder, because the all-arguments constructor
 * is private. Any SQL failure is rethrown as NLSDBPR100, and the result set, statement and
 * connection are passed back to the context on every exit.
 */
package com.oracle.premigration.dbinspector.addinform.oee;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.NLSDBPR100;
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
import lombok.Getter;

@Getter
@Builder
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class NlsDatabaseParameter {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(NlsDatabaseParameter.class.getName());

    /**
     * Both report annotations use the same label key, so the text and HTML reports show this
     * column under one shared heading.
     */
    @TextProperty(
            labelKey = "SRC_NLS_PARAMS_PARAMETER",
            section = TextReportSectionName.NLS_PARAMETER_INFO,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE
    )
    @HtmlProperty(
            labelKey = "SRC_NLS_PARAMS_PARAMETER",
            section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION,
            isClassInfo = false
    )
    @CpatJsonPropertyDescription("The name of the NLS database parameter.")
    private String parameter;

    @TextProperty(
            labelKey = "SRC_NLS_PARAMS_VALUE",
            section = TextReportSectionName.NLS_PARAMETER_INFO,
            serializationClass = TextReportLabeledValue.class,
            valueHint = TextValueHint.NATURAL_LANGUAGE
    )
    @HtmlProperty(
            labelKey = "SRC_NLS_PARAMS_VALUE",
            section = HtmlReportSectionName.SRC_NLS_PARAMETERS_INFORMATION,
            isClassInfo = false
    )
    @CpatJsonPropertyDescription("The value of the NLS database parameter.")
    private String value;

    /**
     * Returns the rows in the order the query sorts them, by PARAMETER. An empty view gives an
     * empty list rather than null. Column values are stored exactly as returned, so a null VALUE
     * stays null in the built object.
     */
    public static List<NlsDatabaseParameter> getNlsDatabaseParameters(ExecutionContext exeCtx) throws CommonException {

        List<NlsDatabaseParameter> nlsDatabaseParameters = new ArrayList<>();

        // Timing starts before the connection is acquired, so the logged interval covers
        // connection and statement setup as well as the fetch.
        long startTime = System.currentTimeMillis();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String redoSizeQuery = "SELECT PARAMETER, VALUE FROM SYS.NLS_DATABASE_PARAMETERS  ORDER BY PARAMETER ";
        log.fine ("Fetching NLS Database Parameters with query: " + redoSizeQuery);

        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, redoSizeQuery);

            rs = stmt.executeQuery();
            while (rs.next()) {
                String name = rs.getString("PARAMETER");
                String value = rs.getString("VALUE");

                NlsDatabaseParameter databaseParameter = NlsDatabaseParameter.builder()
                        .parameter(name)
                        .value(value)
                        .build();

                nlsDatabaseParameters.add(databaseParameter);
            }
            // Reached only when no exception was thrown, so a failed query logs no elapsed time.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

        } catch (SQLException e) {
            throw new NLSDBPR100(e);
        } finally {
            // Runs whether the loop finished or the SQLException was wrapped and thrown. Any of
            // the three handles may still be null if an earlier step failed. They are passed in
            // the reverse of the order in which they were opened.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }
        return nlsDatabaseParameters;
    }
}
