/*
 * Holds the event bus keys and a connectivity check.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import android.content.Context
import android.net.ConnectivityManager

/** LiveEventBus keys. */
const val INSTALLDOWNCOMPLETETOJS = "installDownCompleteToJs"
const val UNINSTALLDOWNCOMPLETETOJS = "uninstallDownCompleteToJs"
const val NETWORKSTATUS = "networkStatus"

/** Whether the device has a connected network. */
fun getNetworkStatus(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network this is null, so the result is false rather than an error.
    return manager.activeNetworkInfo?.isConnected == true
}
