/*
 * Measures and empties the cache folders; both methods work on the same folder list.
 */
package com.daldatra.dldl_01.xyoffical.m014.utils

import android.content.Context

import java.io.File

/** Size and clearing of the app's caches (the internal and the external cache folder). */
object DataCleanManager {
    fun getTotalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { folderSize(it) }
        return when {
            // Steps of 1024, shown with two decimals: 2048 bytes give "2.00KB", and 500 bytes give
            // "500B".
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> String.format("%.2fKB", size / 1024.0)
            size < 1024 * 1024 * 1024 -> String.format("%.2fMB", size / 1024.0 / 1024.0)
            else -> String.format("%.2fGB", size / 1024.0 / 1024.0 / 1024.0)
        }
    }

    fun clearAllCache(context: Context) {
        // Deletes what is inside each folder but keeps the folders themselves.
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /**
     * externalCacheDir can be null, for example when no external storage is available;
     * listOfNotNull drops it.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun folderSize(file: File): Long = file.walk().filter { it.isFile }.sumOf { it.length() }
}
