/*
 * Classifies a lockdown string and a cloud-service string into a profile, and links each profile
 * to a TargetCloud in both directions. fromLockdownProfileAndCloudService reads the two strings,
 * toTargetCloud returns the cloud stored on the constant, and fromTargetCloud goes back from a
 * cloud to a profile. ADB_UNSUPPORTED and NOT_AUTONOMOUS store no cloud, so toTargetCloud returns
 * null for them.
 */
package com.oracle.premigration.commons.enums;

public enum LockdownProfile {
  PAAS_ATPD(TargetCloud.ATPD),
  ADW_ADWD(TargetCloud.ADWD),
  OLTP_ATPS(TargetCloud.ATPS),
  DWCS_ADWS(TargetCloud.ADWS),
  ADB_UNSUPPORTED(null),
  NOT_AUTONOMOUS(null),
  NONE(TargetCloud.DEFAULT);

  TargetCloud targetCloud;

  LockdownProfile(TargetCloud targetCloud) {
    this.targetCloud = targetCloud;
  }

  public boolean isAutonomous() {
    // ADB_UNSUPPORTED still counts as autonomous here; only NOT_AUTONOMOUS and NONE do not.
    return ((this != LockdownProfile.NOT_AUTONOMOUS) && (this != LockdownProfile.NONE));
  }

  public boolean isSupportedLockdownProfile() {
    return (this == PAAS_ATPD || this == ADW_ADWD || this == OLTP_ATPS || this == DWCS_ADWS);
  }

  public static LockdownProfile fromLockdownProfileAndCloudService(String lockDownStr, String cloudService) {
    // Null and empty are treated alike in both strings, so ("", null) gives NONE.
    if (((lockDownStr == null) || (lockDownStr.isEmpty())) && ((cloudService == null) || (cloudService.isEmpty()))) {
      return NONE;
    } else if ((lockDownStr != null) && ((cloudService == null) || (cloudService.isEmpty()))) {
      return NOT_AUTONOMOUS;
    } else if ("PAAS".equalsIgnoreCase(lockDownStr) && "PAAS".equalsIgnoreCase(cloudService)) {
      return PAAS_ATPD;
    } else if ("OLTP".equalsIgnoreCase(lockDownStr) && "OLTP".equalsIgnoreCase(cloudService)) {
      return OLTP_ATPS;
    } else if ("ADW".equalsIgnoreCase(lockDownStr) && "PAAS".equalsIgnoreCase(cloudService)) {
      return ADW_ADWD;
    } else if ("DWCS".equalsIgnoreCase(lockDownStr) && "DWCS".equalsIgnoreCase(cloudService)) {
      return DWCS_ADWS;
    } else {
      return ADB_UNSUPPORTED;
    }
  }

  public TargetCloud toTargetCloud() {
    return this.targetCloud;
  }

  public static LockdownProfile fromTargetCloud(TargetCloud targetCloud) {
    LockdownProfile targetLockdownProfile;

    // A null targetCloud throws NullPointerException at this switch. ALL and DEFAULT both fall to
    // NONE.
    switch (targetCloud) {
      case ATPD:
        targetLockdownProfile = PAAS_ATPD;
        break;
      case ADWD:
        targetLockdownProfile = ADW_ADWD;
        break;
      case ATPS:
        targetLockdownProfile = OLTP_ATPS;
        break;
      case ADWS:
        targetLockdownProfile = DWCS_ADWS;
        break;
      default:
        targetLockdownProfile = NONE;
    }
    return targetLockdownProfile;
  }
}
