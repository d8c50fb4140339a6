/*
 * Detects which packaged applications a database holds and records the schema that owns each one.
 * checkIfAppIsRunning runs one UNION ALL query over DBA_TAB_COLUMNS and copies each returned owner
 * into one of eight owner fields, using the App enum to pick the field. toString then reads those
 * fields back and lists the owners that are non-blank, or returns a localized message when there
 * are none. The private constructor means instances come from checkIfAppIsRunning.
 */
package com.oracle.premigration.dbinspector;

import com.oracle.premigration.commons.lang.Language;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.helpers.Utilities;
import com.oracle.premigration.reports.json.CpatJsonPreferNullOverEmpty;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * This class implements a check of various source application key objects existence in the database.
 */
@EqualsAndHashCode
public class SourceApplications {
    /**
     * The language instance.
     */
    private final static Language lang = Language.getInstance();
    /**
     * Each of the eight UNION branches tests for one application's key table and column. Its own
     * ROWNUM = 1 caps that branch at one row, so there is at most one row per application. When
     * several schemas hold the column, there is no ORDER BY, so which owner is reported is not
     * fixed. The IN lists name the same table twice and so match exactly like an equality. The
     * APP_NAME literals must equal App constant names, because checkIfAppIsRunning parses them
     * with App.valueOf.
     */
    private static final String SQL_SOURCE_APPLICATIONS =
            "SELECT 'EBS' AS APP_NAME, OWNER AS APP_OWNER "
                    + "FROM DBA_TAB_COLUMNS "
                    + "WHERE TABLE_NAME = 'FND_PRODUCT_GROUPS' "
                    + "AND COLUMN_NAME = 'RELEASE_NAME' "
                    + "AND ROWNUM = 1 "
                    + "UNION ALL "
                    + "SELECT 'SIEBEL' AS APP_NAME, OWNER AS APP_OWNER "
                    + "FROM DBA_TAB_COLUMNS "
                    + "WHERE TABLE_NAME = 'S_APP_VER' "
                    + "AND COLUMN_NAME = 'APP_VER' "
                    + "AND ROWNUM = 1 "
                    + "UNION ALL "
                    + "SELECT 'PEOPLESOFT' AS APP_NAME, OWNER AS APP_OWNER "
                    + "FROM DBA_TAB_COLUMNS "
                    + "WHERE TABLE_NAME = 'PSSTATUS' "
                    + "AND COLUMN_NAME = 'TOOLSREL' "
                    + "AND ROWNUM = 1 "
                    + "UNION ALL "
                    + "SELECT 'SAP' AS APP_NAME, OWNER AS APP_OWNER "
                    + "FROM DBA_TAB_COLUMNS "
                    + "WHERE TABLE_NAME = 'ICFSERVICE' "
                    + "AND COLUMN_NAME = 'ICF_NAME' "
                    + "AND ROWNUM = 1 "
                    + "UNION ALL "
                    + "SELECT 'HCM' AS APP_NAME, OWNER AS APP_OWNER "
                    + "FROM DBA_TAB_COLUMNS "
                    + "WHERE TABLE_NAME IN ('PER_ASG_RESPONSIBILITIES','"
                    + "PER_ASG_RESPONSIBILITIES') "
                    + "AND COLUMN_NAME = 'ASG_RESPONSIBILITY_ID' "
                    + "AND ROWNUM = 1 "
                    + "UNION ALL "
                    + "SELECT 'FINANCIALS' AS APP_NAME, OWNER AS APP_OWNER "
                    + "FROM DBA_TAB_COLUMNS "
                    + "WHERE TABLE_NAME IN ('AR_ADJUSTMENTS_ALL','"
                    + "AR_ADJUSTMENTS_ALL') "
                    + "AND COLUMN_NAME = 'ADJUSTMENT_ID' "
                    + "AND ROWNUM = 1 "
                    + "UNION ALL "
                    + "SELECT 'SCM' AS APP_NAME, OWNER AS APP_OWNER "
                    + "FROM DBA_TAB_COLUMNS "
                    + "WHERE TABLE_NAME IN ('EGP_SYSTEM_ITEMS_B','"
                    + "EGP_SYSTEM_ITEMS_B') "
                    + "AND COLUMN_NAME = 'ORGANIZATION_ID' "
                    + "AND ROWNUM = 1 "
                    + "UNION ALL "
                    + "SELECT 'CX' AS APP_NAME, OWNER AS APP_OWNER "
                    + "FROM DBA_TAB_COLUMNS "
                    + "WHERE TABLE_NAME IN ('OKC_PRICING_TERMS','"
                    + "OKC_PRICING_TERMS') "
                    + "AND COLUMN_NAME = 'PRICING_TERM_ID' "
                    + "AND ROWNUM = 1";

    // Enum to represent the application names
    private enum App {
        /**
         * The constant names serve both as the query's APP_NAME values and as the labels printed
         * by toString. NONE has no query branch and no owner field.
         */
        EBS,
        SIEBEL,
        PEOPLESOFT,
        SAP,
        HCM,
        FINANCIALS,
        SCM,
        CX,
        NONE;

        /**
         * Returns the bare constant name, so toString prints labels such as "EBS" exactly as
         * declared.
         */
        @Override
        public String toString() {
            return name();
        }
    }

    /**
     * Private constructor.
     */
    private SourceApplications() {
    }

    /**
     * Lombok getter and setter annotations.
     */
    @CpatJsonPreferNullOverEmpty
    @Getter
    @Setter
    private String srcOwnerEBS;

