/*
 * Reads every row of the Oracle V$PARAMETER view over the ExecutionContext's connection and turns
 * each row into a DatabaseParameter record that exposes its values through getters only.
 * getDatabaseParameters runs one query, maps its columns into the Lombok builder row by row and
 * returns the records in name order. The field annotations decide which report formats show each
 * value. Resources go back to the context in a finally block, and SQL failures are rethrown as
 * DBPARAM100.
 */
package com.oracle.premigration.dbinspector.addinform.oee;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.exceptions.DBPARAM100;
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

/**
 * Lombok generates builder(), one getter per field and a private all-argument constructor, so
 * outside this class records come only from the builder, and no setters exist after build().
 */
@Builder
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DatabaseParameter {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(DatabaseParameter.class.getName());

    /**
     * name, type and value carry TextProperty, HtmlProperty and CpatJsonPropertyDescription, so
     * they appear in the text, HTML and JSON reports; the three flag fields below lack
     * TextProperty and are left out of the text report.
     */
    @TextProperty(labelKey = "SRC_DB_PARAM_NAME", section = TextReportSectionName.SOURCE_PARAMETER_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_PARAM_NAME", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The name of the database parameter.")
    private String name;

    @TextProperty(labelKey = "SRC_DB_PARAM_TYPE", section = TextReportSectionName.SOURCE_PARAMETER_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_PARAM_TYPE", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The type of the database parameter.")
    private int type;

    /**
     * Not null when filled by getDatabaseParameters, because the query replaces a NULL VALUE with
     * the literal string '(null)'.
     */
    @TextProperty(labelKey = "SRC_DB_PARAM_VALUE", section = TextReportSectionName.SOURCE_PARAMETER_INFO, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "SRC_DB_PARAM_VALUE", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("The value of the database parameter.")
    private String value;

    @HtmlProperty(labelKey = "SRC_DB_PARAM_ISDEFAULT", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the parameter is set to its default value.")
    private String isDefault;

    @HtmlProperty(labelKey = "SRC_DB_PARAM_ISMODIFIED", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the parameter has been modified.")
    private String isModified;

    @HtmlProperty(labelKey = "SRC_DB_PARAM_ISDEPRECATED", section = HtmlReportSectionName.SRC_REDO_INFORMATION, isClassInfo = false)
    @CpatJsonPropertyDescription("Indicates whether the parameter is deprecated.")
    private String isDeprecated;


    /**
     * Builds one record per result row and returns an empty list, not null, when the view yields
     * no rows.
     */
    public static List<DatabaseParameter> getDatabaseParameters(ExecutionContext exeCtx) throws CommonException {

        List<DatabaseParameter> databaseParameters = new ArrayList<>();

        long startTime = System.currentTimeMillis();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // NVL turns a missing VALUE into '(null)' and a missing ISDEPRECATED into 'FALSE', so
        // those two fields are never null; ORDER BY NAME fixes the order of the returned list.
        final String dbParamQuery =  "SELECT NAME, TYPE, NVL(VALUE, '(null)') AS VALUE, ISDEFAULT, ISMODIFIED, NVL(ISDEPRECATED, 'FALSE') AS ISDEPRECATED FROM V$PARAMETER ORDER BY NAME";

        log.fine("Fetching Database Parameters with query: " + dbParamQuery);

        try {
            conn = exeCtx.getConnection();
            stmt = SqlUtils.createPreparedStatement(conn, dbParamQuery);
            rs = stmt.executeQuery();

            while (rs.next()) {

                // NAME, TYPE, VALUE, ISDEFAULT, ISMODIFIED, ISDEPRECATED
                String name = rs.getString("NAME");
                // getInt gives 0 for a NULL TYPE, so a stored 0 and a missing type look the same
                // here.
                int type = rs.getInt("TYPE");
                String value = rs.getString("VALUE");
                String isDefault = rs.getString("ISDEFAULT");
                String isModified = rs.getString("ISMODIFIED");
                String isDeprecated = rs.getString("ISDEPRECATED");

                DatabaseParameter databaseParameter = DatabaseParameter.builder()
                        .name(name)
                        .type(type)
                        .value(value)
                        .isDefault(isDefault)
                        .isModified(isModified)
                        .isDeprecated(isDeprecated)
                        .build();

                databaseParameters.add(databaseParameter);
            }

            // Reached only after the loop ends; a failure jumps to the catch and skips this timing
            // line.
            log.info("Elapsed time for query: " + Utilities.formatTimeInterval(System.currentTimeMillis() - startTime));

        } catch (SQLException e) {
            // Any rows already collected are dropped, since the list is returned only on success.
            throw new DBPARAM100(e);
        } finally {
            // Runs on success and failure alike; objects not yet created when a step failed are
            // still null, which is why all three start as null before the try.
            exeCtx.closeIfNotNull(rs, stmt, conn);
        }

        return databaseParameters;
    }

}
