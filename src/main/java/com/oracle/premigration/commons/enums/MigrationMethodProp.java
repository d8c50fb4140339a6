/*
 * Builds property keys for migration-method settings. Each key is scoped either to one
 * MigrationMethod or to all methods, and toString and getKey both return that key.
 */
package com.oracle.premigration.commons.enums;

public enum MigrationMethodProp {
  ADMIN_USER(MigrationMethod.GOLDENGATE),
  DIRECTORY_MAPPING,
  PARALLEL_REPLICAT_INTEGRATED(MigrationMethod.GOLDENGATE),
  FLASHBACKQUERY(MigrationMethod.GOLDENGATE),
  TABLESPACE_MAPPING,
  TABLESPACES_NOT_MAPPED,
  XML_STORAGE_TRANSFORM(MigrationMethod.DATAPUMP),
  INCL_CONSTRAINTS(MigrationMethod.XTTS),
  FULL_CHECK(MigrationMethod.XTTS),
  SCHEMA_PLUS_MODE(MigrationMethod.GOLDENGATE),
  ;
  private final String propertyKey;

  /**
   * Used by constants not tied to a method. For example, DIRECTORY_MAPPING gets the key
   * MigrationMethodProp.ALL_METHODS.DIRECTORY_MAPPING.
   */
  MigrationMethodProp() {
    this.propertyKey = this.getClass()
                           .getSimpleName() + ".ALL_METHODS" + "." + name();
  }

  /**
   * The owning method's name sits in the middle of the key. For example, ADMIN_USER gets
   * MigrationMethodProp.GOLDENGATE.ADMIN_USER.
   */
  MigrationMethodProp(MigrationMethod migrationMethod) {
    this.propertyKey = this.getClass()
                           .getSimpleName() + "." + migrationMethod.name() + "." + name();
  }

  @Override
  public String toString() {
    return propertyKey;
  }

  public String getKey() {
    return propertyKey;
  }

}
