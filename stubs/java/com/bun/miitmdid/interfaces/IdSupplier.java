// Stand-in for the MSA OAID SDK (a device service, not rebuilt).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
