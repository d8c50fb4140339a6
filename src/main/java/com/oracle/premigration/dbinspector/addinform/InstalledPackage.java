/*
 * Base for checks of whether a named package is installed in the source instance:
 * determineIfPackageIsInstalled runs the instance's SQL query through SqlUtils and reads the
 * single string it returns.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.reports.json.CpatJsonIgnore;
import com.oracle.premigration.reports.json.CpatJsonPropertyDescription;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Root class for components used in PackagesList - Packages identification.
 */
@Getter
@Setter
@ToString
public abstract class InstalledPackage {

    @CpatJsonPropertyDescription("The name of package installed in the source instance")
    private String packageName;

    /**
     * Kept out of JSON output on both the field and its getter.
     */
    @CpatJsonIgnore
    @Setter(AccessLevel.PUBLIC)
    @Getter(value = AccessLevel.PUBLIC, onMethod_ = @CpatJsonIgnore)
    private String sqlQuery;

    public InstalledPackage() {
    }

    public abstract void prepare();

    public boolean determineIfPackageIsInstalled(final ExecutionContext exeCtx) throws CommonException {
        // The query must be set through the setter before this is called.
        String sqlCommand = getSqlQuery();
        String result = SqlUtils.getSingleString(sqlCommand, exeCtx);
        // Only "Y" in any letter case means installed; null, empty, "N" or any other text gives
        // false.
        return result != null && !result.isEmpty() && "Y".equalsIgnoreCase(result);
    }

}
