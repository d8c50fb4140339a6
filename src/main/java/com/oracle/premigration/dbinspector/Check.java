package com.oracle.premigration.dbinspector;

import com.oracle.premigration.commons.Constants;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.dbinspector.fixups.Fixup;
import com.oracle.premigration.dbinspector.fixups.FixupFileHelper;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;
import com.oracle.premigration.reports.CheckFiltrationMetadata;
import com.oracle.premigration.reports.html.sections.HtmlProperty;
import com.oracle.premigration.reports.html.sections.HtmlReportSectionName;
import com.oracle.premigration.reports.json.CpatJsonIgnore;
import com.oracle.premigration.reports.text.TextProperty;
import com.oracle.premigration.reports.text.TextReportSectionName;
import com.oracle.premigration.reports.text.TextValueHint;
import com.oracle.premigration.reports.text.serialization.TextReportLabeledValue;
import com.oracle.premigration.reports.text.serialization.TextReportTable;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * Base of every migration check. A check declares in its constructor where it applies (lockdown
 * profiles, target clouds, migration methods, scope) and how it is grouped, builds its query in
 * prepare(), and gets its result once its relevant objects are known.
 *
 * <p>The report writers read the fields of this class by reflection: the text report the fields
 * carrying {@code @TextProperty}, the HTML report those carrying {@code @HtmlProperty} (by field
 * name), the JSON report the public getters.
 */
public abstract class Check {

    private static final PremigrationLogger log = PremigrationLogger.getLogger(Check.class.getName());

    protected static final Language lang = Language.getInstance();

    /**
     * Orders checks by descending severity of their result (FATAL first). List.sort is stable, so
     * checks with the same result keep their order.
     */
    public static final Comparator<Check> groupByResult =
            (a, b) -> b.getResult().compareSeverityTo(a.getResult());

    public enum Scope {
        /** Applies to the whole instance: not run when only some schemas are analysed. */
        INSTANCE,
        /** Applies to the analysed schemas, in either analysis mode. */
        SCHEMA,
        /** Run only when some schemas are analysed, not in a FULL analysis. */
        SCHEMA_ONLY,
        /** Run in every analysis mode. */
        UNIVERSAL
    }

    public enum Group {
        SOURCE,
        TARGET,
        MIGRATION_METHOD,
        OTHER
    }

    // ---------------------------------------------------------------------------------------
    // Report fields
    // ---------------------------------------------------------------------------------------

