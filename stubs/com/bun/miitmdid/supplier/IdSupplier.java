/*
 * Stand-in for the MSA OAID SDK's identifier source com.bun.miitmdid.supplier.IdSupplier
 * (early layout), a vendor download that no public registry serves. Only the members the app's
 * code uses are declared.
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    /**
     * @return the open anonymous device identifier
     */
    String getOAID();

    /**
     * Releases the connection to the identifier service.
     */
    void shutDown();
}
