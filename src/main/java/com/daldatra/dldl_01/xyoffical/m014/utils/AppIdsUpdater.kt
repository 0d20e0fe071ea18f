/*
 * A one-method callback, so the id can be handed over whenever it is found.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

/** Receives the device identifier (OAID) that MiitOaidHelper finds. */
interface AppIdsUpdater {
    fun onIdsAvalid(ids: String)
}
