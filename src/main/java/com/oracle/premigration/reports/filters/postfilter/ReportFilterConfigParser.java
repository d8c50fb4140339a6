/*
 * Builds report filter criteria from three comma-separated CLI strings or from a JSON file holding
 * optional "settings" and "rules", and can merge the two sets. CLI object entries use shell-style
 * wildcards that are turned into anchored regular expressions. CLI owners and the JSON "owner" and
 * "object_name" matches are compiled directly as regular expressions. All patterns are
 * case-insensitive. An invalid expression is logged and drops only its own rule, so the rest of
 * the load still succeeds. When merged, file rules are placed ahead of CLI rules.
 */
package com.oracle.premigration.reports.filters.postfilter;

import com.oracle.premigration.exceptions.PremigrationException;
import com.oracle.premigration.logger.PremigrationLogger;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Parses filter configuration from JSON files and CLI arguments.
 * Supports flexible configuration via ReportFilterCriteria structure.
 */
public class ReportFilterConfigParser {
    private static final PremigrationLogger log = PremigrationLogger.getLogger(ReportFilterConfigParser.class.getName());
    /**
     * Matches any text, so it stands for an owner or name part that is given as "*" or left out of
     * a CLI object entry.
     */
    private static final String WILDCARD_PATTERN = ".*";
    /**
     * Shared by every JSON parse in the process and never reset, so generated names keep counting
     * across files: two unnamed rules in one file and one in the next give rule_1, rule_2 and
     * rule_3.
     */
    private static final AtomicInteger RULE_COUNTER = new AtomicInteger(0);

    /**
     * Creates filter criteria from CLI arguments.
     * Supports comma-separated lists for all filter types.
     * 
     * @param excludeObjects Comma-separated list (owner.object_name)
     * @param excludeTypes Comma-separated list of object types
     * @param excludeOwners Comma-separated list of owners/patterns
     * @return ReportFilterCriteria with rules built from CLI args
     */
    public static ReportFilterCriteria fromCliArgs(String excludeObjects, 
                                                   String excludeTypes, 
                                                   String excludeOwners) {
        // Rules end up in this order: one rule per object entry, then at most one type rule, then
        // one rule per owner entry.
        List<ReportFilterRule> rules = new ArrayList<>();
        
        // Process exclude objects (owner.object_name patterns)
        if (excludeObjects != null && !excludeObjects.trim().isEmpty()) {
            // For example, "HR.EMP*, *.TMP" yields two trimmed entries, and empty pieces such as
            // those from ",," are skipped.
            for (String objectPattern : excludeObjects.split(",")) {
                objectPattern = objectPattern.trim();
                if (!objectPattern.isEmpty()) {
                    // Parse owner.object_name format or just name pattern
                    ReportFilterRule rule = parseObjectPattern(objectPattern);
                    if (rule != null) {
                        rules.add(rule);
                    }
                }
            }
        }

        // Process exclude types
        if (excludeTypes != null && !excludeTypes.trim().isEmpty()) {
            List<String> types = new ArrayList<>();
            for (String type : excludeTypes.split(",")) {
                // Types are stored upper-case, so " view " becomes "VIEW".
                type = type.trim().toUpperCase();
                if (!type.isEmpty()) {
                    types.add(type);
                }
            }
            if (!types.isEmpty()) {
                // All listed types share this single rule, whereas each owner entry below gets a
                // rule of its own.
                rules.add(ReportFilterRule.builder()
                        .name("cli_exclude_types")
                        .description("Objects excluded by type from CLI")
                        .action(ReportFilterRule.FilterAction.EXCLUDE)
                        .objectTypes(types)
                        .build());
            }
        }

        // Process exclude owners
        if (excludeOwners != null && !excludeOwners.trim().isEmpty()) {
            for (String ownerPattern : excludeOwners.split(",")) {
                ownerPattern = ownerPattern.trim();
                if (!ownerPattern.isEmpty()) {
                    try {
                        // Unlike object entries, owner entries skip wildcard conversion, so
                        // characters such as '.' and '*' keep their regular-expression meaning.
                        Pattern pattern = compilePattern(ownerPattern);
                        rules.add(ReportFilterRule.builder()
                                .name("cli_exclude_owner_" + ownerPattern)
                                .description("Owner excluded from CLI")
                                .action(ReportFilterRule.FilterAction.EXCLUDE)
                                .ownerPattern(pattern)
                                .build());
                    } catch (PatternSyntaxException e) {
                        // Only this entry is dropped; the remaining owners are still added.
                        log.warning("Invalid owner pattern: " + ownerPattern + " - " + e.getMessage());
                    }
                }
            }
        }

        // CLI criteria always use KEEP_PASS; combine takes the empty-check behaviour from the file
        // criteria instead.
        return ReportFilterCriteria.builder()
                .rules(rules)
                .configSource("cli-args")
                .emptyCheckBehavior(ReportFilterCriteria.EmptyCheckBehavior.KEEP_PASS)
                .build();
    }

