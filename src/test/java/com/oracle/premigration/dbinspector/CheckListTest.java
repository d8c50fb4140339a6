/*
 * Exercises CheckList's static filters on the full list from createChecksList, filtering by target
 * cloud, migration method, analysis scope and lockdown profile. names reduces a result to check
 * names. Each filter takes a list of checks and returns the ones it keeps. The tests assert on a
 * few named checks on each side of the cut rather than on counts; the one count compared is that
 * TargetCloud.ALL keeps the whole list.
 */
package com.oracle.premigration.dbinspector;

import com.oracle.premigration.cli.CommandLineArgs;
import com.oracle.premigration.commons.enums.LockdownProfile;
import com.oracle.premigration.commons.enums.MigrationMethod;
import com.oracle.premigration.commons.enums.TargetCloud;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CheckListTest {

    /**
     * A set ignores the order of the filtered list, so assertions only test membership.
     */
    private static Set<String> names(List<Check> checks) {
        return checks.stream().map(Check::getName).collect(Collectors.toSet());
    }

    @Test
    void targetCloudKeepsChecksForThatCloud() {
        List<Check> all = CheckList.createChecksList();

        Set<String> atps = names(CheckList.filterChecksByTargetCloud(all, TargetCloud.ATPS));
        assertTrue(atps.contains("has_directories"));
        // has_tables_with_long_raw_datatype is kept for ADWS but dropped for ATPS, so a check can
        // belong to one target cloud and not another.
        assertFalse(atps.contains("has_tables_with_long_raw_datatype"));
        assertFalse(atps.contains("timezone_table_compatibility_higher_dedicated"));

        Set<String> adws = names(CheckList.filterChecksByTargetCloud(all, TargetCloud.ADWS));
        assertTrue(adws.contains("has_tables_with_long_raw_datatype"));
        assertTrue(adws.contains("has_compression_disabled_for_objects"));

        // ALL keeps every check, compared by size against the unfiltered list.
        assertEquals(all.size(), CheckList.filterChecksByTargetCloud(all, TargetCloud.ALL).size());
    }

    @Test
    void migrationMethodAllDropsOnlyXttsOnlyChecks() {
        Set<String> forAll = names(CheckList.filterChecksByMigrationMethod(
                CheckList.createChecksList(), List.of(MigrationMethod.ALL)));
        // Under ALL, an XTTS-specific check such as tts_has_tbs_dependencies is dropped while
        // checks shared by the methods stay.
        assertFalse(forAll.contains("tts_has_tbs_dependencies"));
        assertTrue(forAll.contains("has_users_with_10g_password_version"));
        assertTrue(forAll.contains("has_directories"));

        Set<String> forXtts = names(CheckList.filterChecksByMigrationMethod(
                CheckList.createChecksList(), List.of(MigrationMethod.XTTS)));
        assertTrue(forXtts.contains("tts_has_tbs_dependencies"));
        assertTrue(forXtts.contains("has_users_with_10g_password_version"));
        // XTTS also drops has_directories, which ALL keeps, so neither method's list contains the
        // other's.
        assertFalse(forXtts.contains("has_directories"));
    }

    @Test
    void scopeFullDropsSchemaOnlyChecksAndSchemaModeDropsInstanceChecks() {
        // An empty schema list means full scope; a non-empty list means schema mode unless
        // forceFull is set.
        CommandLineArgs full = CommandLineArgs.builder().schemas(Collections.emptyList()).build();
        CommandLineArgs schemas = CommandLineArgs.builder().schemas(List.of("HR")).build();
        CommandLineArgs forcedFull = CommandLineArgs.builder().schemas(List.of("HR")).forceFull(true).build();

        Set<String> inFull = names(CheckList.filterChecksByScope(CheckList.createChecksList(), full));
        assertTrue(inFull.contains("has_directories"));
        assertTrue(inFull.contains("has_db_links"));
        // has_public_synonyms is kept only in schema mode, has_directories only in full mode, and
        // has_db_links in both.
        assertFalse(inFull.contains("has_public_synonyms"));

        Set<String> inSchemas = names(CheckList.filterChecksByScope(CheckList.createChecksList(), schemas));
        assertFalse(inSchemas.contains("has_directories"));
        assertTrue(inSchemas.contains("has_db_links"));
        assertTrue(inSchemas.contains("has_public_synonyms"));

        // forceFull with a schema list must filter exactly like the empty list, compared as whole
        // name sets.
        assertEquals(inFull, names(CheckList.filterChecksByScope(CheckList.createChecksList(), forcedFull)));
    }

    @Test
    void lockdownProfileKeepsChecksListingTheSourceProfile() {
        // NONE keeps has_logging_off_for_tables and PAAS_ATPD drops it, while has_directories
        // survives both profiles.
        Set<String> none = names(CheckList.filterChecksByLockdownProfile(
                CheckList.createChecksList(), LockdownProfile.NONE));
        assertTrue(none.contains("has_logging_off_for_tables"));
        assertTrue(none.contains("has_directories"));

        Set<String> atpd = names(CheckList.filterChecksByLockdownProfile(
                CheckList.createChecksList(), LockdownProfile.PAAS_ATPD));
        assertFalse(atpd.contains("has_logging_off_for_tables"));
        assertTrue(atpd.contains("has_directories"));
    }
}
