package com.oracle.premigration.dbinspector.checks;

import com.oracle.premigration.commons.enums.AnalysisMode;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;
import com.oracle.premigration.dbinspector.CheckResult;
import com.oracle.premigration.dbinspector.ExecutionContext;
import com.oracle.premigration.exceptions.CommonException;
import com.oracle.premigration.helpers.SqlUtils;
import com.oracle.premigration.logger.PremigrationLogger;

import java.util.Collections;

import lombok.Generated;

public class has_absent_default_tablespace extends has_absent_tablespaces {
    @Generated
    private static final PremigrationLogger log = PremigrationLogger.getLogger(has_absent_default_tablespace.class
            .getName());

    public has_absent_default_tablespace() {
        tablespaceColumnNames = Collections.singletonList("DEFAULT_TABLESPACE");
    }

    @Override
    public void prepare(final ExecutionContext exeCtx) {
        // We want to skip this check if the tablespace list is empty
        if (exeCtx.isNoUsersInTablespaceList()) {
            skipCheck(lang.txt("CHECK_SKIPPED_BECAUSE_TABLESPACE_EMPTY", getName()), CheckResult.PASS);
        }

        if (exeCtx.getAnalysisMode() != AnalysisMode.FULL &&
            !exeCtx.getParsedArgs().getMigrationMethods().contains(MigrationMethod.XTTS)) {

            if (exeCtx.getParsedArgs().getTargetCloud() != TargetCloud.DEFAULT)
                defaultList = Collections.singletonList("DATA");
            else {
                try {
                    final String defPermTablespace =
                        SqlUtils.getSingleString("SELECT PROPERTY_VALUE" +
                                                 " FROM SYS.DATABASE_PROPERTIES" +
                                                 " WHERE PROPERTY_NAME = 'DEFAULT_PERMANENT_TABLESPACE'",
                                                 exeCtx);

                    defaultList = Collections.singletonList(defPermTablespace);
                } catch (final CommonException e) {
                    log.warning("Unexpected exception fetching DEFAULT_PERMANENT_TABLESPACE; defaulting to 'USERS'", e);

                    defaultList = Collections.singletonList("USERS");
                }
            }
        } else
            // In full analysis mode or for XTTS, use all tablespaces
            defaultList = exeCtx.getTablespacesNames();

        super.prepare(exeCtx);
    }
}