    /**
     * Loads filter criteria from a JSON configuration file.
     * 
     * @param filePath Path to JSON configuration file
     * @return ReportFilterCriteria parsed from JSON
     * @throws PremigrationException if file is missing or cannot be read
     */
    public static ReportFilterCriteria fromJsonFile(String filePath) throws PremigrationException {
        File file = new File(filePath);
        // A missing file and an unreadable one both raise ERROR2013 with the path; here there is
        // no underlying cause.
        if (!file.exists()) {
            throw new PremigrationException("ERROR2013", null, new String[] {filePath});
        }

        try (InputStream is = Files.newInputStream(file.toPath());
             JsonReader reader = Json.createReader(is)) {
            // Malformed JSON or a root that is not an object raises an unchecked JSON exception,
            // which is reported like a file that cannot be read.
            JsonObject root = reader.readObject();
            return parseJsonConfig(root, filePath);
        } catch (IOException | JsonException e) {
            throw new PremigrationException("ERROR2013", e, new String[] {filePath});
        }
    }

    /**
     * Parses JSON configuration object into ReportFilterCriteria.
     */
    private static ReportFilterCriteria parseJsonConfig(JsonObject root, String filePath) {
        List<ReportFilterRule> rules = new ArrayList<>();
        // Only a value equal to "keep_original", ignoring case, switches this setting; any other
        // string leaves KEEP_PASS.
        ReportFilterCriteria.EmptyCheckBehavior emptyBehavior = 
                ReportFilterCriteria.EmptyCheckBehavior.KEEP_PASS;

        // Parse settings if present
        if (root.containsKey("settings")) {
            // getJsonObject and getString cast the stored value, so a "settings" or
            // "empty_check_behavior" value of the wrong JSON type raises ClassCastException rather
            // than JsonException.
            JsonObject settings = root.getJsonObject("settings");
            if (settings.containsKey("empty_check_behavior")) {
                String behavior = settings.getString("empty_check_behavior");
                if ("keep_original".equalsIgnoreCase(behavior)) {
                    emptyBehavior = ReportFilterCriteria.EmptyCheckBehavior.KEEP_ORIGINAL;
                }
            }
        }

        // Parse rules array
        if (root.containsKey("rules")) {
            JsonArray rulesArray = root.getJsonArray("rules");
            // Entries that are not objects are skipped silently, and rules that return null
            // because of a bad expression are left out; the remaining rules keep their file order.
            for (JsonValue ruleValue : rulesArray) {
                if (ruleValue instanceof JsonObject) {
                    ReportFilterRule rule = parseRule((JsonObject) ruleValue);
                    if (rule != null) {
                        rules.add(rule);
                    }
                }
            }
        }

        // The file path becomes the config source, which combine later extends with " + cli-args".
        return ReportFilterCriteria.builder()
                .rules(rules)
                .configSource(filePath)
                .emptyCheckBehavior(emptyBehavior)
                .build();
    }

