/*
 * Returns the download folder, creating it on each call. It sits under filesDir, so clearing the
 * cache leaves downloads alone.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import android.content.Context

import java.io.File

object FileUtils {
    /** The folder that downloaded packages go to (shared through the FileProvider as "apk"). */
    fun getCacheFile(context: Context): File = File(context.filesDir, "apk").apply { mkdirs() }
}