    @TextProperty(labelKey = "CHECK_NAME_LABEL", section = TextReportSectionName.CHECK_TITLE, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.METADATA)
    @HtmlProperty(labelKey = "CHECK_NAME_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    private final String name = getClass().getSimpleName();

    @TextProperty(labelKey = "CHECK_RESULT_LABEL", section = TextReportSectionName.CHECK_TITLE, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.METADATA)
    @HtmlProperty(labelKey = "CHECK_RESULT_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    @Setter
    private CheckResult result;

    @TextProperty(labelKey = "CHECK_1_DESCRIPTION_LABEL", section = TextReportSectionName.CHECK_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "CHECK_1_DESCRIPTION_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    private final String shortTitle = lang.txt(messageKey(Constants.CHK_TITLE_SUFFIX));

    @TextProperty(labelKey = "CHECK_2_RULE_LABEL", section = TextReportSectionName.CHECK_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "CHECK_2_RULE_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    private final String rule = lang.txt(messageKey(Constants.CHK_RULE_SUFFIX));

    @TextProperty(labelKey = "CHECK_3_IMPACT_LABEL", section = TextReportSectionName.CHECK_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "CHECK_3_IMPACT_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    private final String impact = lang.txt(messageKey(Constants.CHK_IMPACT_SUFFIX));

    /** Starts as the check's ACTION text; checks may extend or replace it. */
    @TextProperty(labelKey = "CHECK_4_ACTION_LABEL", section = TextReportSectionName.CHECK_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "CHECK_4_ACTION_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    @Setter
    private String action = lang.txt(messageKey(Constants.CHK_ACTION_SUFFIX));

    /** Why the check failed or was skipped, or other information on how it was evaluated. */
    @TextProperty(labelKey = "CHECK_5_MESSAGE_LABEL", section = TextReportSectionName.CHECK_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.NATURAL_LANGUAGE)
    @HtmlProperty(labelKey = "CHECK_5_MESSAGE_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    @Setter
    private String errorMessage;

    /**
     * Never null: a skipped check keeps this empty list. The list handed to the setter is kept as
     * is, so a caller that trims it afterwards trims the check's data.
     */
    @TextProperty(labelKey = "CHECK_6_RELEVANT_OBJECTS_LABEL", section = TextReportSectionName.CHECK_DETAILS, serializationClass = TextReportTable.class, valueHint = TextValueHint.TABLE)
    @HtmlProperty(labelKey = "CHECK_6_RELEVANT_OBJECTS_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    private List<Map<String, String>> relevantObjectsData = new ArrayList<>();

    @TextProperty(labelKey = "CHECK_7_EXECUTED_SQL_LABEL", section = TextReportSectionName.CHECK_DETAILS, serializationClass = TextReportLabeledValue.class, valueHint = TextValueHint.SQL_TEXT)
    @HtmlProperty(labelKey = "CHECK_7_EXECUTED_SQL_LABEL", section = HtmlReportSectionName.CHECK_LIST, isClassInfo = false)
    @Getter
    @Setter
    private String executedSQL;

    // ---------------------------------------------------------------------------------------
    // Applicability, filled by each check's constructor
    // ---------------------------------------------------------------------------------------

    @Getter
    private final List<LockdownProfile> lockdownProfiles = new ArrayList<>();

    @Getter
    private final List<TargetCloud> targetCloud = new ArrayList<>();

    @Getter
    private final List<MigrationMethod> migrationMethods = new ArrayList<>();

    @Getter
    @Setter
    private Scope scope;

    @Getter
    @Setter
    private Group grouping;

    /** The result of a check that found relevant objects, unless determineResult() says otherwise. */
    @Getter(onMethod_ = @CpatJsonIgnore)
    @Setter
    private CheckResult declarativeResult;

    // ---------------------------------------------------------------------------------------
    // Execution state
    // ---------------------------------------------------------------------------------------

    @Getter(onMethod_ = @CpatJsonIgnore)
    @Setter
    private String sqlQuery;

    @Getter
    private boolean skipExecution;

    /** Rows rejected by the user's report filter before the result was decided. */
    @Getter
    @Setter
    private List<Map<String, String>> filteredObjectsData;

    @Getter
    @Setter
    private Integer omittedFilteredObjectsCount;

    /** Rows removed by the post-execution report filter. */
    @Getter
    @Setter
    private List<Map<String, String>> postFilteredObjectsData;

    /** Relevant objects left out of relevantObjectsData by the --maxrelevantobjects cap. */
    @Getter
    @Setter
    private int omittedRelevantObjectsCount;

    /** Null for checks that do not take part in report filtering. */
    @Getter
    @Setter
    private CheckFiltrationMetadata filtrationMetadata;

    /** Null until the first fixup is added. */
    @Getter
    @Setter(AccessLevel.NONE)
    private List<Fixup> fixups;

    // ---------------------------------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------------------------------

    /**
     * Builds the check's query (setSqlQuery) for this execution context, or skips the check.
     */
    public abstract void prepare(ExecutionContext exeCtx);

    public List<Map<String, String>> resultSetToListMap(ResultSet rs, ExecutionContext exeCtx) throws SQLException {
        return SqlUtils.resultSetToListMap(rs);
    }

    /**
     * Notes for the analysis notes section, fetched once the check has run.
     */
    public List<String> fetchNotesMessages(ExecutionContext exeCtx) {
        return new ArrayList<>();
    }

    /**
     * Decides the result from the relevant objects: the declarative result if there are any,
     * otherwise PASS. Checks with other rules override this.
     */
    public CheckResult determineResult() {
        return relevantObjectsData.isEmpty() ? CheckResult.PASS : declarativeResult;
    }

    /**
     * Stores the relevant objects. The first time, for a check whose result is not yet set, the
     * result is decided here, once: the list may later be trimmed in place or replaced by a
     * filter, and determineResult() may append to the action text.
     */
    public void setRelevantObjectsData(List<Map<String, String>> relevantObjectsData) {
        this.relevantObjectsData = relevantObjectsData;
        if (result == null) {
            result = determineResult();
        }
    }

    /**
     * Marks the check as not to be run, with the given result and the reason as its message.
     */
    public void skipCheck(String message, CheckResult checkResult) {
        skipExecution = true;
        result = checkResult;
        errorMessage = message;
    }

    /**
     * Skips the check with a PASS result.
     */
    public void skipCheck(String message) {
        skipCheck(message, CheckResult.PASS);
    }

    /**
     * Records that a value the check depends on could not be evaluated. The caller decides the
     * result.
     */
    protected void processInvalidValue(String what) {
        errorMessage = lang.txt("CHECK_INVALID_VALUE", name, what);
        log.warning(errorMessage);
    }

    protected void processInvalidValue(String what, Exception e) {
        errorMessage = lang.txt("CHECK_INVALID_VALUE", name, what);
        log.warning(errorMessage, e);
    }

    // ---------------------------------------------------------------------------------------
    // Fixups
    // ---------------------------------------------------------------------------------------

    public void addFixup(Fixup fixup) {
        if (fixups == null) {
            fixups = new ArrayList<>();
        }
        fixups.add(fixup);
    }

    /**
     * Writes the fixup file from the check's STATIC_FIXUP text and records the fixup.
     */
    protected void generateStaticFixup(Fixup fixup) throws IOException {
        try (FixupFileHelper helper = new FixupFileHelper(this, fixup)) {
            helper.writeStaticFixupText();
        }
        addFixup(fixup);
    }

    private String messageKey(String suffix) {
        return Constants.CHK_CHECK_PREFIX + name.toUpperCase() + suffix;
    }

    @Override
    public String toString() {
        return name;
    }
}
