package com.oracle.premigration.reports.filters;

/**
 * Represent object type used by the application to identify object type.
 * Please note that some directly correspond to an object type in
 * DBA_OBJECTS dictionary, while some combine distinct objects to
 * facilitate the configuration (e.g. we have only one TABLE filter, while
 * there are multiple underline table-related objects).
 *
 */
public enum DataType {

    /**
     * The flag only sets what isNameAllowed reports; these first nine constants are the only ones
     * passing true.
     */
    DIRECTORY(true),
    FUNCTION(true),
    JOB(true),
    MATERIALIZED_VIEW(true, "MATERIALIZED VIEW"),
    PACKAGE(true),
    PROCEDURE(true),
    TRIGGER(true),
    SEQUENCE(true),
    TABLE(true),
    POST_TABLE_ACTION(false),
    TABLESPACE(false),
    VIEW(false),
    CLUSTER(false),
    DB_LINK(false, "DATABASE LINK"),
    INDEX(false),
    INDEXTYPE(false),
    MATERIALIZED_VIEW_LOG(false),
    MATERIALIZED_ZONEMAP(false),
    REF_CONSTRAINT(false),
    RLS_POLICY(false),
    USER(false),
    SYNONYM(false),

    PROFILE(false),
    GRANT(false),
    ROLE_GRANT(false, "ROLE GRANT"),
    OBJECT_GRANT(false),
    PROCOBJ(false),
    ALL(false),
    JAVA_DATA(false, "JAVA DATA"),
    JAVA_CLASS(false, "JAVA CLASS"),
    JAVA_SOURCE(false, "JAVA SOURCE"),
    JAVA_RESOURCE(false, "JAVA RESOURCE"),
    LIBRARY(false),

    LOB(false),
    TABLE_PARTITION(false, "TABLE PARTITION"),
    TABLE_SUBPARTITION(false, "TABLE SUBPARTITION"),
    XMLSCHEMA(false, "XML SCHEMA");

    private final boolean allowNamed;
    private final String dbaObjectsName;

    /**
     * The dictionary name equals the constant name, underscores included, so types whose
     * DBA_OBJECTS name has spaces use the two-argument constructor.
     */
    private DataType(boolean allowNamedParam) {
        this.allowNamed = allowNamedParam;
        this.dbaObjectsName = name();
    }

    private DataType(boolean allowNamedParam, String dbaObjectsName) {
        this.allowNamed = allowNamedParam;
        this.dbaObjectsName = dbaObjectsName;
    }

    public boolean isNameAllowed() {
        return allowNamed;
    }

    public String getDbaObjectsName() {
        return dbaObjectsName;
    }

    /**
     * Exact, case-sensitive match on the dictionary name, not the constant name: "MATERIALIZED
     * VIEW" maps but "MATERIALIZED_VIEW" throws. Null or unknown input throws
     * IllegalArgumentException.
     */
    public static DataType fromDbaObjectsName(String dbaObjectsName) {
        for (DataType dt : DataType.values()) {
            if (dt.getDbaObjectsName().equals(dbaObjectsName)) {
                return dt;
            }
        }
        throw new IllegalArgumentException("Data Type '" + dbaObjectsName + "' not yet supported");
        
    }
}
