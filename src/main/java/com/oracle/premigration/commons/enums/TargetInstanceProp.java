/*
 * Describes each target-database property: the SQL that fetches it, a default value, a regex of
 * disallowed characters, whether a SQLException is ignored, and whether a multi-row result is
 * marked LISTAGG. Lombok's @Getter generates accessors for every field except the key, which
 * toString and getKey expose as TargetInstanceProp.<NAME>. The shorter constructors all delegate
 * to the five-argument one, filling in the standard filter, false and NONE as needed. Constants
 * with a null query carry no SQL at all.
 */
package com.oracle.premigration.commons.enums;

import lombok.AccessLevel;
import lombok.Getter;

@Getter
public enum TargetInstanceProp {
  /**
   * The only constant with a null default and a null filter. The other null-query constants
   * default to an empty string.
   */
  CPAT_VERSION(null, null, null, false, PostQueryProcessing.NONE),
  ALLOW_ROWID_COLUMN_TYPE("SELECT " +
      "VALUE FROM V$PARAMETER WHERE LOWER(NAME)='allow_rowid_column_type'", "FALSE"),
  /**
   * This and DB_EDITION are the only constants that set ignoreSQLException to true.
   */
  CLOUD_SERVICE("SELECT UPPER(SYS_CONTEXT('USERENV', 'CLOUD_SERVICE')) AS CLOUD_SERVICE FROM DUAL", "", true),
  COMPATIBILITY_VERSION("SELECT VALUE FROM V$PARAMETER WHERE NAME = 'compatible'", ""),
  DB_BLOCK_SIZE("SELECT VALUE FROM V$PARAMETER WHERE LOWER(NAME) = 'db_block_size'", ""),
  /**
   * The CASE tests run in order, so a banner containing both Enterprise and XE yields ENTERPRISE,
   * and any unmatched banner becomes STANDARD. One EDITION is produced per V$VERSION row.
   */
  DB_EDITION("" +
      "SELECT " +
      "  CASE " +
      "    WHEN BANNER LIKE '%Enterprise%' THEN 'ENTERPRISE' " +
      "    WHEN BANNER LIKE '%EE%' THEN 'ENTERPRISE' " +
      "    WHEN BANNER LIKE '%Personal%' THEN 'PERSONAL' " +
      "    WHEN BANNER LIKE '%XE%' THEN 'EXPRESS' " +
      "    ELSE 'STANDARD' " +
      "  END AS EDITION " +
      "FROM " +
      "V$VERSION", "", true),
  DB_PLATFORM_ID("SELECT PLATFORM_ID FROM V$DATABASE", ""),
  /**
   * Inside the class, +-: is a range from '+' to ':'. Besides the sign and colon, it therefore
   * admits comma, dot, slash and digits.
   */
  DB_TIME_ZONE("SELECT DBTIMEZONE FROM DUAL", "",
      "[^a-zA-Z0-9+-:._\\-/]"),
  /**
   * Uses the full constructor so that $ is allowed in directory names and the rows are marked
   * LISTAGG.
   */
  DIRECTORIES("SELECT DIRECTORY_NAME FROM SYS.DBA_DIRECTORIES ORDER BY DIRECTORY_NAME", "",
      "[^a-zA-Z0-9.,_#$\\s]", false, PostQueryProcessing.LISTAGG),
  JAVAVM_STATUS("" +
      "SELECT " +
      "STATUS AS JAVAVM_STATUS FROM SYS.DBA_REGISTRY " +
      "WHERE comp_id = 'JAVAVM'", ""),
  /**
   * EXTENDED here, FALSE, AL32UTF8 and AL16UTF16 are the only defaults that are not empty.
   */
  MAX_STRING_SIZE("SELECT VALUE FROM V$PARAMETER WHERE LOWER(NAME) = 'max_string_size'", "EXTENDED"),
  NLS_CHARACTERSET("SELECT VALUE FROM SYS.NLS_DATABASE_PARAMETERS WHERE LOWER(PARAMETER) = 'nls_characterset'",
      "AL32UTF8"),
  NLS_NCHAR_CHARACTERSET(
      "SELECT VALUE FROM SYS.NLS_DATABASE_PARAMETERS WHERE LOWER(PARAMETER) = 'nls_nchar_characterset'",
      "AL16UTF16"),
  PDB_LOCKDOWN("SELECT UPPER(VALUE) AS PDB_LOCKDOWN FROM V$PARAMETER WHERE UPPER(NAME) = 'PDB_LOCKDOWN'", ""),
  PROFILES("SELECT DISTINCT PROFILE FROM SYS.DBA_PROFILES ORDER BY PROFILE ", "", PostQueryProcessing.LISTAGG),
  /**
   * Rows granted directly to ADMIN are included whatever their admin option. Deeper roles are
   * reached only through grants with ADMIN_OPTION='YES'.
   */
  ROLEPRIVILEGE("SELECT " +
      "DISTINCT GRANTED_ROLE " +
      "FROM " +
      "SYS.DBA_ROLE_PRIVS " +
      "START WITH GRANTEE IN ('ADMIN') " +
      "CONNECT BY PRIOR GRANTED_ROLE = GRANTEE AND ADMIN_OPTION='YES' " +
      "ORDER BY GRANTED_ROLE", "", PostQueryProcessing.LISTAGG),
  /**
   * Takes the privileges ADMIN holds with admin option, plus admin-option privileges of any role
   * in ADMIN's role tree. That tree is walked here without an admin-option condition.
   */
  SYSPRIVILEGE("" +
      "SELECT " +
      "DISTINCT PRIVILEGE " +
      "FROM " +
      "DBA_SYS_PRIVS  " +
      "WHERE " +
      "(GRANTEE = 'ADMIN' AND ADMIN_OPTION='YES') " +
      " OR (GRANTEE IN (  " +
      "  SELECT " +
      "DISTINCT GRANTED_ROLE " +
      "FROM " +
      "DBA_ROLE_PRIVS " +
      "CONNECT BY PRIOR GRANTED_ROLE = GRANTEE " +
      "START WITH GRANTEE = 'ADMIN'" +
      ") " +
      "AND ADMIN_OPTION='YES') " +
      "ORDER BY PRIVILEGE", "", PostQueryProcessing.LISTAGG),
  TABLESPACES("SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES ORDER BY TABLESPACE_NAME", "",
      PostQueryProcessing.LISTAGG),
  TZ_VERSION("SELECT CAST(VERSION AS VARCHAR2(100)) AS TZ_VERSION FROM V$TIMEZONE_FILE", ""),
  /**
   * These three have no query and an empty default.
   */
  TABLESPACES_XTTS(null, ""),
  DB_VERSION(null, ""),
  TABLESPACE_BLOCK_SIZE(null, "");

