/*
 * Stand-in for the MSA device-identifier SDK's interfaces (com.bun.miitmdid.interfaces).
 */
package com.bun.miitmdid.interfaces

/**
 * Gives only the OAID; the SDK's IdSupplier also gives VAID, AAID and whether identifiers are
 * supported.
 */
interface IdSupplier {
    val oaid: String
}

interface IIdentifierListener {
    fun onSupport(idSupplier: IdSupplier?)
}
