package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.addinform.packages.APEX;
import com.oracle.premigration.dbinspector.addinform.packages.DbmsCloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the list of packages for which we want to determine if they are
 * installed in the source instance.
 */
public class PackagesList {

    /**
     * All members are static, so the class is never instantiated.
     */
    private PackagesList() {
    }

    /**
     * Create a custom list of packages for which we want to determine if they are
     * installed in the source instance.
     *
     * @return a list of packages to be checked.
     */
    public static List<InstalledPackage> createInstalledPackageList() {
        // A new mutable list is built on every call, so callers may change it without affecting
        // later calls.
        List<InstalledPackage> installedPackageList = new ArrayList<>();
        installedPackageList.add(new APEX());
        installedPackageList.add(new DbmsCloud());
        return installedPackageList;
    }

}