  /**
   * Suppresses Lombok's getter so that getKey and toString are the only ways to read the key.
   * Because ignoreSQLException is a Boolean wrapper, Lombok names its accessor
   * getIgnoreSQLException.
   */
  @Getter(AccessLevel.NONE)
  private final String propertyKey;
  private final String sqlQuery;
  private final String defaultValue;
  private final String regexFilter;
  private final Boolean ignoreSQLException;
  PostQueryProcessing postQueryProcessing;

  /**
   * The single real initializer, which every other constructor chains to. The key is built from
   * the enum's simple name and the constant name.
   */
  TargetInstanceProp(final String sqlQuery,
                     final String defaultValue,
                     final String regexFilter,
                     final boolean ignoreSQLException,
                     final PostQueryProcessing postQueryProcessing) {
    this.propertyKey = this.getClass()
                           .getSimpleName() + "." + name();
    this.defaultValue = defaultValue;
    this.sqlQuery = sqlQuery;
    this.regexFilter = regexFilter;
    this.ignoreSQLException = ignoreSQLException;
    this.postQueryProcessing = postQueryProcessing;
  }

  TargetInstanceProp(final String sqlQuery, final String defaultValue, final String regexFilter) {
    this(sqlQuery, defaultValue, regexFilter, false, PostQueryProcessing.NONE);
  }

  TargetInstanceProp(final String sqlQuery, final String defaultValue, final boolean ignoreSQLException) {
    this(sqlQuery, defaultValue, "[^a-zA-Z0-9.,_#\\s]", ignoreSQLException, PostQueryProcessing.NONE);
  }

  TargetInstanceProp(final String sqlQuery, final String defaultValue, final PostQueryProcessing postQueryProcessing) {
    this(sqlQuery, defaultValue, "[^a-zA-Z0-9.,_#\\s]", false, postQueryProcessing);
  }

  TargetInstanceProp(final String sqlQuery, final String defaultValue) {
    this(sqlQuery, defaultValue, "[^a-zA-Z0-9.,_#\\s]", false, PostQueryProcessing.NONE);
  }

  /**
   * LISTAGG marks properties whose queries return several ordered rows, such as DIRECTORIES,
   * PROFILES and TABLESPACES. NONE marks the rest.
   */
  public enum PostQueryProcessing {
    NONE,
    LISTAGG;
  }

  @Override
  public String toString() {
    return propertyKey;
  }

  public String getKey() {
    return propertyKey;
  }

  /**
   * For example, TABLESPACES.getKey("X") gives TargetInstanceProp.TABLESPACES.X.
   */
  public String getKey(String suffix) {
    return propertyKey + "." + suffix;
  }
}
