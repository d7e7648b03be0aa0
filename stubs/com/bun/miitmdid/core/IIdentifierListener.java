/*
 * Stand-in for the MSA OAID SDK's callback interface com.bun.miitmdid.core.IIdentifierListener
 * (early layout), a vendor download that no public registry serves. Only the members the app's
 * code uses are declared.
 */
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    /**
     * Delivers the identifiers once they are known.
     *
     * @param isSupport whether the device supports the identifier service
     * @param supplier  the identifier source, or null when none is available
     */
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
