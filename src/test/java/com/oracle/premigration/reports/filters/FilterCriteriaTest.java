/*
 * Builds FilterCriteria from report-filter properties and checks which (owner, name, type) triples
 * include() keeps. Exclude entries drop whole-name regex matches with an exact or ALL type, and a
 * malformed entry is collected as ERROR2006 while the others still apply. An include entry keeps
 * only its matches, and giving both include and exclude throws ERROR2005.
 */
package com.oracle.premigration.reports.filters;

import com.oracle.premigration.exceptions.PremigrationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FilterCriteriaTest {

    /**
     * Entries are read from keys under this prefix, such as EXCLUDE, EXCLUDE_1 and EXCLUDE_2.
     */
    private static final String KEY = "SourceAnalysisProp.REPORT_FILTER.";

    @Test
    void excludeFiltersMatchWholeNamesByRegexAndTypesExactlyOrAll() throws PremigrationException {
        Properties props = new Properties();
        // objectName .* with type ALL drops every object owned by SALES.
        props.setProperty(KEY + "EXCLUDE", "objectOwner:SALES,objectName:.*,objectType:ALL");
        props.setProperty(KEY + "EXCLUDE_1", "objectOwner:HR,objectName:EMP.*,objectType:TABLE");
        // A bad entry is reported and skipped; the scan goes on to the next key.
        props.setProperty(KEY + "EXCLUDE_2", "objectOwner:HR;objectName:X");
        // Still applied even though the entry before it is malformed.
        props.setProperty(KEY + "EXCLUDE_3", "objectOwner:REPORTER,objectName:ORDERS,objectType:SYNONYM");
        List<PremigrationException> errors = new ArrayList<>();

        FilterCriteria criteria = FilterCriteria.fromProperties(props, errors);

        // Only EXCLUDE_2, which uses ';' instead of ',', is reported.
        assertEquals(1, errors.size());
        assertEquals("ERROR2006", errors.get(0).getErrorName());
        // SALES/ORDERS/INDEX falls under the first entry because type ALL matches INDEX.
        assertFalse(criteria.include("SALES", "ORDERS", "INDEX"));
        assertFalse(criteria.include("HR", "EMPLOYEES", "TABLE"));
        // Kept because the HR entry names type TABLE exactly, and INDEX does not match it.
        assertTrue(criteria.include("HR", "EMPLOYEES", "INDEX"));
        // Kept because EMP.* must match the whole name, and XEMPLOYEES starts with X.
        assertTrue(criteria.include("HR", "XEMPLOYEES", "TABLE"));
        // Kept because SALES must match the whole owner, and SALESX does not.
        assertTrue(criteria.include("SALESX", "ORDERS", "TABLE"));
        assertFalse(criteria.include("REPORTER", "ORDERS", "SYNONYM"));
    }

    @Test
    void includeFiltersKeepOnlyMatches() throws PremigrationException {
        Properties props = new Properties();
        props.setProperty(KEY + "INCLUDE", "objectOwner:HR,objectName:.*,objectType:ALL");

        // A fresh error list is passed only to satisfy the signature; the test reads nothing from
        // it.
        FilterCriteria criteria = FilterCriteria.fromProperties(props, new ArrayList<>());

        assertTrue(criteria.include("HR", "JOBS", "TABLE"));
        assertFalse(criteria.include("SALES", "ORDERS", "TABLE"));
    }

    @Test
    void includeAndExcludeTogetherAreRefused() {
        Properties props = new Properties();
        props.setProperty(KEY + "INCLUDE", "objectOwner:HR,objectName:.*,objectType:ALL");
        props.setProperty(KEY + "EXCLUDE", "objectOwner:SALES,objectName:.*,objectType:ALL");

        // This conflict is thrown at once instead of being added to the error list.
        PremigrationException e = assertThrows(PremigrationException.class,
                () -> FilterCriteria.fromProperties(props, new ArrayList<>()));
        assertEquals("ERROR2005", e.getErrorName());
    }
}
