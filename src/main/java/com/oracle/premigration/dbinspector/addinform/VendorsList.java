/*
 * Supplies the cloud service targets as a list of CloudService objects.
 */
package com.oracle.premigration.dbinspector.addinform;

import com.oracle.premigration.dbinspector.addinform.vendors.AWS;
import com.oracle.premigration.dbinspector.addinform.vendors.OCI;
import com.oracle.premigration.dbinspector.addinform.vendors.OCI_ADB;
import com.oracle.premigration.dbinspector.addinform.vendors.OCI_EXADATA;

import java.util.ArrayList;
import java.util.List;

public class VendorsList {
    /**
     * The private constructor stops instantiation, so the class is used only through its static
     * factory.
     */
    private VendorsList() {

    }

    /**
     * Builds a new ArrayList on every call, ordered AWS, OCI, OCI_ADB, OCI_EXADATA. Callers may
     * change their own copy without affecting later calls.
     */
    public static List<CloudService> createVendorsList() {
        List<CloudService> cloudServices = new ArrayList<>();
        cloudServices.add(new AWS());
        cloudServices.add(new OCI());
        cloudServices.add(new OCI_ADB());
        cloudServices.add(new OCI_EXADATA());

        return cloudServices;
    }
}
