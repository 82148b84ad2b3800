/*
 * Stand-in for the MSA OAID SDK (its later layout), which the game bundles and no registry serves.
 */
package com.bun.miitmdid.interfaces;

/**
 * Only getOAID is declared here; the MSA SDK's IdSupplier also offers getVAID, getAAID and
 * isSupported.
 */
public interface IdSupplier {
    String getOAID();
}