    /**
     * Parses a single rule from JSON.
     */
    private static ReportFilterRule parseRule(JsonObject ruleObj) {
        ReportFilterRule.ReportFilterRuleBuilder builder = ReportFilterRule.builder();

        // Basic properties
        if (ruleObj.containsKey("name")) {
            builder.name(ruleObj.getString("name"));
        } else {
            // A rule without a name gets the next value of the shared counter, for example
            // "rule_3".
            builder.name("rule_" + RULE_COUNTER.incrementAndGet());
        }

        if (ruleObj.containsKey("description")) {
            builder.description(ruleObj.getString("description"));
        }

        // Action
        ReportFilterRule.FilterAction action = ReportFilterRule.FilterAction.EXCLUDE;
        if (ruleObj.containsKey("action")) {
            // The action is matched without regard to case; any other value, such as "skip", stays
            // EXCLUDE.
            String actionStr = ruleObj.getString("action").toUpperCase();
            if ("INCLUDE".equals(actionStr)) {
                action = ReportFilterRule.FilterAction.INCLUDE;
            }
        }
        builder.action(action);

        // Check names
        if (ruleObj.containsKey("check_names")) {
            JsonArray checkNames = ruleObj.getJsonArray("check_names");
            List<String> names = new ArrayList<>();
            for (JsonValue v : checkNames) {
                // Non-string entries are ignored, so an array with no strings still sets an empty
                // list.
                if (v instanceof JsonString) {
                    names.add(((JsonString) v).getString());
                }
            }
            builder.checkNames(names);
        }

        // Match criteria
        if (ruleObj.containsKey("match")) {
            JsonObject match = ruleObj.getJsonObject("match");
            try {
                // An invalid expression in either match field discards the whole rule; the warning
                // is already logged inside parseMatchCriteria.
                parseMatchCriteria(match, builder);
            } catch (PatternSyntaxException e) {
                return null;
            }
        }

        // Explicit objects
        if (ruleObj.containsKey("objects")) {
            JsonArray objectsArray = ruleObj.getJsonArray("objects");
            List<ReportFilterRule.ExplicitObject> explicitObjects = new ArrayList<>();
            for (JsonValue objValue : objectsArray) {
                if (objValue instanceof JsonObject) {
                    JsonObject obj = (JsonObject) objValue;
                    // Missing keys leave the matching field null, and array entries that are not
                    // objects are skipped.
                    explicitObjects.add(ReportFilterRule.ExplicitObject.builder()
                            .owner(obj.getString("owner", null))
                            .name(obj.getString("name", null))
                            .type(obj.getString("type", null))
                            .build());
                }
            }
            builder.explicitObjects(explicitObjects);
        }

        return builder.build();
    }

    /**
     * Parses match criteria from JSON.
     */
    private static void parseMatchCriteria(JsonObject match, ReportFilterRule.ReportFilterRuleBuilder builder) {
        // Owner pattern
        if (match.containsKey("owner")) {
            try {
                // Like CLI owners, this is a raw regular expression. If it is invalid, the rule is
                // dropped.
                builder.ownerPattern(compilePattern(match.getString("owner")));
            } catch (PatternSyntaxException e) {
                log.warning("Invalid owner pattern: " + match.getString("owner") + " - " + e.getMessage());
                // The exception is rethrown so that parseRule can see it and return null for this
                // rule.
                throw e;
            }
        }

        // Object name pattern
        if (match.containsKey("object_name")) {
            try {
                builder.objectNamePattern(compilePattern(match.getString("object_name")));
            } catch (PatternSyntaxException e) {
                // As with the owner, the rule is dropped when the expression
                // is invalid.
                log.warning("Invalid object_name pattern: " + match.getString("object_name") + " - " + e.getMessage());
                throw e;
            }
        }

        // Object types (can be string or array)
        if (match.containsKey("object_type")) {
            // Accepts a single string or an array of strings; any other JSON kind, such as a
            // number, sets an empty type list.
            JsonValue typeValue = match.get("object_type");
            List<String> types = new ArrayList<>();
            if (typeValue instanceof JsonString) {
                types.add(((JsonString) typeValue).getString().toUpperCase());
            } else if (typeValue instanceof JsonArray) {
                for (JsonValue v : (JsonArray) typeValue) {
                    if (v instanceof JsonString) {
                        types.add(((JsonString) v).getString().toUpperCase());
                    }
                }
            }
            builder.objectTypes(types);
        }
    }

