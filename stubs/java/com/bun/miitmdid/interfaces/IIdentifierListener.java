// Stand-in for the MSA OAID SDK (a device service, not rebuilt).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
