/*
 * Reads an install code out of the app's own APK by scanning its zip entries for a name prefix.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import com.daldatra.dldl_01.xyoffical.m014.AppApplication

import java.util.zip.ZipFile

/** The install code is packed into the APK as an empty entry named CHANNEL_PREFIX + code. */
const val CHANNEL_PREFIX = "META-INF/dlchannel_"

/** The install code packed into the app's own APK file, or "" when there is none. */
fun getPackApkLid(prefix: String): String {
    // Any failure to open or read the zip falls through to "".
    try {
        ZipFile(AppApplication.context.applicationInfo.sourceDir).use { zip ->
            for (entry in zip.entries()) {
                // The first match wins: "META-INF/dlchannel_17&2.0.1" with CHANNEL_PREFIX gives
                // "17&2.0.1".
                if (entry.name.startsWith(prefix)) return entry.name.substring(prefix.length)
            }
        }
    } catch (e: Exception) {
    }
    return ""
}
