/*
 * Relays package install, replace and remove broadcasts to LiveEventBus; a replace is treated as
 * an install.
 */
package com.daldatra.dldl_01.xyoffical.m014.down

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.daldatra.dldl_01.xyoffical.m014.utils.INSTALLDOWNCOMPLETETOJS
import com.daldatra.dldl_01.xyoffical.m014.utils.UNINSTALLDOWNCOMPLETETOJS
import com.jeremyliao.liveeventbus.LiveEventBus

/** Posts the package name of an installed or removed app on LiveEventBus. */
class DownloadAppBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // The data URI has the form "package:<name>", so its scheme-specific part is the package
        // name; a broadcast with no data is ignored.
        val packageName = intent.data?.schemeSpecificPart ?: return
        // Any other action posts nothing.
        when (intent.action) {
            Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED ->
                LiveEventBus.get(INSTALLDOWNCOMPLETETOJS, String::class.java).post(packageName)
            Intent.ACTION_PACKAGE_REMOVED ->
                LiveEventBus.get(UNINSTALLDOWNCOMPLETETOJS, String::class.java).post(packageName)
        }
    }
}