    /**
     * Like srcOwnerEBS, each owner field holds the APP_OWNER value from the query row for its
     * application. It stays null when the query returns no row for that application.
     */
    @CpatJsonPreferNullOverEmpty
    @Getter
    @Setter
    private String srcOwnerSiebel;

    @CpatJsonPreferNullOverEmpty
    @Getter
    @Setter
    private String srcOwnerPeopleSoft;

    @CpatJsonPreferNullOverEmpty
    @Getter
    @Setter
    private String srcOwnerSAP;

    @CpatJsonPreferNullOverEmpty
    @Getter
    @Setter
    private String srcOwnerFusionHCM;

    @CpatJsonPreferNullOverEmpty
    @Getter
    @Setter
    private String srcOwnerFusionFinancials;

    @CpatJsonPreferNullOverEmpty
    @Getter
    @Setter
    private String srcOwnerFusionSCM;

    @CpatJsonPreferNullOverEmpty
    @Getter
    @Setter
    private String srcOwnerFusionCX;

    /**
     * Detects source applications by looking up their key columns in the database.
     *
     * @param exeCtx the execution context
     * @return a SourceApplications object containing the source application owner that is present
     * @throws CommonException If an error occurs
     */
    public static SourceApplications checkIfAppIsRunning(ExecutionContext exeCtx) throws CommonException {
        // Every owner starts null. An object returned without any matches therefore prints the
        // no-application message from toString.
        SourceApplications sourceApplications = new SourceApplications();

        List<Map<String, String>> sourceApp = SqlUtils.getMaps(exeCtx, SQL_SOURCE_APPLICATIONS);

        // No matching column in any schema leaves the object empty. The loop below would give the
        // same result for an empty list.
        if (sourceApp.isEmpty()) {
            return sourceApplications;
        }

        for (Map<String, String> result : sourceApp) {
            // valueOf needs the exact constant name. A label added to the query without a matching
            // constant would throw IllegalArgumentException here.
            App appName = App.valueOf(result.get("APP_NAME"));
            String appOwner = result.get("APP_OWNER");

            // Each label maps to one setter. A second row with the same label would overwrite the
            // first, but ROWNUM = 1 per branch prevents that. The default branch is reached only
            // for NONE.
            switch (appName) {
                case EBS:
                    sourceApplications.setSrcOwnerEBS(appOwner);
                    break;
                case SIEBEL:
                    sourceApplications.setSrcOwnerSiebel(appOwner);
                    break;
                case PEOPLESOFT:
                    sourceApplications.setSrcOwnerPeopleSoft(appOwner);
                    break;
                case SAP:
                    sourceApplications.setSrcOwnerSAP(appOwner);
                    break;
                case HCM:
                    sourceApplications.setSrcOwnerFusionHCM(appOwner);
                    break;
                case FINANCIALS:
                    sourceApplications.setSrcOwnerFusionFinancials(appOwner);
                    break;
                case SCM:
                    sourceApplications.setSrcOwnerFusionSCM(appOwner);
                    break;
                case CX:
                    sourceApplications.setSrcOwnerFusionCX(appOwner);
                    break;
                default:
                    break;
            }
        }
        return sourceApplications;
    }

    /**
     * @return a key-value representation of this class, as a single, concatenated string
     */
    @Override
    public String toString() {
        // EnumMap iterates in App declaration order, so the output order does not depend on the
        // order in which the setters ran. For example, owners X for SAP and Y for EBS print as
        // "EBS (Owner: Y), SAP (Owner: X)".
        Map<App, String> apps = new EnumMap<>(App.class);
        List<String> list = new ArrayList<>();

        // Owners that are null, empty or only whitespace are skipped, so a blank value counts as
        // not detected.
        if (isNotNull(srcOwnerEBS)) {
            apps.put(App.EBS, srcOwnerEBS);
        }
        if (isNotNull(srcOwnerSiebel)) {
            apps.put(App.SIEBEL, srcOwnerSiebel);
        }
        if (isNotNull(srcOwnerPeopleSoft)) {
            apps.put(App.PEOPLESOFT, srcOwnerPeopleSoft);
        }
        if (isNotNull(srcOwnerSAP)) {
            apps.put(App.SAP, srcOwnerSAP);
        }
        if (isNotNull(srcOwnerFusionHCM)) {
            apps.put(App.HCM, srcOwnerFusionHCM);
        }
        if (isNotNull(srcOwnerFusionFinancials)) {
            apps.put(App.FINANCIALS, srcOwnerFusionFinancials);
        }
        if (isNotNull(srcOwnerFusionSCM)) {
            apps.put(App.SCM, srcOwnerFusionSCM);
        }
        if (isNotNull(srcOwnerFusionCX)) {
            apps.put(App.CX, srcOwnerFusionCX);
        }

        if (!apps.isEmpty()) {
            for (Map.Entry<App, String> entry : apps.entrySet()) {
                App app = entry.getKey();
                String owner = entry.getValue();
                list.add(app + " (Owner: " + owner + ")");
            }
            // Entries are joined with ", " in map order, one "APP (Owner: name)" entry per
            // detected application.
            return Utilities.join(", ", list);
        } else {
            // Reached when all eight owners are null or blank. The text comes from the Language
            // resource key instead of a fixed string.
            return lang.txt("SRC_NO_APPLICATION_DETECTED");
        }
    }

    /**
     * @param owner [Owner name]
     * @return whether the owner name [string] is not null and [trimming it] is not an empty string
     */
    private static boolean isNotNull(String owner) {
        // Trimming makes "   " count as empty, so it returns false for null, "" and "   ". For " X
        // " it returns true, and the untrimmed value is still what gets printed.
        return owner != null && !owner.trim().isEmpty();
    }
}
