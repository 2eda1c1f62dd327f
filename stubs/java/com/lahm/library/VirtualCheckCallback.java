// Small replacement for EasyProtector (not served).
package com.lahm.library;

public interface VirtualCheckCallback {
    void findSuspect();
}
