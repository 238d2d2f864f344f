/* Stand-in for MSA's IdSupplier (device ids, not served by any registry). */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
