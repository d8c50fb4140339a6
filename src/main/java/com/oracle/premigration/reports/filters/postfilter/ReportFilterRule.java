package com.oracle.premigration.reports.filters.postfilter;

import java.util.List;
import java.util.regex.Pattern;

import lombok.Builder;
import lombok.Data;

/**
 * 
 * Represents a report-level filter rule that works on final check outputs.
 *
 */
@Data
@Builder
public class ReportFilterRule {
    
    private String name;
    private String description;
    private FilterAction action;
    
    // Owner pattern matching
    private Pattern ownerPattern;
    
    // Object name pattern matching  
    private Pattern objectNamePattern;
    
    // Object type filtering
    private List<String> objectTypes;
    
    // Check name filtering (which checks this rule applies to)
    private List<String> checkNames;
    
    // Explicit object specifications (takes precedence over patterns)
    private List<ExplicitObject> explicitObjects;
    
    public enum FilterAction {
        INCLUDE, EXCLUDE
    }
    
    /**
     * Check if this rule matches the given object/check combination.
     */
    public boolean matches(String owner, String objectName, String objectType, String checkName) {
        // First check if the check name matches (if specified)
        if (checkNames != null && !checkNames.isEmpty() && !checkNames.contains(checkName)) {
            // A null or empty checkNames list lets the rule apply to every check.
            return false;
        }
        
        // If explicit objects are specified, they take precedence
        if (explicitObjects != null && !explicitObjects.isEmpty()) {
            for (ExplicitObject explicit : explicitObjects) {
                if (matchesExplicitObject(explicit, owner, objectName, objectType)) {
                    return true;
                }
            }
            // When explicit objects are listed, the owner, name and type filters are never
            // consulted, even if no explicit entry matches.
            return false; // No explicit match found
        }
        
        // Pattern matching
        boolean ownerMatches = ownerPattern == null || ownerPattern.matcher(owner != null ? owner : "").matches();
        boolean nameMatches = objectNamePattern == null || objectNamePattern.matcher(objectName != null ? objectName : "").matches();
        // A null or empty type list accepts every type.
        boolean typeMatches = objectTypes == null || objectTypes.isEmpty() || objectTypes.contains(objectType);
        
        return ownerMatches && nameMatches && typeMatches;
    }
    
    /**
     * Check if this rule matches an explicitly specified object.
     */
    private boolean matchesExplicitObject(ExplicitObject explicit, String owner, String objectName, String objectType) {
        // A null field here acts as a wildcard; other fields compare exactly and case-sensitively.
        boolean ownerMatch = explicit.getOwner() == null || explicit.getOwner().equals(owner);
        boolean nameMatch = explicit.getName() == null || explicit.getName().equals(objectName);
        boolean typeMatch = explicit.getType() == null || explicit.getType().equals(objectType);
        
        return ownerMatch && nameMatch && typeMatch;
    }
    
    /**
     * Explicit object specification.
     */
    @Data
    @Builder
    public static class ExplicitObject {
        private String owner;
        private String name;
        private String type;
    }
}