    /**
     * Parses an object pattern from CLI (owner.object_name format).
     */
    private static ReportFilterRule parseObjectPattern(String pattern) {
        // The limit of 2 splits only at the first dot: "HR.EMP.X" gives owner "HR" and name
        // "EMP.X", and the dot in the name is later escaped so it matches literally.
        String[] parts = pattern.split("\\.", 2);
        String ownerPattern = WILDCARD_PATTERN;
        String namePattern = WILDCARD_PATTERN;

        // An entry with no dot is treated as a name pattern with any owner, and a bare "*" leaves
        // both patterns as ".*".
        if (parts.length == 2) {
            if (!"*".equals(parts[0])) {
                ownerPattern = convertWildcardToRegex(parts[0]);
            }
            if (!"*".equals(parts[1])) {
                namePattern = convertWildcardToRegex(parts[1]);
            }
        } else if (parts.length == 1 && !"*".equals(parts[0])) {
            // Single pattern - treat as object name
            namePattern = convertWildcardToRegex(parts[0]);
        }

        try {
            // The rule name is derived from the raw entry, so "HR.EMP*" becomes
            // "cli_exclude_HR_EMPany".
            return ReportFilterRule.builder()
                    .name("cli_exclude_" + pattern.replace(".", "_").replace("*", "any"))
                    .description("Object excluded from CLI: " + pattern)
                    .action(ReportFilterRule.FilterAction.EXCLUDE)
                    .ownerPattern(Pattern.compile(ownerPattern, Pattern.CASE_INSENSITIVE))
                    .objectNamePattern(Pattern.compile(namePattern, Pattern.CASE_INSENSITIVE))
                    .build();
        } catch (PatternSyntaxException e) {
            log.warning("Invalid object pattern: " + pattern + " - " + e.getMessage());
            // Returning null tells fromCliArgs to skip this entry.
            return null;
        }
    }

    /**
     * Converts wildcard pattern to regex.
     */
    private static String convertWildcardToRegex(String wildcard) {
        // The result is anchored at both ends, so the whole text must fit: "EMP*" becomes
        // "^EMP.*$" and "A?B" becomes "^A.B$".
        StringBuilder regex = new StringBuilder("^");
        for (char c : wildcard.toCharArray()) {
            switch (c) {
                case '*':
                    regex.append(".*");
                    break;
                case '?':
                    regex.append(".");
                    break;
                case '.':
                case '^':
                case '$':
                case '+':
                case '(':
                case ')':
                case '[':
                case ']':
                case '{':
                case '}':
                case '\\':
                case '|':
                    // Regular-expression metacharacters are escaped so they match themselves, for
                    // example "." becomes "\.". Every other character is copied unchanged.
                    regex.append("\\").append(c);
                    break;
                default:
                    regex.append(c);
            }
        }
        regex.append("$");
        return regex.toString();
    }

    /**
     * Compiles a pattern string to regex Pattern (case-insensitive).
     */
    private static Pattern compilePattern(String pattern) {
        // Every pattern built in this class goes through case-insensitive compilation, so "hr" and
        // "HR" match the same owners.
        return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
    }

    /**
     * Combines filter criteria from file and CLI.
     */
    public static ReportFilterCriteria combine(ReportFilterCriteria fileCriteria, ReportFilterCriteria cliCriteria) {
        // When both inputs are null, the result uses builder defaults: no rules, KEEP_PASS and a
        // null config source.
        if (fileCriteria == null && cliCriteria == null) {
            return ReportFilterCriteria.builder().build();
        }

        if (fileCriteria == null) {
            // The CLI criteria are returned as they are, even if they hold no rules.
            return cliCriteria;
        }

        if (cliCriteria == null || !cliCriteria.hasRules()) {
            // The file criteria are returned unchanged, keeping their own config source label.
            return fileCriteria;
        }

        // Combine rules - file rules come first, then CLI rules
        List<ReportFilterRule> combinedRules = new ArrayList<>();
        // File rules go first, so under first-match evaluation a matching file INCLUDE rule takes
        // effect before any CLI EXCLUDE rule is reached.
        combinedRules.addAll(fileCriteria.getRules());
        combinedRules.addAll(cliCriteria.getRules());

        // For example, a source of "filters.json" becomes "filters.json + cli-args", and the
        // empty-check behaviour comes only from the file side.
        return ReportFilterCriteria.builder()
                .rules(combinedRules)
                .configSource(fileCriteria.getConfigSource() + " + cli-args")
                .emptyCheckBehavior(fileCriteria.getEmptyCheckBehavior())
                .build();
    }
}
